/*
 * Reads and updates CUSTOMERACTIVITIES rows, each linking a customer to an activity with a
 * process, invoice and internal processing business unit and a cut-off date, and turns them into
 * CustomerActivities, Activity and BusinessUnit objects. Loading one row by id goes through the
 * LOAD and LOCK_AND_GET_UPD_INFO statements set in the constructor and loadInfo. The other methods
 * build SQL text and hand it, with positional parameters in placeholder order, to firstRow or the
 * inherited rows, id, ids, column and execute helpers. Lookups by product find the product's
 * activity by joining PRODUCT and PRODUCTGROUP through BY_CUSTOMER_AND_PRODUCT. The update methods
 * move a customer's rows from one business unit to another and stamp them with the current user
 * and time.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CUSTOMERACTIVITIES rows.
 */
@Repository
@Scope("prototype")
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

	/**
	 * The customer's activity row for the product's activity (PRODUCTGROUP.ACTIVITY_ID of its product group), with the
	 * business units bound after the customer and product ids.
	 */
	private static final String BY_CUSTOMER_AND_PRODUCT = " from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID";

	/**
	 * Fills the inherited LOAD and LOCK_AND_GET_UPD_INFO statements; each takes the row id as its
	 * only parameter, and LOAD's column order (id, activity, cut-off date, user, timestamp) is the
	 * order loadInfo reads by index 2 to 5.
	 */
	public PDCustomerActivities() {
		LOAD = "select CUSTOMERACTIVITIES_ID, ACTIVITY_ID, CUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ?";
		// "for update" holds a lock on the selected row until the surrounding transaction ends; it
		// reads back SYSTEMUSER_ID and TIMESTAMP, the same columns the update methods below write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ? for update";
	}

	/**
	 * Fills po from the LOAD statement the caller has prepared, binding po's id as the only
	 * parameter.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerActivities po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row is reported as an SQLException with empty reason and SQL state and
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong returns 0 for SQL NULL, so wasNull is checked right after this read to tell
			// a null ACTIVITY_ID from activity 0; it must come before the next column is read,
			// because wasNull reports only the last read.
			long activityID = rs.getLong(2);
			po.setActivity(rs.wasNull() ? null : new Activity(activityID));
			po.setCutOffDate(rs.getDate(3));
			// A null SYSTEMUSER_ID is set as 0.
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		} finally {
			// Only the result set is closed here; the statement belongs to the caller and stays
			// open.
			DbUtils.close(rs);
		}
	}

	/** The first row of the query as longs (0 for a null column), or null without a row. */
	private long[] firstRow(String sql, int columns, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The statement is prepared on the current Transaction's connection, which is not
			// closed here; setObject binds each parameter in order, so its Java type (Long, Date
			// and so on) chooses the SQL type.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row is read and any further rows are ignored; without an order by,
			// which row comes first is up to the database.
			if (rs.next()) {
				long[] row = new long[columns];
				for (int i = 0; i < columns; i++) {
					// No wasNull check: a null column reads as 0, so callers cannot tell null from
					// 0 and treat values of 0 or below as not set. For example, two columns with
					// the row (null, 17) give {0, 17}.
					row[i] = rs.getLong(i + 1);
				}
				return row;
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle; if that returns instead of
			// throwing, the method falls through to return null just as when no row is found.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs on return and on failure alike, closing the result set and the statement.
			DbUtils.close(rs, stmt);
		}
		return null;
	}


	@Override
	public void removeCustomerActivities(long crProductId, long productId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: removeCustomerActivities not written yet");
	}

	/**
	 * With an empty condition only CUSTOMER_ID is bound, so every row of the customer comes back,
	 * ordered by ACTIVITY_ID.
	 */
	@Override
	public ArrayList getAllCustomerActivities(long customerId) throws ServerArchipelException {
		// the activity rows of the customer (the invoice runs select the customer's invoices by these activities)
		return activities("", customerId);
	}

	/** The activity rows of the customer, with the where condition cond (params after the customer's id), by activity. */
	private static ArrayList<CustomerActivities> activities(String cond, Object... params) throws ServerArchipelException {
		// cond is spliced between the customer filter and the ordering, so it must start with "
		// and", and its placeholders are bound after the customer id; for example cond " and
		// INVOICEBUSINESSUNIT_ID = ?" with params (42, 7) binds 42 and then 7.
		return rows("select CUSTOMERACTIVITIES_ID, ACTIVITY_ID, CUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES"
				+ " where CUSTOMER_ID = ?" + cond + " order by ACTIVITY_ID", rs -> {
					CustomerActivities ca = new CustomerActivities(rs.getLong(1));
					// Same null check as in loadInfo; the Activity built here carries only its id,
					// not its code or descriptions.
					long activityID = rs.getLong(2);
					ca.setActivity(rs.wasNull() ? null : new Activity(activityID));
					ca.setCutOffDate(rs.getDate(3));
					ca.setSystemUserID(rs.getLong(4));
					ca.setTimestamp(rs.getTimestamp(5));
					return ca;
				}, params);
	}

	/**
	 * The activity rows of the customers of the plant (by the plant of their bu column buColumn's BU)
	 * whose buColumn is buId: of active (TRUE) or inactive (FALSE) customers or all (null), of the
	 * activity and the product's activity when given (> 0). Customers have no group here, so a
	 * customer group selects nothing more.
	 */
	private static ArrayList<CustomerActivities> invoicedBy(String buColumn, long plantId, long buId, Boolean active, long customerGroupId,
			long activityId, long productId) throws ServerArchipelException {
		// The order in which params are added must match the order of the placeholders in where:
		// BU id first, plant id second, then the active flag, the activity and the product, each
		// added only together with its clause.
		ArrayList<Object> params = new ArrayList<>();
		params.add(buId);
		params.add(plantId);
		// buColumn is spliced into the SQL text, not bound, so it must be a CA column name; the
		// exists subquery keeps only rows whose BU in that column belongs to the plant.
		String where = buColumn + " = ? and exists (select 1 from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = " + buColumn + " and BU.PLANT_ID = ?)";
		if (active != null) {
			where += " and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = CA.CUSTOMER_ID and C.ACTIVE = ?)";
			// CUSTOMER.ACTIVE is compared with the strings Y and N.
			params.add(active.booleanValue() ? "Y" : "N");
		}
		// Values of 0 or below, such as the -1 the overloads pass, leave this filter out.
		if (activityId > 0) {
			where += " and CA.ACTIVITY_ID = ?";
			params.add(activityId);
		}
		// When both activity and product are given, a row must match both: activityId 5 with a
		// product whose group has activity 8 asks for ACTIVITY_ID = 5 and = 8 and finds nothing.
		if (productId > 0) {
			where += " and CA.ACTIVITY_ID = (select PG.ACTIVITY_ID from PRODUCT P, PRODUCTGROUP PG where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID)";
			params.add(productId);
		}
		// customerActivities prefixes "where", appends the ordering by activity, and reloads each
		// activity with its code and descriptions.
		return customerActivities(where, params.toArray());
	}

	/**
	 * plpcId is bound as CUSTOMER_ID and plantId in the subquery; rows with a null
	 * PROCESSBUSINESSUNIT_ID never match the IN and drop out.
	 */
	@Override
	public ArrayList getAllCustomerActivities(long plpcId, long plantId) throws ServerArchipelException {
		// the activity rows of the customer processed by a business unit of the plant
		return activities(" and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", plpcId, plantId);
	}

	@Override
	public ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> plpcAndCombinedIds, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesForWeb not written yet");
	}

	@Override
	public long getProcessBUForProduct(long plpcId, long plantId) throws ServerArchipelException {
		// Called with the customer id and the product id: the process BU of the customer's activity of
		// the product; -1 when the customer has no activity row for it.
		return id("select CA.PROCESSBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT, plpcId, plantId);
	}

	@Override
	public long getProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForPWBProduct not written yet");
	}

	@Override
	/** The customer's activities invoiced by the business unit: its one caller (the turnover forecast) passes the customer's id first. */
	public ArrayList getAllActivitiesInvoicedByBU(long customerId, long invoicingBUId) throws ServerArchipelException {
		// Goes through activities, so CUSTOMER_ID is the first placeholder and the BU the second;
		// unlike the plant overloads, the activities returned carry only their ids and are not
		// reloaded with codes and descriptions.
		return activities(" and INVOICEBUSINESSUNIT_ID = ?", customerId, invoicingBUId);
	}

	/**
	 * Delegates with customer group -1, and that overload passes -1 for activity and product as
	 * well, so only plant, invoice BU and active flag filter the rows.
	 */
	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active) throws ServerArchipelException {
		return getAllActivitiesInvoicedByBU(plantId, invoicingBUId, active, -1L);
	}

	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long customerGroupId) throws ServerArchipelException {
		// the activity rows of the plant's customers invoiced by the BU
		return invoicedBy("CA.INVOICEBUSINESSUNIT_ID", plantId, invoicingBUId, active, customerGroupId, -1L, -1L);
	}

	/**
	 * Only this overload filters on CA.INTERNALPROCESSINGBU_ID; the other plant overloads use
	 * CA.INVOICEBUSINESSUNIT_ID, so the second argument names a different BU here.
	 */
	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long internalBUId, Boolean active, long activityId, long productId) throws ServerArchipelException {
		// the activity rows of the plant's customers processed internally by the BU, for the activity
		// and the product's activity when given
		return invoicedBy("CA.INTERNALPROCESSINGBU_ID", plantId, internalBUId, active, -1L, activityId, productId);
	}

	/**
	 * Filters on the invoicing column with invoicedBy's activity and product filters; 0 or -1 for
	 * activityId or productId leaves that filter out.
	 */
	@Override
	public ArrayList getAllActivitiesInvoicedByBU(long plantId, long invoicingBUId, Boolean active, long activityId, long productId, boolean isWeb) throws ServerArchipelException {
		return invoicedBy("CA.INVOICEBUSINESSUNIT_ID", plantId, invoicingBUId, active, -1L, activityId, productId);
	}

	@Override
	public CustomerActivities getFirstCustomerActivities(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getFirstCustomerActivities not written yet");
	}

	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long plantId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActiveActivitiesPerCustomer not written yet");
	}

	@Override
	public ArrayList getActivitiesNotProcessedByNewBU(long customerId, long fromBUId, long toBUId) throws ServerArchipelException {
		// the customer's activities of the from BU that the to BU does not process (BUSINESSUNITACTIVITIES)
		ArrayList<Activity> al = new ArrayList<Activity>();
		// distinct returns an activity only once even if the customer has it on several rows at
		// the from BU; the parameters customer, from BU and to BU are bound in the order of the
		// three placeholders.
		for (Long activityID : ids("select distinct CA.ACTIVITY_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?"
				+ " and not exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.BUSINESSUNIT_ID = ? and BUA.ACTIVITY_ID = CA.ACTIVITY_ID)"
				+ " order by CA.ACTIVITY_ID", customerId, fromBUId, toBUId)) {
			// Each id is loaded again through activity, which costs one code query plus one
			// description load per activity.
			al.add(activity(activityID));
		}
		return al;
	}

	/** The activity with its code and descriptions. */
	private static Activity activity(long activityID) throws ServerArchipelException {
		Activity act = new Activity(activityID);
		// Uses a firstRow overload with a row-mapping function, not the long[] one above, to read
		// CODE.
		act.setCode(firstRow("select CODE from ACTIVITY where ACTIVITY_ID = ?", rs -> rs.getString(1), activityID));
		DescriptionObjectPDHelper descriptions = new DescriptionObjectPDHelper();
		// The helper must be initialized with the ACTIVITY_DESC table before loadDescriptions is
		// called.
		descriptions.initialize("ACTIVITY_DESC");
		try {
			// If loading the descriptions fails and handle returns instead of throwing, act is
			// returned with its code but without descriptions.
			act.setAllDescriptions(descriptions.loadDescriptions(activityID));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return act;
	}

	/** The customer's activity rows that sql (from CUSTOMERACTIVITIES CA) finds, with their activities. */
	private static ArrayList<CustomerActivities> customerActivities(String where, Object... params) throws ServerArchipelException {
		// where follows "where" directly, so it must be a full condition on the CA alias; only id,
		// activity and cut-off date are read, so these objects lack the user and timestamp that
		// loadInfo sets.
		ArrayList<CustomerActivities> al = rows("select CA.CUSTOMERACTIVITIES_ID, CA.ACTIVITY_ID, CA.CUTOFFDATE from CUSTOMERACTIVITIES CA where " + where
				+ " order by CA.ACTIVITY_ID", rs -> {
					CustomerActivities ca = new CustomerActivities(rs.getLong(1));
					// ACTIVITY_ID is read without a null check, so a null column yields an
					// Activity with id 0.
					ca.setActivity(new Activity(rs.getLong(2)));
					ca.setCutOffDate(rs.getDate(3));
					return ca;
				}, params);
		// The second pass replaces each id-only Activity with a fully loaded one, repeating the
		// lookups for rows that share an activity.
		for (CustomerActivities ca : al) {
			ca.setActivity(activity(ca.getActivity().getID()));
		}
		return al;
	}

	@Override
	public ArrayList getActivitiesNotInvoicedYet(long customerId, long invoiceBUId) throws ServerArchipelException {
		// the customer's activities of the invoice BU not invoiced till today (cut off date before today or none)
		return customerActivities("CA.CUSTOMER_ID = ? and CA.INVOICEBUSINESSUNIT_ID = ? and (CA.CUTOFFDATE is null or CA.CUTOFFDATE < ?)", customerId,
				invoiceBUId, new Date(System.currentTimeMillis()));
	}

	@Override
	public void updateInvoiceBU(long customerId, long fromBUId, long toBUId) throws ServerArchipelException {
		// Moves every row of the customer with fromBUId as invoice BU to toBUId and stamps the
		// current user and time; rows with other invoice BUs are untouched, and equal from and to
		// BUs only restamp the rows.
		execute("update CUSTOMERACTIVITIES set INVOICEBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ?",
				toBUId, getSysUserID(), new Timestamp(System.currentTimeMillis()), customerId, fromBUId);
	}

	@Override
	public ArrayList updateProcessBU(long customerId, long fromBUId, long toBUId) throws ServerArchipelException {
		// the from BU's activities that the to BU already processes for the customer stay as they are and are returned
		String processedByToBU = " exists (select 1 from CUSTOMERACTIVITIES T where T.CUSTOMER_ID = CA.CUSTOMER_ID and T.ACTIVITY_ID = CA.ACTIVITY_ID"
				+ " and T.PROCESSBUSINESSUNIT_ID = ?)";
		// For example, with activities 3 and 4 at the from BU and the to BU already processing 4
		// for this customer, the row for 4 is read here and returned, and only the row for 3 is
		// moved.
		ArrayList already = customerActivities("CA.CUSTOMER_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ? and" + processedByToBU, customerId, fromBUId, toBUId);
		// The parameters follow the placeholders: to BU, user, time, customer, from BU, and the to
		// BU again for the exists fragment.
		execute("update CUSTOMERACTIVITIES CA set PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CA.CUSTOMER_ID = ?"
				+ " and CA.PROCESSBUSINESSUNIT_ID = ? and not" + processedByToBU, toBUId, getSysUserID(), new Timestamp(System.currentTimeMillis()),
				customerId, fromBUId, toBUId);
		return already;
	}

	@Override
	public boolean updateInternalProcessBU(long customerId, long processBUId, boolean internalCalc) throws ServerArchipelException {
		// Without internal calculation the process BU processes internally too; with it, the BU's internal BU of the
		// activity (INTERNALBUACTIVITIES); false when an activity has none.
		if (!internalCalc) {
			// Every row of the customer at the process BU gets that same BU as its internal
			// processing BU.
			execute("update CUSTOMERACTIVITIES set INTERNALPROCESSINGBU_ID = ? where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ?", processBUId, customerId,
					processBUId);
			return true;
		}
		// The query yields 1 only if some row of the customer at the BU has no
		// INTERNALBUACTIVITIES entry for its activity; then nothing is updated and false is
		// returned, so no row is changed when any one row would be left without an internal BU.
		if (id("select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ? and not exists (select 1 from INTERNALBUACTIVITIES IBA"
				+ " where IBA.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and IBA.BUSINESSUNITACTIVITIESID = CA.ACTIVITY_ID)", customerId, processBUId) == 1) {
			return false;
		}
		// min picks one BU when several internal BUs are listed for the BU and activity, for
		// example 9 out of 12 and 9; the check above means the subquery finds a value for each row
		// it updates.
		execute("update CUSTOMERACTIVITIES CA set INTERNALPROCESSINGBU_ID = (select min(IBA.INTERNALBUSINESSUNIT_ID) from INTERNALBUACTIVITIES IBA"
				+ " where IBA.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and IBA.BUSINESSUNITACTIVITIESID = CA.ACTIVITY_ID)"
				+ " where CA.CUSTOMER_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?", customerId, processBUId);
		return true;
	}

	@Override
	public long getInvoiceBUForProduct(long plpcId, long plantId) throws ServerArchipelException {
		// Called with the customer id and the product id; 0 when the customer has no activity row.
		long[] row = firstRow("select CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT, 1, plpcId, plantId);
		// A row whose invoice BU is null also reads as 0 in firstRow, so it gives the same result
		// as no row.
		return row == null ? 0 : row[0];
	}

	@Override
	public ArrayList getAllInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		// Each invoice BU of the customer appears once, in ascending order.
		return ids("select distinct INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMER_ID = ? order by INVOICEBUSINESSUNIT_ID", customerId);
	}

	@Override
	public long getInvoiceBUForWeighingCategory(long plpcId, long purposeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForWeighingCategory not written yet");
	}

	@Override
	public long getInternalBUForWeighingCategory(long plpcId, long purposeId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInternalBUForWeighingCategory not written yet");
	}

	@Override
	public long getInvoiceBUForActivity(long lpcId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForActivity not written yet");
	}

	/**
	 * min picks the lowest id, so with invoice BUs 7 and 3 the result is 3; min over no rows gives
	 * one row holding NULL, so the result for a customer without rows depends on how id reads a
	 * null value.
	 */
	@Override
	public long getInvoiceBUForCustomer(long customerId) throws ServerArchipelException {
		// the (first) invoice BU of the customer's activities; -1 without one
		return id("select min(INVOICEBUSINESSUNIT_ID) from CUSTOMERACTIVITIES where CUSTOMER_ID = ?", customerId);
	}

	@Override
	public long getProcessBUForPLPC(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForPLPC not written yet");
	}

	@Override
	public Date getLastCutOffDate(long crProductId, boolean includeInactiveCust) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getLastCutOffDate not written yet");
	}

	@Override
	public Date getMaxCutOffDate(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMaxCutOffDate not written yet");
	}

	@Override
	public long getInvoiceBUForCustProduct(long productId, long crAddressId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoiceBUForCustProduct not written yet");
	}

	@Override
	public void updateInvoiceFrequencyForCustomer(long custAddressId, long iInvoiceFrequencyId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateInvoiceFrequencyForCustomer not written yet");
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long activityId, long plantId, long hangingActivityId, long hangingProductId, long otherInvoBUId, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isActivitiyPerCustomerCombinable not written yet");
	}

	@Override
	public InvoiceFrequency getDefaultInvoiceFrequency(Connection con, long customerAddressId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getDefaultInvoiceFrequency not written yet");
	}

	@Override
	public boolean addNotDefinedCustActiv(long crCustomerId, long productId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: addNotDefinedCustActiv not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivity(long activityId, long plantId, long productId, long customerId, boolean isWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isDefinedCustomerActivity not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivity(long productId, long customerId, long activityId, long cutOffDate, long invoicingBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isDefinedCustomerActivity not written yet");
	}

	@Override
	public boolean isDefinedCustomerActivityPerPlant(long customerId, long productId, long activityId, long plantId) throws ServerArchipelException {
		// -1 for a product or activity not asked: whether the customer has an activity row (of the
		// product's activity, of the activity) processed by a business unit of the plant.
		ArrayList<Object> params = new ArrayList<>();
		// The parameters are added in the order of the clauses: customer and plant first, then
		// product and activity, each only when its clause is appended.
		params.add(customerId);
		params.add(plantId);
		String sql = "select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?"
				+ " and CA.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";
		if (productId > 0) {
			sql += " and CA.ACTIVITY_ID = (select PG.ACTIVITY_ID from PRODUCT P, PRODUCTGROUP PG where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID)";
			params.add(productId);
		}
		// When both product and activity are given, the row's activity must be the product's
		// activity and equal activityId, so a product of a different activity gives false.
		if (activityId > 0) {
			sql += " and CA.ACTIVITY_ID = ?";
			params.add(activityId);
		}
		// true as soon as the query returns any row.
		return !column(sql, params.toArray()).isEmpty();
	}

	@Override
	public boolean isInvoicedIntoOneInvBU(long plantId, long customerId, long activityId, long invoiceBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isInvoicedIntoOneInvBU not written yet");
	}

	@Override
	public void updateCustomerActivities(ArrayList customerActivities, Date printServiceLabelCutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateCustomerActivities not written yet");
	}

	@Override
	public long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInvoicedBUForPrintQueueResidentialLabels not written yet");
	}

	@Override
	public ArrayList getProcessBUCodeForProduct(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUCodeForProduct not written yet");
	}

	@Override
	public long getProcessBUForWeighingCategory(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessBUForWeighingCategory not written yet");
	}

	@Override
	public boolean isInvoicedByDifferentBU(long invoicingBUId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isInvoicedByDifferentBU not written yet");
	}

	@Override
	public CustomerActivities getCustomerActivityIncludeNotRelated(long customerActivitiesId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivityIncludeNotRelated not written yet");
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesExtraInfo not written yet");
	}

	@Override
	public ArrayList getAllCustomerActivitiesExtraInfo(long plpcId, long plantId, boolean includeInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesExtraInfo not written yet");
	}

	@Override
	public boolean sameCutOffDate(long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: sameCutOffDate not written yet");
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long customerId, long productId, long processBUId) throws ServerArchipelException {
		// The internal processing BU of the customer's activity row processed by that BU, or null.
		long[] row = firstRow("select CA.INTERNALPROCESSINGBU_ID" + BY_CUSTOMER_AND_PRODUCT + " and CA.PROCESSBUSINESSUNIT_ID = ?", 1, customerId, productId, processBUId);
		// firstRow reads a null INTERNALPROCESSINGBU_ID as 0, so no row and a row without an
		// internal BU both give null; the process BU condition comes after
		// BY_CUSTOMER_AND_PRODUCT, so its placeholder is the third.
		return row == null || row[0] <= 0 ? null : new BusinessUnit(row[0]);
	}

	@Override
	public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerId, long productId, long processBUId) throws ServerArchipelException {
		// The result holds the
		// internal processing BU at index 0 (null when not set) and the invoice BU at index 1;
		// null when the customer has no activity row for the product processed by that BU.
		long[] row = firstRow("select CA.INTERNALPROCESSINGBU_ID, CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT + " and CA.PROCESSBUSINESSUNIT_ID = ?", 2, customerId, productId, processBUId);
		// A row whose invoice BU is null or 0 is handled like no row at all.
		if (row == null || row[1] <= 0) {
			return null;
		}
		ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
		// Index 0 is filled even when there is no internal BU, so the invoice BU always sits at
		// index 1; for example the row {0, 7} gives [null, BU 7] and the row {5, 0} gives null.
		al.add(row[0] > 0 ? new BusinessUnit(row[0]) : null);
		al.add(new BusinessUnit(row[1]));
		return al;
	}

	@Override
	public ArrayList getCutOffDateAndInvoicingBU(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCutOffDateAndInvoicingBU not written yet");
	}

	@Override
	public List<BusinessUnit> getAllBUForGeneralPoolItem(long plantId, long crProductId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllBUForGeneralPoolItem not written yet");
	}

	@Override
	public Date getMinCutOffDateForPackingNote(List packingNoteIds, long crProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMinCutOffDateForPackingNote not written yet");
	}

	@Override
	public ArrayList getAllInternalRelatedBU(long plpcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllInternalRelatedBU not written yet");
	}

	@Override
	public BusinessUnit getInternalBUForProduct(long customerId, long productId) throws ServerArchipelException {
		// The internal processing BU of the customer's activity
		// of the product, whatever BU processes it; null when none is set.
		long[] row = firstRow("select CA.INTERNALPROCESSINGBU_ID" + BY_CUSTOMER_AND_PRODUCT, 1, customerId, productId);
		// Unlike the three-argument overload there is no process BU condition; if the customer has
		// several rows for the product's activity, firstRow uses whichever the database returns
		// first, since the query has no order by.
		return row == null || row[0] <= 0 ? null : new BusinessUnit(row[0]);
	}

	@Override
	public ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date cutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllProcessingBUForCustomerSoiledPLPC not written yet");
	}

	@Override
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantId, long crProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUFOrWebLabelPrinter not written yet");
	}

	@Override
	public PlantDepartment getCustProductPlantDepartForInternal(long plpcId, long plantDepartmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustProductPlantDepartForInternal not written yet");
	}

	@Override
	public boolean hasCustomerActivitiesProcessedAndInternal(long plantDepartmentId, long plpcId, long activityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: hasCustomerActivitiesProcessedAndInternal not written yet");
	}

	@Override
	public long getPlantIDForProcessingBUForPLPC(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getPlantIDForProcessingBUForPLPC not written yet");
	}

	@Override
	public long getPlantIDForProcessingBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getPlantIDForProcessingBUForCustomer not written yet");
	}

	@Override
	public boolean doesAllBUinUsedHaveNewActivity(long processingBUId, long invoicingBUId, long internalBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: doesAllBUinUsedHaveNewActivity not written yet");
	}

	@Override
	public void updateRentBusinessUnit(long crRentCustomerId, long activityId, long newActivityId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateRentBusinessUnit not written yet");
	}

	@Override
	public long getCustActivityBURentForCustomerAndProduct(long crRentCustomerId, long productId) throws ServerArchipelException {
		// The business unit that invoices the rent of the product for the customer; 0 when none.
		long[] row = firstRow("select CA.INVOICEBUSINESSUNIT_ID" + BY_CUSTOMER_AND_PRODUCT, 1, crRentCustomerId, productId);
		// 0 both when the customer has no row for the product's activity and when that row's
		// invoice BU is null.
		return row == null ? 0 : row[0];
	}

	@Override
	public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getInternalProcessBUForPWBProduct not written yet");
	}

	@Override
	public Date getCutOffDateForProduct(long activityId, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCutOffDateForProduct not written yet");
	}

	@Override
	public ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> plpcAndCombinedIds, long productId, long crAddressId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllActiveActivitiesPerCustomers not written yet");
	}

	@Override
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesBUsForResidential not written yet");
	}

	@Override
	public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer pplpc, long productListPerCustomerId) throws SQLException {
		throw new UnsupportedOperationException("CustomerActivities: createCustomerActivitiesForDestinationPLPC not written yet");
	}

	@Override
	public boolean areThereCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: areThereCustomerActivitiesNotInvoced not written yet");
	}

	@Override
	public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long oldProduct, Date cutOffDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesNotInvoced not written yet");
	}

	@Override
	public void updateCutOffDateForCustomerActivities(Date cutOffDate, long plpcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: updateCutOffDateForCustomerActivities not written yet");
	}

	@Override
	public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getMinimumCutOffDateForCurrentBusinessUnit not written yet");
	}

	@Override
	public CustomerActivities getCustomerActivityForWeighingCategory(long plpcId, long weighingCategoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivityForWeighingCategory not written yet");
	}

	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: existsCAIncludeNotActivityRelCharges not written yet");
	}

	@Override
	public void setIncludeNotActivityRelCharges(long customerId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: setIncludeNotActivityRelCharges not written yet");
	}

	/**
	 * id yields 1 as soon as one row lacks an INTERNALBUACTIVITIES entry for toBUId; unlike the
	 * check in updateInternalProcessBU, every row of the customer counts, whatever BU processes
	 * it.
	 */
	@Override
	public boolean existsInvalidActivityForTransfer(long customerId, long toBUId) throws ServerArchipelException {
		// an activity of the customer without an internal processing BU at the to BU
		return id("select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and not exists (select 1 from INTERNALBUACTIVITIES IBA"
				+ " where IBA.BUSINESSUNIT_ID = ? and IBA.BUSINESSUNITACTIVITIESID = CA.ACTIVITY_ID)", customerId, toBUId) == 1;
	}

	@Override
	public List<BusinessUnit> getAllProcessingBUForCustomer(long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllProcessingBUForCustomer not written yet");
	}

	@Override
	public List<CustomerActivities> getCustomerActivitiesForUniqueCurtain(String curtainUniqueCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getCustomerActivitiesForUniqueCurtain not written yet");
	}

	@Override
	public List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalCalculationId, long currentPlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUForInternalCalcAndPlant not written yet");
	}

	@Override
	public boolean isCombinationAllowedForSameActivity(long productId, long productId3, long activityId, long productId2, long activityId2, long productId4) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isCombinationAllowedForSameActivity not written yet");
	}

	@Override
	public boolean isMultipleInternalBUAllowed(long processingBUId, long processingBUId3, long internalBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: isMultipleInternalBUAllowed not written yet");
	}

	@Override
	public List<CustomerActivities> getAllCustomerActivitiesProcessedByPlantId(long plantId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getAllCustomerActivitiesProcessedByPlantId not written yet");
	}

	@Override
	public BusinessUnit getProcessingBUForCustomer(long plantId, boolean isInternalBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("CustomerActivities: getProcessingBUForCustomer not written yet");
	}

}
