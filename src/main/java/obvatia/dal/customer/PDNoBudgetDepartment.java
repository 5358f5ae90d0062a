package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteria.ConditionObject;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for NOBUDGETDEPARTMENT rows: the departments of a customer budget definition
 * that the budget does not cover.
 */
@Repository
@Scope("prototype")
public class PDNoBudgetDepartment extends PersistenceDelegate<PersistentObject> implements IPDNoBudgetDepartment {

	/**
	 * The departments of the customer budget definition named by the criteria
	 * (customerBudgetDefinition_ID), each flagged 'N' when the budget does not cover it.
	 */
	public ArrayList getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		// -1 is bound when the criteria name no definition. When several conditions name one, the
		// last one wins.
		long definitionID = -1;
		if (sc != null) {
			for (ConditionObject co : sc.getConditions()) {
				if (co.field != null && co.field.equalsIgnoreCase("customerBudgetDefinition_ID") && co.value instanceof Number) {
					definitionID = ((Number) co.value).longValue();
				}
			}
		}
		// Lists every department of the definition's customer. The flag is 'N' when a
		// NOBUDGETDEPARTMENT row exists for it and the definition, 'Y' otherwise.
		return rows("select D.DEPARTMENT_ID, case when NB.DEPARTMENT_ID is null then 'Y' else 'N' end"
				+ " from DEPARTMENT D join CUSTOMERBUDGETDEFINITION CBD on CBD.CUSTOMER_ID = D.CUSTOMER_ID"
				+ " left join NOBUDGETDEPARTMENT NB on NB.DEPARTMENT_ID = D.DEPARTMENT_ID and NB.CUSTOMERBUDGETDEFINITION_ID = CBD.CUSTOMERBUDGETDEFINITION_ID"
				+ " where CBD.CUSTOMERBUDGETDEFINITION_ID = ? order by D.DEPARTMENT_ID", rs -> {
			Department d = new Department(rs.getLong(1));
			d.setDbFlag(rs.getString(2).charAt(0));
			return d;
		}, definitionID);
	}

	/**
	 * Rewrites the no-budget departments of the definition: the departments flagged 'N' in the list
	 * are not covered by the budget, all others are.
	 */
	public void updateAfterBudgetCheckedUnchecked(ArrayList allNoBudgetDepartments, long customerBudgetDefinitionID) throws ServerArchipelException {
		// Deletes all rows of the definition first, so the list fully replaces them; a null list
		// leaves none.
		execute("delete from NOBUDGETDEPARTMENT where CUSTOMERBUDGETDEFINITION_ID = ?", customerBudgetDefinitionID);
		if (allNoBudgetDepartments == null) {
			return;
		}
		for (Object o : allNoBudgetDepartments) {
			// Each element must be a PersistentObject, or the cast throws.
			obvatia.bl.PersistentObject d = (obvatia.bl.PersistentObject) o;
			// Only 'N' entries get a row; 'Y' and every other flag mean the budget covers the
			// department.
			if (d.getDbFlag() == 'N') {
				execute("insert into NOBUDGETDEPARTMENT (CUSTOMERBUDGETDEFINITION_ID, DEPARTMENT_ID) values (?, ?)", customerBudgetDefinitionID, d.getID());
			}
		}
	}
}
