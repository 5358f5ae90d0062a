/*
 * Types IPersistenceDelegate to ContractsPerCustomer and adds two lookups by customer id. One is
 * tied to a given date; the other takes no date at all.
 */
package obvatia.dal.contract;

import java.sql.Date;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	// e.g. ContractsPerCustomer cpc = pdContractsPerCustomer.getActiveContract(statement.getDebtor().getID(), statementDate);
	ContractsPerCustomer getActiveContract(long customerID, Date date) throws ServerArchipelException;

	// e.g. cc = pdContractsPerCustomer.getYoungestAndActiveContract(cust.getID());
	ContractsPerCustomer getYoungestAndActiveContract(long customerID) throws ServerArchipelException;

}
