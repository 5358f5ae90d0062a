package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for res val scheme per plpcreason code records.
 */
public interface IPDResValSchemePerPLPCReasonCode extends IPersistenceDelegateBasic {

	ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long productListPerCustomerID, long reasonCodeID) throws ServerArchipelException;
}
