/*
 * Maps ContractsPerCustomer objects to CONTRACTSPERCUSTOMER rows and finds a customer's contract
 * for a given date. The constructor builds every statement from TABLE_FIELDS or in its order.
 * bindFields writes the ten columns after the id and readDataIntoObject reads all eleven, so both
 * must change together with TABLE_FIELDS. getCollection turns selection criteria into a where
 * clause, and getDBColumnByProperty maps the property names a caller may filter on to qualified
 * columns. getActiveContract finds one id with a date query and then loads the full row with load;
 * getYoungestAndActiveContract runs the same lookup for the current moment.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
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
		ID_TABLE = "CONTRACTSPERCUSTOMER";
		// Inserts all eleven columns, id first, with one placeholder per column.
		CREATE = "insert into CONTRACTSPERCUSTOMER (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		// The ten set columns follow bindFields order, and the id is the eleventh placeholder.
		STORE = "update CONTRACTSPERCUSTOMER set CUSTOMER_ID = ?, CODE = ?, CONTACTPERSON_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, NEXTANNIVERSARYDATE = ?, PURCHASEORDER = ?, SIGNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTSPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractsPerCustomer o, long sysUserID, int col) throws SQLException {
		// A missing customer is written as SQL NULL; readDataIntoObject turns a NULL, which is
		// read as 0, or any non-positive id back into null.
		if (o.getCustomer() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getCustomer().getID()); }
		stmt.setString(col++, o.getCode());
		// The contact person takes the same NULL round trip as the customer.
		if (o.getContactPerson() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContactPerson().getID()); }
		stmt.setDate(col++, o.getDateActive());
		stmt.setDate(col++, o.getDateInactive());
		stmt.setDate(col++, o.getNextAnniversaryDate());
		stmt.setString(col++, o.getPurchaseOrder());
		stmt.setDate(col++, o.getSignDate());
		stmt.setLong(col++, sysUserID);
		// The change time comes from the server clock; together with the user id it forms the
		// update info that LOCK_AND_GET_UPD_INFO reads.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Ten values are bound, so starting at 1 this returns 11, which is STORE's id placeholder.
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractsPerCustomer o, int col) throws SQLException {
		// Reads all eleven TABLE_FIELDS columns from col on, the id included, so starting at
		// column 1 it returns 12.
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
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these eight properties can be used as criteria; id, user and timestamp reach the
		// default and throw, and a null property throws NullPointerException from the switch.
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
		// A null where part means no filter, so all rows are returned.
		String where = getSQLWhere(sc);
		// Rows are always sorted by customer id, whatever the criteria.
		return rows("select " + TABLE_FIELDS + " from CONTRACTSPERCUSTOMER " + (where != null ? "where " + where : "") + " order by CONTRACTSPERCUSTOMER.CUSTOMER_ID", sc, rs -> {
			ContractsPerCustomer o = new ContractsPerCustomer();
			// Reads from column 1, matching the select list of TABLE_FIELDS.
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/**
	 * The customer's contract active on the date: the one with the latest DATEACTIVE on or before it,
	 * when its DATEINACTIVE (if any) is not before the date; null when none.
	 */
	@Override
	public ContractsPerCustomer getActiveContract(long customerID, Date date) throws ServerArchipelException {
		// The date is bound twice: once to find the latest start on or before it, and once to test
		// the end. Only the contract with the latest start is a candidate. Example: A starts on
		// day 1 with no end and B starts on day 10 and ends on day 15. On day 20, B is the latest
		// start, its end is before the date, so no contract is returned and A is not tried.
		// Math.max turns any negative answer into 0.
		long id = Math.max(0, id("select CPC.CONTRACTSPERCUSTOMER_ID from CONTRACTSPERCUSTOMER CPC where CPC.CUSTOMER_ID = ? "
				+ "and CPC.DATEACTIVE = (select max(Y.DATEACTIVE) from CONTRACTSPERCUSTOMER Y where Y.CUSTOMER_ID = CPC.CUSTOMER_ID and Y.DATEACTIVE <= ?) "
				+ "and (CPC.DATEINACTIVE is null or CPC.DATEINACTIVE >= ?)", customerID, date, date));
		// Zero means no contract matched.
		if (id <= 0) {
			return null;
		}
		ContractsPerCustomer cpc = new ContractsPerCustomer(id);
		// A second round trip loads the full row for the id that was found.
		load(cpc);
		return cpc;
	}

	/** The customer's contract active today (the youngest one that has started); null when none. */
	@Override
	public ContractsPerCustomer getYoungestAndActiveContract(long customerID) throws ServerArchipelException {
		// Uses the current moment of the server clock as the date.
		return getActiveContract(customerID, new Date(System.currentTimeMillis()));
	}

}
