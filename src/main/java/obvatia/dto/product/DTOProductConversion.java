package obvatia.dto.product;

import java.io.Serializable;

/**
 * Data of a DTOProductConversion.
 */
public class DTOProductConversion implements Serializable {

	/**
	 * Declares no fields, so it carries no data beyond its class.
	 */
	private static final long serialVersionUID = 1L;


}
