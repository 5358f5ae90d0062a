/*
 * Maps SALESAREA rows to SalesArea objects for the insert, update, delete, load and lock
 * statements set up in the constructor. readDataIntoObject and bindFields are the two halves of
 * that mapping. The responsible employee is held as an id-only reference and is NULL in the column
 * in both directions. getSalesAreaCodeForCustomer reuses select to find the area that a customer
 * row points to.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.Employee;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.SalesArea;

/**
 * Persistence delegate for SALESAREA rows (sales area): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDSalesArea extends PersistenceDelegate<SalesArea> implements IPDSalesArea {

	/**
	 * readDataIntoObject reads in this column order. Alias T is what conditions passed to
	 * getCollection and select refer to.
	 */
	private static final String COLUMNS = "T.SALESAREA_ID, T.CODE, T.RESPONSIBLEEMPLOYEE_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDSalesArea() {
		ID_TABLE = "SALESAREA";
		CREATE = "insert into SALESAREA (SALESAREA_ID, CODE, RESPONSIBLEEMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update SALESAREA set CODE = ?, RESPONSIBLEEMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SALESAREA_ID = ?";
		REMOVE = "delete from SALESAREA where SALESAREA_ID = ?";
		LOAD = "select " + COLUMNS + " from SALESAREA T where T.SALESAREA_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SALESAREA where SALESAREA_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, SalesArea po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		long responsibleEmployeeID = rs.getLong(i++);
		// wasNull is checked after getLong because getLong returns 0 for a NULL column. Without
		// the check, an absent employee would come back as an Employee with id 0.
		po.setResponsibleEmployee(rs.wasNull() ? null : new Employee(responsibleEmployeeID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, SalesArea po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		if (po.getResponsibleEmployee() == null) {
			// A missing employee is written as NULL, so reading the row back gives null again
			// rather than an id of 0.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getResponsibleEmployee().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<SalesArea> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// The 0=0 condition lets the optional criteria always be appended with "and". Without
		// criteria, every row comes back in id order.
		return rows("select " + COLUMNS + " from SALESAREA T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.SALESAREA_ID", sc, rs -> {
			SalesArea po = new SalesArea();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<SalesArea> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from SALESAREA T where " + where + " order by T.SALESAREA_ID", rs -> {
			SalesArea po = new SalesArea();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The sales area of the customer; null when it has none. */
	public SalesArea getSalesAreaCodeForCustomer(long customerID) throws ServerArchipelException {
		// The subquery yields the customer's SALESAREA_ID. When that is NULL or the customer does
		// not exist, no row matches, the list is empty and null is returned.
		ArrayList<SalesArea> al = select("T.SALESAREA_ID = (select C.SALESAREA_ID from CUSTOMER C where C.CUSTOMER_ID = ?)", customerID);
		return al.isEmpty() ? null : al.get(0);
	}
}
