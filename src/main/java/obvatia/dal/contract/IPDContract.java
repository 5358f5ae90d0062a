/*
 * Declares the Contract calls that PDContract adds to IPersistenceDelegate: a criteria-based
 * collection for a master agreement, a lookup of a customer's contract on a date that returns a
 * DTOCode, and one bulk change of scheduled end dates.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.contract.Contract;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * PDContract is the implementation shown, a prototype-scoped repository.
 */
public interface IPDContract extends IPersistenceDelegate<Contract> {

	// e.g. masteragreement.setContracts(pdContract.getCollectionForMasterAgreement(sc2));
	ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria sc) throws ServerArchipelException;

	// e.g. DTOCode contractDTO = pdContract.getContractByCustomerAndDate(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
	DTOCode getContractByCustomerAndDate(long customerID, Date date) throws ServerArchipelException;

	// e.g. pdContract.updateContractsWithNewScheduledEndDate(masterAgreement.getID(),
	void updateContractsWithNewScheduledEndDate(long masterAgreementID, Date oldScheduledEndDate, Date newScheduledEndDate) throws ServerArchipelException;

}
