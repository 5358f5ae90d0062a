/*
 * A Serializable type with no fields besides its fixed serialVersionUID, so its instances carry no
 * data.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOCustomerProductSizeFinishingMethodPrice.
 */
public class DTOCustomerProductSizeFinishingMethodPrice implements Serializable {

	private static final long serialVersionUID = 1L;


}
