/*
 * Maps COSTCENTER rows to CostCenter objects and back. References to a benchmark category, a
 * customer and an invoice address are stored as ids and read back as objects holding only their
 * id, or null when the column is NULL. readDataIntoObject and bindFields must follow the column
 * order in COLUMNS, CREATE and STORE. getCollection, select and the history and per-customer
 * queries all read rows through readDataIntoObject.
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

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.Customer;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for COSTCENTER rows (cost center): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCostCenter extends PersistenceDelegate<CostCenter> implements IPDCostCenter {

	/**
	 * Twelve columns; readDataIntoObject reads them in this order and bindFields binds all but the
	 * id in the same order.
	 */
	private static final String COLUMNS = "T.COSTCENTER_ID, T.BENCHMARKCATEGORY_ID, T.BUDGETRELEVANT, T.CODE, T.CUSTOMER_ID, T.DESCRIPTION, T.EXPORTEDI, T.INVOICEADDRESS_ID, T.PONUMBER, T.TRANSFERID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCostCenter() {
		ID_TABLE = "COSTCENTER";
		CREATE = "insert into COSTCENTER (COSTCENTER_ID, BENCHMARKCATEGORY_ID, BUDGETRELEVANT, CODE, CUSTOMER_ID, DESCRIPTION, EXPORTEDI, INVOICEADDRESS_ID, PONUMBER, TRANSFERID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update COSTCENTER set BENCHMARKCATEGORY_ID = ?, BUDGETRELEVANT = ?, CODE = ?, CUSTOMER_ID = ?, DESCRIPTION = ?, EXPORTEDI = ?, INVOICEADDRESS_ID = ?, PONUMBER = ?, TRANSFERID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTCENTER_ID = ?";
		REMOVE = "delete from COSTCENTER where COSTCENTER_ID = ?";
		LOAD = "select " + COLUMNS + " from COSTCENTER T where T.COSTCENTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTCENTER where COSTCENTER_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CostCenter po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// Each reference id is checked with wasNull right after getLong, since getLong returns 0
		// for NULL; without the check a NULL would become a reference to id 0.
		long benchmarkCategoryID = rs.getLong(i++);
		po.setBenchmarkCategory(rs.wasNull() ? null : new BenchmarkCategory(benchmarkCategoryID));
		po.setBudgetRelevant(rs.getInt(i++) == 1);
		po.setCode(rs.getString(i++));
		long customerID = rs.getLong(i++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setDescription(rs.getString(i++));
		po.setExportEdi(rs.getInt(i++));
		long invoiceAddressID = rs.getLong(i++);
		po.setInvoiceAddress(rs.wasNull() ? null : new Address(invoiceAddressID));
		po.setPONumber(rs.getString(i++));
		// No NULL check here, so a NULL transfer id reads as 0.
		po.setTransferId(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CostCenter po, long sysUserID, int i) throws SQLException {
		if (po.getBenchmarkCategory() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBenchmarkCategory().getID());
		}
		stmt.setInt(i++, po.getBudgetRelevant() ? 1 : 0);
		stmt.setString(i++, po.getCode());
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		stmt.setString(i++, po.getDescription());
		stmt.setInt(i++, po.getExportEdi());
		if (po.getInvoiceAddress() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getInvoiceAddress().getID());
		}
		stmt.setString(i++, po.getPONumber());
		stmt.setLong(i++, po.getTransferId());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CostCenter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria means no filter; "0=0" lets an optional condition be appended with " and
		// ".
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from COSTCENTER T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.COSTCENTER_ID", sc, rs -> {
			CostCenter po = new CostCenter();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CostCenter> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from COSTCENTER T where " + where + " order by T.COSTCENTER_ID", rs -> {
			CostCenter po = new CostCenter();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
	/**
	 * The cost centres that the distribution point (by its link id) was assigned to over time, newest
	 * first; customerID limits them to that customer (-1 = any).
	 */
	public ArrayList getHistoryCostCenter(long distributionPointLinkID, long customerID) throws ServerArchipelException {
		// Cost centres come from COSTCENTERHISTORY entries for the link id. customerID is bound
		// twice: a negative value turns the customer filter off, and any other value, 0 included,
		// must match CUSTOMER_ID.
		return select("T.COSTCENTER_ID in (select H.COSTCENTER_ID from COSTCENTERHISTORY H where H.DISTRIBUTIONPOINT_LINK_ID = ?)"
				+ " and (? < 0 or T.CUSTOMER_ID = ?)", distributionPointLinkID, customerID, customerID);
	}

	/** The cost centres of the customer, for the invoice generation. */
	public ArrayList getInfoCollection(long customerID) throws ServerArchipelException {
		return select("T.CUSTOMER_ID = ?", customerID);
	}
}
