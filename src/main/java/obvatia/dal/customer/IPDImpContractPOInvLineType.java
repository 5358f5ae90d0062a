package obvatia.dal.customer;

import obvatia.bl.customer.ImpContractPOInvLineType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for imp contract poinv line type records.
 */
public interface IPDImpContractPOInvLineType extends IPersistenceDelegate<ImpContractPOInvLineType> {


}
