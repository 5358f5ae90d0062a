/*
 * Types IPersistenceDelegate to ContractStdInventory and adds loadPrices, which takes the object
 * itself and returns nothing.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractStdInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractStdInventory extends IPersistenceDelegate<ContractStdInventory> {

	// e.g. pdContractStdInventory.loadPrices(cstd);
	void loadPrices(ContractStdInventory csi) throws ServerArchipelException;

}
