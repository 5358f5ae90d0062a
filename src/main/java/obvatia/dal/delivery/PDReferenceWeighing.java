/*
 * Reads and writes reference weighings in the REFERENCEWEIGHING table through JDBC and assigns the
 * base delegate's insert, update, delete, single-row load and lock statements in the constructor.
 * getCollection runs a separate joined query that adds each weighing category's code and a
 * description chosen by the session language, and can keep only each customer and category's
 * latest weighings. create and store share one binder whose parameter order must match the insert
 * and update texts. Detail rows follow their parent through the generic helpers after a create or
 * store, and loadDetails fills customer, category and details after a basic load.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Repository-managed delegate; the SQL strings are fixed once per instance in the constructor.
 */
@Repository
public final class PDReferenceWeighing extends PersistenceDelegate<ReferenceWeighing> implements IPDReferenceWeighing {

	/**
	 * Used only by loadDetails to fill the customer's short information.
	 */
	private IPDCustomer pdCustomer;

	private IPDWeighingCategory pdWeighingCategory;

	/**
	 * Each statement is built once here; the column order in these texts governs the index
	 * arithmetic in loadInfo and createOrStore.
	 */
	public PDReferenceWeighing() {
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ReferenceWeighing> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ReferenceWeighing> list = null;
		boolean isShowActive = false;

		try {
			// If we got show only active reference weighing
			if (sc != null) {
				// The highestWeighingDate condition carries a Boolean flag, not a column value,
				// and switches on the latest-date filter below.
				final SelectionCriteria.ConditionObject condition = sc.getConditionForField("highestWeighingDate");
				if (condition != null && condition.value instanceof Boolean) {
					isShowActive = ((Boolean) condition.value).booleanValue();
				}
				// The condition is removed from the caller's criteria before getSQLWhere runs, so
				// the flag never reaches the generated where-clause; the caller's object stays
				// changed.
				sc.removeCondition(condition);
			}

			// Result columns are 1 id, 2 customer, 3 category, 4 code, 5 description, 6 weight, 7
			// date, 8 user, 9 timestamp; the description subselect holds the first "?" of the
			// statement.
			String sqlStatement = " SELECT RW.REFERENCEWEIGHING_ID,\n" + "       RW.CUSTOMER_ID,\n"
					+ "       RW.WEIGHINGCATEGORY_ID,\n" + "       WC.CODE,\n"
					+ getCFsDescriptionSubSelect("RW.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY", "?") + "      "
					+ ", RW.WEIGHT,\n" + "       RW.WEIGHINGDATE,\n" + "       RW.SYSTEMUSER_ID,\n"
					+ "       RW.TIMESTAMP\n" + "  FROM REFERENCEWEIGHING RW, WEIGHINGCATEGORY WC\n"
					+ " WHERE RW.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID";

			if (isShowActive) {
				// Keeps a row only when its date equals the maximum date for the same customer and
				// category, so two weighings sharing that latest date both stay.
				sqlStatement += " and rw.weighingdate =\r\n"
						+ "       (select max(rw2.weighingdate)\r\n"
						+ "          from REFERENCEWEIGHING rw2\r\n"
						+ "         where rw2.customer_id = rw.customer_id\r\n"
						+ "           and rw2.weighingcategory_id = rw.weighingcategory_id)";
			}
			final String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			// Position 1 is the language placeholder in the description subselect; criteria values
			// bound by doBindVariables start at 2.
			int idx = 1;
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity, not its final length.
			list = new ArrayList<ReferenceWeighing>(rs.getFetchSize());
			while (rs.next()) {
				final long id = rs.getLong(1);

				int index = 1;
				// Column 1 was already read as the ID, so reading starts at column 2.
				index++;

				final ReferenceWeighing referenceWeighing = new ReferenceWeighing(id);
				referenceWeighing.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(index++)));
				referenceWeighing.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));
				referenceWeighing.getWeighingCategory().setCode(rs.getString(index++));
				referenceWeighing.getWeighingCategory().setDescription(rs.getString(index++));
				referenceWeighing.setWeight(rs.getDouble(index++));
				referenceWeighing.setWeighingDate(rs.getDate(index++));
				referenceWeighing.setSystemUserID(rs.getLong(index++));
				referenceWeighing.setTimestamp(rs.getTimestamp(index++));

				list.add(referenceWeighing);
			}
		} catch (final Exception e) {
			// On a failure the handler decides what happens; if it does not throw, a null or
			// partly filled list is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return list;
	}

	/**
	 * Uses the LOAD statement, whose order is id, customer, category, date, weight, user,
	 * timestamp, with date before weight, unlike the list query.
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt, final ReferenceWeighing referenceWeighing) throws Exception {
		int index = 1;
		ResultSet rs = null;

		try {
			stmt.setLong(index, referenceWeighing.getID());

			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is signalled as an SQLException carrying the NO_DATA_FOUND code
				// rather than returning silently.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			index = 2;
			referenceWeighing.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(index++)));
			referenceWeighing.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));

			referenceWeighing.setWeighingDate(rs.getDate(index++));
			referenceWeighing.setWeight(rs.getDouble(index++));
			referenceWeighing.setSystemUserID(rs.getLong(index++));
			referenceWeighing.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Expects customer, category and ID already set, as loadInfo leaves them; it then adds their
	 * names and the details linked to this ID.
	 */
	@Override
	public void loadDetails(final ReferenceWeighing referenceWeighing) throws ServerArchipelException {
		this.pdCustomer.loadCustomerShortInfo(referenceWeighing.getCustomer());
		this.pdWeighingCategory.loadWeighingCategoryMinimalInfo(referenceWeighing.getWeighingCategory());

		referenceWeighing
				.setReferenceWeighingDetails(genericLoadAll(referenceWeighing.getID(), ReferenceWeighingDetails.class));

	}

	/**
	 * Creation or update of reference weighing object in data base
	 * 
	 * @param stmt
	 *            {@link PreparedStatement} for executing sql queries
	 * @param referenceWeighing
	 *            to be created or stored in data base
	 * @param sysUserID
	 *            of system user that execute this action
	 * @param createOperation
	 *            parameter for different part of code depending if the
	 *            calling statement is for create or for store method
	 * @return ID of created object, 0 when storing
	 * @throws Exception
	 */
	public long createOrStore(final PreparedStatement stmt, final ReferenceWeighing referenceWeighing,
			final long sysUserID, final boolean createOperation) throws Exception {
		// Stays 0 for a store, so store callers get no ID.
		long id = 0;

		// Insert binds id first then six columns (positions 1 to 7); update binds the six columns
		// at 1 to 6 and the ID at 7 for its where-clause.
		int index = 1;
		if (createOperation) {

			// Get ID for new reference weighing
			try {
				id = getTableNextID(Transaction.getConnection(), "REFERENCEWEIGHING");
			} catch (final Exception ex) {
				// Any failure while fetching the next ID is reported as an SQLException with a
				// localized message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new ID is written onto the object, so the caller and the detail rows created
			// afterwards see it.
			referenceWeighing.setID(id);
			stmt.setLong(index++, referenceWeighing.getID());
		}
		stmt.setLong(index++, referenceWeighing.getCustomer().getID());
		stmt.setLong(index++, referenceWeighing.getWeighingCategory().getID());
		stmt.setDate(index++, referenceWeighing.getWeighingDate());
		stmt.setDouble(index++, referenceWeighing.getWeight());
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the server clock at bind time; any timestamp already on the
		// object is ignored.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, referenceWeighing.getID());
		}

		final int rows = stmt.executeUpdate();
		// Only an update with no matching row is reported; an insert's row count is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(final PreparedStatement stmt, final ReferenceWeighing referenceWeighing, final long sysUserID)
			throws Exception {

		return createOrStore(stmt, referenceWeighing, sysUserID, true);
	}

	@Override
	public void store(final PreparedStatement stmt, final ReferenceWeighing referenceWeighing, final long sysUserID)
			throws Exception {
		createOrStore(stmt, referenceWeighing, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select REFERENCEWEIGHING_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE, WEIGHT, SYSTEMUSER_ID, TIMESTAMP "
				+ " from REFERENCEWEIGHING "
				+ " where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select REFERENCEWEIGHING_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE, WEIGHT, SYSTEMUSER_ID, TIMESTAMP "
				+ " from REFERENCEWEIGHING "
				+ " where REFERENCEWEIGHING_ID = ? ";
	}

	/**
	 * getParams(7) gives the placeholders for the seven listed columns.
	 */
	private static String getSQLInsert() {
		return " insert into REFERENCEWEIGHING "
				+ " (REFERENCEWEIGHING_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE, WEIGHT, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( "
				+ getParams(7) + " )";
	}

	private static String getSQLUpdate() {
		return " update REFERENCEWEIGHING "
				+ " set " + " CUSTOMER_ID = ?, WEIGHINGCATEGORY_ID = ?, WEIGHINGDATE = ?, WEIGHT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where REFERENCEWEIGHING_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from REFERENCEWEIGHING where REFERENCEWEIGHING_ID = ? ";
	}

	/**
	 * Locks the row for the rest of the transaction and returns its last user and timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from REFERENCEWEIGHING where REFERENCEWEIGHING_ID = ? for update ";
	}

	@Override
	public String getDBColumnByProperty(final String property) {
		// Only customer_id maps to a column; any other property, including null, throws
		// IllegalArgumentException.
		if ("customer_id".equals(property)) {
			return "RW.CUSTOMER_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	protected void actionsAfterCreatePO(final ReferenceWeighing rw) throws ServerArchipelException {

		ReferenceWeighingDetails rwd;
		for (final Iterator it = rw.getReferenceWeighingDetails().iterator(); it.hasNext();) {
			rwd = (ReferenceWeighingDetails) it.next();
			// Each detail is linked to its parent before it is inserted.
			rwd.setReferenceWeighing(rw);
			genericCreate(rwd);
		}

	}

	@Override
	protected void actionsAfterStorePO(final ReferenceWeighing referenceWeighing) throws ServerArchipelException {
		// Passes the parent ID together with the current detail collection to the generic helper.
		genericStoreAll(referenceWeighing.getID(), referenceWeighing.getReferenceWeighingDetails());
	}

	@Override
	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID,
			Date weighingDate, long referenceWeighingID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = false;

		// Returns a row when some other record of the same customer and category exists and the
		// given date is earlier than their latest date; the record being excluded is left out of
		// that latest date.
		final String sqlStatement = "  \r\n" + "select 1\r\n" + "  from referenceweighing rw\r\n"
				+ " where rw.customer_id = ? \r\n"
				+ "   and rw.weighingcategory_id = ? \r\n" + "   and ? <\r\n"
				+ "       (select max(rw2.weighingdate)\r\n"
				+ "          from referenceweighing rw2\r\n"
				+ "         where rw2.customer_id = rw.customer_id\r\n"
				+ "           and rw2.weighingcategory_id = rw.weighingcategory_id\r\n"
				+ "           and rw2.referenceweighing_id <> ?)"
				+ "    and rw.referenceweighing_id <> ?";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, weighingCategoryID);
			stmt.setDate(3, weighingDate);
			// The same ID fills both slots, leaving the record out of the maximum and out of the
			// outer rows. Example: A dated January, B March; checking A with January gives max of
			// others March, so true; checking B with January gives max January, not earlier, so
			// false.
			stmt.setLong(4,  referenceWeighingID);
			stmt.setLong(5,  referenceWeighingID);

			rs = stmt.executeQuery();
			if(rs.next()){
				// The query selects the constant 1, so any returned row yields true; no row,
				// including when no other record exists, yields false.
				result = rs.getLong(1) > 0;
			}
		} catch (final Exception e) {
			// If the handler does not throw, a failed query reports false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

}
