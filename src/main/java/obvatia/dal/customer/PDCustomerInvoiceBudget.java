package obvatia.dal.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for CUSTOMERINVOICEBUDGET rows: the budget quantity of a customer budget per
 * month (YEAR, MONTH, QUANTITY).
 */
@Repository
@Scope("prototype")
public class PDCustomerInvoiceBudget extends PersistenceDelegate<PersistentObject> implements IPDCustomerInvoiceBudget {

	/**
	 * The budget quantity of the customer's budget over the months from startYear/startMonth to
	 * endYear/endMonth; -1 when no quantity was entered for that period.
	 */
	public int getQuantityForInvoice(long customerID, int startYear, int startMonth, int endYear, int endMonth, long customerBudgetID)
			throws ServerArchipelException {
		// Year and month are packed as YEAR * 100 + MONTH, so one between can span a year end. For
		// example, 2023/11 to 2024/02 compares against 202311..202402, which keeps 202312 and
		// 202401 inside.
		Object sum = firstRow("select sum(QUANTITY) from CUSTOMERINVOICEBUDGET where CUSTOMER_ID = ? and CUSTOMERBUDGETDEFINITION_ID = ?"
				+ " and (YEAR * 100 + MONTH) between ? and ?", r -> r.getObject(1), customerID, customerBudgetID, startYear * 100 + startMonth, endYear * 100 + endMonth);
		// sum() over no matching rows gives SQL NULL, which is no Number and so returns -1. A real
		// total of 0 returns 0.
		return sum instanceof Number ? ((Number) sum).intValue() : -1;
	}
}
