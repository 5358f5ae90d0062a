/*
 * Types IPersistenceDelegate to ContractCustomer and adds a lookup of a customer's contract link
 * on a date and an update of the end date only, both implemented in PDContractCustomer.
 */
package obvatia.dal.contract;

import java.sql.Date;
import obvatia.bl.contract.ContractCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractCustomer extends IPersistenceDelegate<ContractCustomer> {

	// e.g. ContractCustomer custContractMasterAcc = pdContractCustomer.getActiveContractCustomer(statement.getDebtor().getID(), statementDate);
	ContractCustomer getActiveContractCustomer(long customerID, Date date) throws ServerArchipelException;

	// e.g. pdContractCustomer.updateEndDateOnCustContract(cc);
	void updateEndDateOnCustContract(ContractCustomer cc) throws ServerArchipelException;

}
