package obvatia.dal.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import java.sql.Date;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractsPerCustomer (table CONTRACTSPERCUSTOMER: the customer's own contract periods, from DATEACTIVE to DATEINACTIVE). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDContractsPerCustomer extends PersistenceDelegate<ContractsPerCustomer> implements IPDContractsPerCustomer {

	private static final String TABLE_FIELDS = "CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, CODE, CONTACTPERSON_ID, DATEACTIVE, DATEINACTIVE, NEXTANNIVERSARYDATE, PURCHASEORDER, SIGNDATE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDContractsPerCustomer() {
		CREATE = "insert into CONTRACTSPERCUSTOMER (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update CONTRACTSPERCUSTOMER set CUSTOMER_ID = ?, CODE = ?, CONTACTPERSON_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, NEXTANNIVERSARYDATE = ?, PURCHASEORDER = ?, SIGNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTSPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ? for update";
	}

	private static int bindValues(PreparedStatement stmt, ContractsPerCustomer o, long sysUserID, int col) throws SQLException {
		if (o.getCustomer() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getCustomer().getID()); }
		stmt.setString(col++, o.getCode());
		if (o.getContactPerson() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContactPerson().getID()); }
		stmt.setDate(col++, o.getDateActive());
		stmt.setDate(col++, o.getDateInactive());
		stmt.setDate(col++, o.getNextAnniversaryDate());
		stmt.setString(col++, o.getPurchaseOrder());
		stmt.setDate(col++, o.getSignDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	private static int read(ResultSet rs, ContractsPerCustomer o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); o.setCustomer(id > 0 ? new Customer(id) : null); }
		o.setCode(rs.getString(col++));
		{ long id = rs.getLong(col++); o.setContactPerson(id > 0 ? new ContactPerson(id) : null); }
		o.setDateActive(rs.getDate(col++));
		o.setDateInactive(rs.getDate(col++));
		o.setNextAnniversaryDate(rs.getDate(col++));
		o.setPurchaseOrder(rs.getString(col++));
		o.setSignDate(rs.getDate(col++));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public long create(PreparedStatement stmt, ContractsPerCustomer o, long sysUserID) throws Exception {
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "CONTRACTSPERCUSTOMER");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, o, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractsPerCustomer o, long sysUserID) throws Exception {
		int col = bindValues(stmt, o, sysUserID, 1);
		stmt.setLong(col, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractsPerCustomer o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractsPerCustomer o, int startIndex) throws SQLException {
		return read(rs, o, startIndex);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "customer":
			return "CONTRACTSPERCUSTOMER.CUSTOMER_ID";
		case "code":
			return "CONTRACTSPERCUSTOMER.CODE";
		case "contactPerson":
			return "CONTRACTSPERCUSTOMER.CONTACTPERSON_ID";
		case "dateActive":
			return "CONTRACTSPERCUSTOMER.DATEACTIVE";
		case "dateInactive":
			return "CONTRACTSPERCUSTOMER.DATEINACTIVE";
		case "nextAnniversaryDate":
			return "CONTRACTSPERCUSTOMER.NEXTANNIVERSARYDATE";
		case "purchaseOrder":
			return "CONTRACTSPERCUSTOMER.PURCHASEORDER";
		case "signDate":
			return "CONTRACTSPERCUSTOMER.SIGNDATE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ContractsPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractsPerCustomer> al = new ArrayList<ContractsPerCustomer>();
		try {
			String sql = "select " + TABLE_FIELDS + " from CONTRACTSPERCUSTOMER ";
			String where = sc == null ? null : getSQLWhere(sc);
			if (where != null) {
				sql += "where " + where;
			}
			stmt = con.prepareStatement(sql + " order by CONTRACTSPERCUSTOMER.CUSTOMER_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractsPerCustomer o = new ContractsPerCustomer();
				read(rs, o, 1);
				al.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The customer's contract active on the date: the one with the latest DATEACTIVE on or before it,
	 * when its DATEINACTIVE (if any) is not before the date; null when none.
	 */
	@Override
	public ContractsPerCustomer getActiveContract(long customerID, Date date) throws ServerArchipelException {
		long id = Math.max(0, id("select CPC.CONTRACTSPERCUSTOMER_ID from CONTRACTSPERCUSTOMER CPC where CPC.CUSTOMER_ID = ? "
				+ "and CPC.DATEACTIVE = (select max(Y.DATEACTIVE) from CONTRACTSPERCUSTOMER Y where Y.CUSTOMER_ID = CPC.CUSTOMER_ID and Y.DATEACTIVE <= ?) "
				+ "and (CPC.DATEINACTIVE is null or CPC.DATEINACTIVE >= ?)", customerID, date, date));
		if (id <= 0) {
			return null;
		}
		ContractsPerCustomer cpc = new ContractsPerCustomer(id);
		load(cpc);
		return cpc;
	}

	/** The customer's contract active today (the youngest one that has started); null when none. */
	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerID) throws ServerArchipelException {
		return getActiveContract(customerID, new Date(System.currentTimeMillis()));
	}

}
