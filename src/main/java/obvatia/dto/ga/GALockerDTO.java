package obvatia.dto.ga;

import java.io.Serializable;

/**
 * Data of a GALockerDTO.
 */
public class GALockerDTO implements Serializable {

	/**
	 * The class has no fields, so an instance carries no data beyond its type.
	 */
	private static final long serialVersionUID = 1L;


}
