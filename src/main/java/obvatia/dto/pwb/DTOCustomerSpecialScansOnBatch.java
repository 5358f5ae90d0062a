/*
 * Declares no fields beyond its serialization version, so an instance carries no data at all.
 */
package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * Data of a DTOCustomerSpecialScansOnBatch.
 */
public class DTOCustomerSpecialScansOnBatch implements Serializable {

	private static final long serialVersionUID = 1L;


}
