package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOWearerEmployment.
 */
public class DTOWearerEmployment implements Serializable {

	/**
	 * Declares no fields, so a serialized instance carries no state beyond its class.
	 */
	private static final long serialVersionUID = 1L;


}
