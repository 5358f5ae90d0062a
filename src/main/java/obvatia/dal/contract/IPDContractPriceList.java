/*
 * Types IPersistenceDelegate to ContractPriceList and adds one list query by contract id and an
 * end date passed as a long, not as a Date.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPriceList extends IPersistenceDelegate<ContractPriceList> {

	// e.g. ArrayList<ContractPriceList> contractPriceLists = pdContractPriceList.getActiveContractCustomerForContractID(contractCustomer.getContract()
	ArrayList<ContractPriceList> getActiveContractCustomerForContractID(long contractID, long endDateLong) throws ServerArchipelException;
}
