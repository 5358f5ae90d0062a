package obvatia.dal.pwb;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Keeps the residential clients without budget (table NOBUDGETCLIENT) in line with the no-budget
 * departments of a customer budget definition (NOBUDGETDEPARTMENT).
 */
@Repository
@Scope("prototype")
public class PDNoBudgetClient extends PersistenceDelegate<PersistentObject> implements IPDNoBudgetClient {

	/**
	 * The clients without budget of the definition become the residents of its customer whose
	 * room is in one of the definition's no-budget departments.
	 */
	@Override
	public void updateClientsAfterNewCustomerBudgetDefinition(CustomerBudgetDefinition cbd) throws ServerArchipelException {
		// The definition's rows are deleted first, so a rerun replaces them instead of adding
		// duplicates.
		execute("delete from NOBUDGETCLIENT where CUSTOMERBUDGETDEFINITION_ID = ?", cbd.getID());
		// Without a customer, -1 is bound, and "? <= 0" then lets in clients of every customer.
		execute("insert into NOBUDGETCLIENT (CUSTOMERBUDGETDEFINITION_ID, CLIENT_ID) select NB.CUSTOMERBUDGETDEFINITION_ID, CR.CLIENT_ID"
				+ " from NOBUDGETDEPARTMENT NB join DEPARTMENTROOM DR on DR.DEPARTMENT_ID = NB.DEPARTMENT_ID"
				+ " join CLIENTRESIDENT CR on CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID join CLIENT C on C.CLIENT_ID = CR.CLIENT_ID"
				+ " where NB.CUSTOMERBUDGETDEFINITION_ID = ? and (C.CUSTOMER_ID = ? or ? <= 0)", cbd.getID(),
				cbd.getCustomer() == null ? -1L : cbd.getCustomer().getID(), cbd.getCustomer() == null ? -1L : cbd.getCustomer().getID());
	}
}
