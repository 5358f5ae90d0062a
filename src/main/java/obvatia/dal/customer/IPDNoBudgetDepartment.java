/*
 * Builds on the basic delegate and adds two operations: a read driven by criteria and a bulk
 * update tied to a customer budget definition ID.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for no budget department records.
 */
public interface IPDNoBudgetDepartment extends IPersistenceDelegateBasic {

	ArrayList getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Takes the same raw ArrayList type that the read returns, so the element type is not checked
	 * at compile time.
	 */
	void updateAfterBudgetCheckedUnchecked(ArrayList allNoBudgetDepartments, long customerBudgetDefinitionID) throws ServerArchipelException;
}
