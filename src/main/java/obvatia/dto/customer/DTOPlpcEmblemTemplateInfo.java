package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: dtoplpc emblem template info.
 */
public class DTOPlpcEmblemTemplateInfo implements Serializable {

	/**
	 * The class has no fields, so an instance carries no data beyond its type.
	 */
	private static final long serialVersionUID = 1L;

}
