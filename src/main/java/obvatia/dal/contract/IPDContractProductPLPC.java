package obvatia.dal.contract;

import java.util.List;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Not tied to one persistent type. Links contract products to customers' product lines (PLPC).
 */
public interface IPDContractProductPLPC extends IPersistenceDelegateBasic {

	// e.g. List<Long> idList = pdContractProductPLPC.getPLPCIDForContractProductAndQMGroup(contractProductID, qmgID);
	List<Long> getPLPCIDForContractProductAndQMGroup(long contractProductID, long qmGroupID) throws ServerArchipelException;

	/** Removes the contract's product lines (PLPC) of the customer. */
	void remove(long contractID, long customerID) throws ServerArchipelException;
}
