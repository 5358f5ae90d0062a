package obvatia.dal.contract;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * The links of a contract's purchase orders to the contract's customers (table CONTRACTPOCUSTOMER:
 * CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE), ended with the customer's link
 * to the contract.
 */
@Repository
@Scope("prototype")
public class PDContractPOCustomer extends PersistenceDelegate<PersistentObject> implements IPDContractPOCustomer {

	/** Removes the customer's links to the purchase order that would start on or after the end date (epoch millis). */
	@Override
	public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong)
			throws ServerArchipelException {
		// Links starting on or after the end date, or with no start date, would never run, so they
		// are deleted rather than ended.
		execute("delete from CONTRACTPOCUSTOMER where CONTRACTPURCHASEORDER_ID = ? and CONTRACTCUSTOMER_ID = ? "
				+ "and (STARTDATE is null or STARTDATE >= ?)", contractPurchaseOrderID, contractCustomerID, ABSDateUtils.fromLongToDate(endDateLong));
	}

	/** Ends the customer's links to the purchase order that run past the end date (epoch millis) on that date. */
	@Override
	public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID, long endDateLong)
			throws ServerArchipelException {
		// Converted once because the same date is both the new ENDDATE and the bound of the where
		// clause.
		java.sql.Date endDate = ABSDateUtils.fromLongToDate(endDateLong);
		// Only links running past the date are changed, so a link that already ends on or before
		// it keeps its own end date.
		execute("update CONTRACTPOCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPURCHASEORDER_ID = ? "
				+ "and CONTRACTCUSTOMER_ID = ? and (ENDDATE is null or ENDDATE > ?)", endDate, sysUserID(), new Timestamp(System.currentTimeMillis()),
				contractPurchaseOrderID, contractCustomerID, endDate);
	}

	/**
	 * Answers 0 as the user id when there is no current session or it has no user profile.
	 */
	private static long sysUserID() {
		return AppServer.getCurrentSession() == null || AppServer.getCurrentSession().getSysUserProfile() == null ? 0
				: AppServer.getCurrentSession().getSysUserProfile().getID();
	}
}
