/*
 * Declares a remove and an update on contract purchase order customer rows. Both select by
 * purchase order id, contract customer id and an end date given as a long. The interface extends
 * IPersistenceDelegateBasic, so no entity type is bound.
 */
package obvatia.dal.contract;

import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPOCustomer extends IPersistenceDelegateBasic {

	// e.g. pdContractPOCustomer.removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
	void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException;

	// e.g. pdContractPOCustomer.updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
	void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong) throws ServerArchipelException;
}
