/*
 * Types IPersistenceDelegate to ContractPurchaseOrder and adds one list query by contract id and
 * an end date passed as a long.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPurchaseOrder extends IPersistenceDelegate<ContractPurchaseOrder> {

	// e.g. ArrayList<ContractPurchaseOrder> contractPurchaseOrders = pdContractPurchaseOrder.getAllCPOForContractIDAndEndDate(contractCustomer
	ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException;
}
