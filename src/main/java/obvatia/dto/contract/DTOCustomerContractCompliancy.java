/*
 * Declares no fields, so an instance carries no data beyond its serializable type.
 */
package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data of a DTOCustomerContractCompliancy.
 */
public class DTOCustomerContractCompliancy implements Serializable {

	private static final long serialVersionUID = 1L;


}
