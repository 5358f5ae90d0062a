package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for TARGETUSAGEPERBUDGETUNIT rows.
 */
public interface IPDTargetUsagePerBudgetUnit extends IPersistenceDelegate<TargetUsagePerBudgetUnit> {

	/**
	 * The rows valid at validAtDate (latest start date on or before it per budget unit, product, size
	 * and finishing method) that started on or after startDate; id filters below 0 mean "any";
	 * customerID limits to the departments of that customer.
	 */
	ArrayList<TargetUsagePerBudgetUnit> getTargetUsages(Date startDate, Date validAtDate, long departmentID, long budgetUnitID,
			long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException;
}
