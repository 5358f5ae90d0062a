package obvatia.dal.contract;

import java.sql.Date;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	// e.g. ContractsPerCustomer cpc = pdContractsPerCustomer.getActiveContract(statement.getDebtor().getID(), statementDate);
	ContractsPerCustomer getActiveContract(long arg0, Date arg1) throws ServerArchipelException;

	// e.g. cc = pdContractsPerCustomer.getYoungestAndActiveContract(cust.getID());
	ContractsPerCustomer getYoungestAndActiveContract(long arg0) throws ServerArchipelException;

}
