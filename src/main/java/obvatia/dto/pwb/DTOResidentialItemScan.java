package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOResidentialItemScan.
 */
public class DTOResidentialItemScan implements Serializable {

	/**
	 * Declared as 1L on a class with no fields. Change it only when a field change makes older
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;


}
