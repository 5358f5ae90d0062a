/*
 * Maps CUSTOMERBUDGETPROTECTION rows to CustomerBudgetProtection objects and back, and looks them
 * up by customer, by department or by id. Reading and binding follow COLUMNS and the insert and
 * update lists column by column. create keeps an id already set on the object, or draws a new one,
 * and sets it on the object before binding. bindFields uses that id for CUSTOMER_ID when no
 * customer is set, so such a protection is stored with its own id as its customer id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.Customer;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.CustomerBudgetProtection;

/**
 * Persistence delegate for CUSTOMERBUDGETPROTECTION rows (customer budget protection): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerBudgetProtection extends PersistenceDelegate<CustomerBudgetProtection> implements IPDCustomerBudgetProtection {

	private static final String COLUMNS = "T.CUSTOMERBUDGETPROTECTION_ID, T.GARMENTEMBLEM, T.GARMENTLOSS, T.GARMENTLOSSPERCENTAGE, T.GARMENTMAINTENANCE, T.GARMENTREPAIR, T.GARMENTSETUP, T.MBYOPERCENTAGE, T.MATERIALLOSSPERCENTAGE, T.MATERIALMAINTENANCEPERCENTAGE, T.CUSTOMER_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerBudgetProtection() {
		ID_TABLE = "CUSTOMERBUDGETPROTECTION";
		// 13 placeholders: the id plus the 12 columns bound by bindFields.
		CREATE = "insert into CUSTOMERBUDGETPROTECTION (CUSTOMERBUDGETPROTECTION_ID, GARMENTEMBLEM, GARMENTLOSS, GARMENTLOSSPERCENTAGE, GARMENTMAINTENANCE, GARMENTREPAIR, GARMENTSETUP, MBYOPERCENTAGE, MATERIALLOSSPERCENTAGE, MATERIALMAINTENANCEPERCENTAGE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		STORE = "update CUSTOMERBUDGETPROTECTION set GARMENTEMBLEM = ?, GARMENTLOSS = ?, GARMENTLOSSPERCENTAGE = ?, GARMENTMAINTENANCE = ?, GARMENTREPAIR = ?, GARMENTSETUP = ?, MBYOPERCENTAGE = ?, MATERIALLOSSPERCENTAGE = ?, MATERIALMAINTENANCEPERCENTAGE = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBUDGETPROTECTION_ID = ?";
		REMOVE = "delete from CUSTOMERBUDGETPROTECTION where CUSTOMERBUDGETPROTECTION_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERBUDGETPROTECTION T where T.CUSTOMERBUDGETPROTECTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETPROTECTION where CUSTOMERBUDGETPROTECTION_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerBudgetProtection po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// Each flag reads as true only for 1; NULL and any other value read as false.
		po.setGarmentEmblem(rs.getInt(i++) == 1);
		po.setGarmentLoss(rs.getInt(i++) == 1);
		// Percentages have no NULL check, so a NULL reads as 0.
		po.setGarmentLossPercentage(rs.getDouble(i++));
		po.setGarmentMaintenance(rs.getInt(i++) == 1);
		po.setGarmentRepair(rs.getInt(i++) == 1);
		po.setGarmentSetup(rs.getInt(i++) == 1);
		po.setMBYOPercentage(rs.getDouble(i++));
		po.setMaterialLossPercentage(rs.getDouble(i++));
		po.setMaterialMaintenancePercentage(rs.getDouble(i++));
		// The wasNull check separates a NULL CUSTOMER_ID from id 0.
		long customerID = rs.getLong(i++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerBudgetProtection po, long sysUserID, int i) throws SQLException {
		// Flags are written as 1 or 0, matching the == 1 test on read.
		stmt.setInt(i++, po.isGarmentEmblem() ? 1 : 0);
		stmt.setInt(i++, po.isGarmentLoss() ? 1 : 0);
		stmt.setDouble(i++, po.getGarmentLossPercentage());
		stmt.setInt(i++, po.isGarmentMaintenance() ? 1 : 0);
		stmt.setInt(i++, po.isGarmentRepair() ? 1 : 0);
		stmt.setInt(i++, po.isGarmentSetup() ? 1 : 0);
		stmt.setDouble(i++, po.getMBYOPercentage());
		stmt.setDouble(i++, po.getMaterialLossPercentage());
		stmt.setDouble(i++, po.getMaterialMaintenancePercentage());
		// Without a customer, the protection's own id is written as CUSTOMER_ID; create sets that
		// id on po before binding, so on insert it is the new row's id.
		stmt.setLong(i++, po.getCustomer() != null ? po.getCustomer().getID() : po.getID());
		// The audit columns come from sysUserID and the clock, not from po.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Binds the id at parameter 1 and the 12 fields from parameter 2, matching CREATE, runs the
	 * insert itself and returns the id.
	 */
	@Override
	public long create(PreparedStatement stmt, CustomerBudgetProtection po, long sysUserID) throws Exception {
		// a customer's protection has the customer's id (BudgetProtectionHelper.enforceCustomerBudgetProtection)
		long id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETPROTECTION");
		// setID must run before bindFields, which reads po.getID() for CUSTOMER_ID when no
		// customer is set.
		po.setID(id);
		stmt.setLong(1, id);
		bindFields(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public ArrayList<CustomerBudgetProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null sc selects every row, in id order.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMERBUDGETPROTECTION T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CUSTOMERBUDGETPROTECTION_ID", sc, rs -> {
			CustomerBudgetProtection po = new CustomerBudgetProtection();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerBudgetProtection> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from CUSTOMERBUDGETPROTECTION T where " + where + " order by T.CUSTOMERBUDGETPROTECTION_ID", rs -> {
			CustomerBudgetProtection po = new CustomerBudgetProtection();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** True when the customer has a budget protection. */
	public boolean existsCustomerBudgetProtection(long customerID) throws ServerArchipelException {
		// Loads all the matching rows only to test that at least one exists.
		return !select("T.CUSTOMER_ID = ?", customerID).isEmpty();
	}

	/** The budget protection of the customer of the department; null when none. */
	public CustomerBudgetProtection getCustomerBGProtectionForDepartment(long departmentID) throws ServerArchipelException {
		// The subquery is used as a single value: a department id with no DEPARTMENT row makes the
		// comparison null and the result null, and more than one row makes the statement fail. If
		// the customer has several protections, the one with the lowest id wins.
		ArrayList<CustomerBudgetProtection> al = select("T.CUSTOMER_ID = (select D.CUSTOMER_ID from DEPARTMENT D where D.DEPARTMENT_ID = ?)", departmentID);
		return al.isEmpty() ? null : al.get(0);
	}

	/** The budget protection row with the id; null when none. */
	public CustomerBudgetProtection getCustomerBudgetProtection(long id) throws ServerArchipelException {
		ArrayList<CustomerBudgetProtection> al = select("T.CUSTOMERBUDGETPROTECTION_ID = ?", id);
		return al.isEmpty() ? null : al.get(0);
	}
}
