package obvatia.dal.contract;

import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPOCustomer extends IPersistenceDelegateBasic {

	// e.g. pdContractPOCustomer.removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
	void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long arg0, long arg1, long arg2) throws ServerArchipelException;

	// e.g. pdContractPOCustomer.updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
	void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long arg0, long arg1, long arg2) throws ServerArchipelException;
}
