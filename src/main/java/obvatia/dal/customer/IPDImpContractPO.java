/*
 * Extends the generic delegate for ImpContractPO with a batch reprocess and a direct process for
 * one ID that returns an int.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ImpContractPO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for imp contract po records.
 */
public interface IPDImpContractPO extends IPersistenceDelegate<ImpContractPO> {

	/**
	 * The IDs come as a single String and not as a collection.
	 */
	void reprocessImp_ContractPO(String ids) throws ServerArchipelException;
	int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException;
}
