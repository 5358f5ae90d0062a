/*
 * Declares no state beyond a fixed serialVersionUID; anything else it carries is inherited from
 * PersistentObject.
 */
package obvatia.dto.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a DTOCorrectReceivedQtySDO.
 */
public class DTOCorrectReceivedQtySDO extends PersistentObject {

	private static final long serialVersionUID = 1L;


}
