/*
 * Maps ContractCustomer objects to CONTRACTCUSTOMER rows, each linking a customer to a contract
 * with a purchase order and the link's own dates. The inherited load and store paths use the
 * constructor's statements together with bindFields and readDataIntoObject. loadDetails then
 * copies the contract's code and period onto the object, keeping them separate from the link's
 * dates. Two further methods find the link valid for a customer on a date and write only a new end
 * date, failing when no row is updated.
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
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Customer;
import obvatia.bl.contract.Contract;
import java.sql.Date;
import obvatia.bl.contract.ContractCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractCustomer (table CONTRACTCUSTOMER: a customer joined to a contract from STARTDATE to ENDDATE, CUSTOMER_LINK_ID naming the customer). The contract's own code and period are read from CONTRACT as details.
 */
@Repository
@Scope("prototype")
public class PDContractCustomer extends PersistenceDelegate<ContractCustomer> implements IPDContractCustomer {

	/**
	 * STARTDATE and ENDDATE are the link's dates (startDateCustomerContract and
	 * endDateCustomerContract), not the contract's startDate and endDate, which loadDetails fills
	 * from CONTRACT.
	 */
	private static final String TABLE_FIELDS = "CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, PURCHASEORDER, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDContractCustomer() {
		ID_TABLE = "CONTRACTCUSTOMER";
		CREATE = "insert into CONTRACTCUSTOMER (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update CONTRACTCUSTOMER set CONTRACT_ID = ?, CUSTOMER_LINK_ID = ?, PURCHASEORDER = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTCUSTOMER_ID = ?";
		REMOVE = "delete from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractCustomer o, long sysUserID, int col) throws SQLException {
		// A missing contract or customer is written as SQL NULL, and readDataIntoObject maps the 0
		// that getLong returns for NULL back to null.
		if (o.getContract() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContract().getID()); }
		if (o.getCustomer() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getCustomer().getID()); }
		stmt.setString(col++, o.getPurchaseOrder());
		stmt.setDate(col++, o.getStartDateCustomerContract());
		stmt.setDate(col++, o.getEndDateCustomerContract());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Reads the eight columns from col onward; for example, col 1 returns 9.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractCustomer o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); o.setContract(id > 0 ? new Contract(id) : null); }
		{ long id = rs.getLong(col++); o.setCustomer(id > 0 ? new Customer(id) : null); }
		o.setPurchaseOrder(rs.getString(col++));
		o.setStartDateCustomerContract(rs.getDate(col++));
		o.setEndDateCustomerContract(rs.getDate(col++));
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
		// An unknown property name throws IllegalArgumentException, and a null name throws
		// NullPointerException.
		switch (property) {
		case "contract":
			return "CONTRACTCUSTOMER.CONTRACT_ID";
		case "customer":
			return "CONTRACTCUSTOMER.CUSTOMER_LINK_ID";
		case "purchaseOrder":
			return "CONTRACTCUSTOMER.PURCHASEORDER";
		case "startDateCustomerContract":
			return "CONTRACTCUSTOMER.STARTDATE";
		case "endDateCustomerContract":
			return "CONTRACTCUSTOMER.ENDDATE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ContractCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where clause returns all links, ordered by contract id.
		return rows("select " + TABLE_FIELDS + " from CONTRACTCUSTOMER " + (where != null ? "where " + where : "") + " order by CONTRACTCUSTOMER.CONTRACT_ID", sc, rs -> {
			ContractCustomer o = new ContractCustomer();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/** The contract's id, code and period (CONTRACT). */
	@Override
	public void loadDetails(ContractCustomer cc) throws ServerArchipelException {
		// Without a contract nothing is loaded, and the code and contract dates keep their current
		// values.
		if (cc.getContract() == null) {
			return;
		}
		// A fresh Contract is loaded by id and replaces the reference cc held, so fields set on
		// the earlier object are not kept.
		Contract contract = new Contract(cc.getContract().getID());
		genericLoadInfo(contract);
		cc.setContract(contract);
		cc.setContractID(contract.getID());
		// These are the contract's own code and period, distinct from the link dates that
		// bindFields writes.
		cc.setCode(contract.getCode());
		cc.setStartDate(contract.getStartDate());
		cc.setEndDate(contract.getEndDate());
	}

	/** The customer's contract link valid on the date (the latest started), with its contract; null when none. */
	@Override
	public ContractCustomer getActiveContractCustomer(long customerID, Date date) throws ServerArchipelException {
		// Among the links valid on the date, the one with the highest CONTRACTCUSTOMER_ID wins,
		// whatever its start date. A null start or end counts as open, the start is inclusive and
		// the end exclusive; for example, valid links 40 and 52 give 52. Math.max maps any
		// negative result to 0, so the check below returns null.
		long id = Math.max(0, id("select max(CONTRACTCUSTOMER_ID) from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? "
				+ "and (STARTDATE is null or STARTDATE <= ?) and (ENDDATE is null or ENDDATE > ?)", customerID, date, date));
		if (id <= 0) {
			return null;
		}
		ContractCustomer cc = new ContractCustomer(id);
		load(cc);
		return cc;
	}

	/** Sets only the end date of the customer's link to the contract (endDateCustomerContract). */
	@Override
	public void updateEndDateOnCustContract(ContractCustomer cc) throws ServerArchipelException {
		// Only ENDDATE and the audit columns are written, so other changes on cc are not saved,
		// and cc keeps its previous TIMESTAMP value.
		int rows = execute("update CONTRACTCUSTOMER set ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTCUSTOMER_ID = ?",
				cc.getEndDateCustomerContract(), getSysUserID(), new Timestamp(System.currentTimeMillis()), cc.getID());
		// When no row is updated, as for an id that does not exist, this raises
		// NoDataFoundException with code NO_DATA_FOUND.
		if (rows == 0) {
			throw new obvatia.exceptions.NoDataFoundException("" + ExceptionHandlerServer.NO_DATA_FOUND, "No contract customer " + cc.getID());
		}
	}

}
