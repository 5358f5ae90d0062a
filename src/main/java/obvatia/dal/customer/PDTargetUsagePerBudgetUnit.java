/*
 * Reads and writes rows of TARGETUSAGEPERBUDGETUNIT through JDBC, setting the insert, update,
 * delete, load and lock SQL in the constructor for the inherited persistence code. The shared
 * COLUMNS list and read() must agree on column order, and every select turns rows into objects
 * through read(). getTargetUsages builds its SQL and parameter list side by side, so placeholders
 * and values stay in step. create() binds the new id first and then delegates the remaining
 * columns to bindFields().
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for TARGETUSAGEPERBUDGETUNIT: target usage of a product/size/finishing method
 * per budget unit of a department, from a start date on.
 */
@Repository
@Scope("prototype")
public class PDTargetUsagePerBudgetUnit extends PersistenceDelegate<TargetUsagePerBudgetUnit> implements IPDTargetUsagePerBudgetUnit {

	/**
	 * Column order here is the order read() consumes by index; reordering one requires reordering
	 * the other.
	 */
	private static final String COLUMNS = "T.TARGETUSAGEPERBUDGETUNIT_ID, T.DEPARTMENT_ID, T.BUDGETUNIT_ID, T.PRODUCT_ID, T.SIZEDEFINITION_ID, "
			+ "T.FINISHINGMETHOD_ID, T.STARTDATE, T.TARGETUSAGE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDTargetUsagePerBudgetUnit() {
		ID_TABLE = "TARGETUSAGEPERBUDGETUNIT";
		// Ten placeholders: the id first, then the nine columns in the order bindFields() binds
		// them.
		CREATE = "insert into TARGETUSAGEPERBUDGETUNIT (TARGETUSAGEPERBUDGETUNIT_ID, DEPARTMENT_ID, BUDGETUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, STARTDATE, TARGETUSAGE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		// Fields come first in bindFields() order starting at index 1, so the id lands on the
		// tenth placeholder.
		STORE = "update TARGETUSAGEPERBUDGETUNIT set DEPARTMENT_ID = ?, BUDGETUNIT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "STARTDATE = ?, TARGETUSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TARGETUSAGEPERBUDGETUNIT_ID = ?";
		REMOVE = "delete from TARGETUSAGEPERBUDGETUNIT where TARGETUSAGEPERBUDGETUNIT_ID = ?";
		LOAD = "select " + COLUMNS + " from TARGETUSAGEPERBUDGETUNIT T where T.TARGETUSAGEPERBUDGETUNIT_ID = ?";
		// Reads the last user and timestamp while locking the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TARGETUSAGEPERBUDGETUNIT where TARGETUSAGEPERBUDGETUNIT_ID = ? for update";
	}

	@Override
	public ArrayList<TargetUsagePerBudgetUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The "0=0" condition lets every later filter be appended with a leading " and ".
		String sql = "select " + COLUMNS + " from TARGETUSAGEPERBUDGETUNIT T where 0=0";
		String where = getSQLWhere(sc);
		if (where != null) {
			sql += " and " + where;
		}
		return rows(sql + " order by T.STARTDATE", sc, rs -> read(rs));
	}

	/**
	 * A negative id or customerID leaves that filter out; a null startDate or validAtDate does the
	 * same.
	 */
	public ArrayList<TargetUsagePerBudgetUnit> getTargetUsages(Date startDate, Date validAtDate, long departmentID, long budgetUnitID,
			long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select " + COLUMNS + " from TARGETUSAGEPERBUDGETUNIT T where 0=0");
		List<Object> params = new ArrayList<Object>();
		addFilter(sql, params, "T.DEPARTMENT_ID", departmentID);
		addFilter(sql, params, "T.BUDGETUNIT_ID", budgetUnitID);
		addFilter(sql, params, "T.PRODUCT_ID", productID);
		addFilter(sql, params, "T.SIZEDEFINITION_ID", sizeDefinitionID);
		addFilter(sql, params, "T.FINISHINGMETHOD_ID", finishingMethodID);
		if (customerID >= 0) {
			// Restricts to departments belonging to the customer rather than matching a column of
			// this table.
			sql.append(" and T.DEPARTMENT_ID in (select D.DEPARTMENT_ID from DEPARTMENT D where D.CUSTOMER_ID = ?)");
			params.add(customerID);
		}
		if (startDate != null) {
			sql.append(" and T.STARTDATE >= ?");
			params.add(startDate);
		}
		// Example: for one key with start days 1, 60 and 150 and validAtDate on day 100, day 1 is
		// dropped because day 60 is later and not after day 100, day 150 fails the outer bound, so
		// only day 60 remains.
		if (validAtDate != null) {
			// Only the row in force at the date: no later start on or before the date for the same key.
			sql.append(" and T.STARTDATE <= ? and not exists (select 1 from TARGETUSAGEPERBUDGETUNIT T2 where T2.DEPARTMENT_ID = T.DEPARTMENT_ID"
					+ " and T2.BUDGETUNIT_ID = T.BUDGETUNIT_ID and T2.PRODUCT_ID = T.PRODUCT_ID and T2.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID"
					+ " and T2.FINISHINGMETHOD_ID = T.FINISHINGMETHOD_ID and T2.STARTDATE > T.STARTDATE and T2.STARTDATE <= ?)");
			// validAtDate is added twice, once for the outer bound and once for the subquery,
			// matching the placeholder order.
			params.add(validAtDate);
			params.add(validAtDate);
		}
		sql.append(" order by T.BUDGETUNIT_ID, T.PRODUCT_ID, T.STARTDATE");
		return rows(sql.toString(), rs -> read(rs), params.toArray());
	}

	private static void addFilter(StringBuilder sql, List<Object> params, String column, long id) {
		// Zero counts as a real filter; only negative ids are skipped.
		if (id >= 0) {
			sql.append(" and ").append(column).append(" = ?");
			params.add(id);
		}
	}

	private TargetUsagePerBudgetUnit read(ResultSet rs) throws SQLException {
		// The index walks the columns in COLUMNS order, from the id through the timestamp.
		int i = 1;
		TargetUsagePerBudgetUnit t = new TargetUsagePerBudgetUnit(rs.getLong(i++));
		t.setDepartmentID(rs.getLong(i++));
		t.setBudgetUnitID(rs.getLong(i++));
		t.setProductID(rs.getLong(i++));
		t.setSizeDefinitionID(rs.getLong(i++));
		t.setFinishingMethodID(rs.getLong(i++));
		t.setStartDate(rs.getDate(i++));
		t.setTargetUsage(rs.getDouble(i++));
		t.setSystemUserID(rs.getLong(i++));
		t.setTimestamp(rs.getTimestamp(i++));
		return t;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TargetUsagePerBudgetUnit po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result is reported as an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The row is read into a temporary object and copied field by field, so the caller's
			// instance is filled in place.
			TargetUsagePerBudgetUnit t = read(rs);
			po.setDepartmentID(t.getDepartmentID());
			po.setBudgetUnitID(t.getBudgetUnitID());
			po.setProductID(t.getProductID());
			po.setSizeDefinitionID(t.getSizeDefinitionID());
			po.setFinishingMethodID(t.getFinishingMethodID());
			po.setStartDate(t.getStartDate());
			po.setTargetUsage(t.getTargetUsage());
			po.setSystemUserID(t.getSystemUserID());
			po.setTimestamp(t.getTimestamp());
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, TargetUsagePerBudgetUnit po, long sysUserID) throws Exception {
		Connection con = Transaction.getConnection();
		// The id is fetched before the insert and set on po, so the caller sees it after create
		// returns.
		long id = getTableNextID(con, "TARGETUSAGEPERBUDGETUNIT");
		po.setID(id);
		stmt.setLong(1, id);
		// Fields start at index 2 because the id occupies index 1.
		bindFields(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, TargetUsagePerBudgetUnit po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getDepartmentID());
		stmt.setLong(i++, po.getBudgetUnitID());
		stmt.setLong(i++, po.getProductID());
		stmt.setLong(i++, po.getSizeDefinitionID());
		stmt.setLong(i++, po.getFinishingMethodID());
		stmt.setDate(i++, po.getStartDate());
		stmt.setDouble(i++, po.getTargetUsage());
		// The user passed in is stored, not the one held by po, and the timestamp is always the
		// current time.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// Returns the next free parameter index after the nine bound columns.
		return i;
	}
}
