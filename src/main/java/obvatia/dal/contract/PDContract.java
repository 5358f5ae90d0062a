/*
 * Maps Contract objects to CONTRACT rows for PersistenceDelegate. The constructor fills the
 * inherited statement strings, and bindFields and readDataIntoObject copy values between the
 * object and a statement or a result set. getDBColumnByProperty turns property names into columns
 * for the criteria that getCollection applies. Two further methods find a customer's contract on a
 * date through CONTRACTCUSTOMER and move the scheduled end dates of a master agreement's contracts
 * in a single update.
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
import obvatia.bl.customer.MasterAgreement;
import java.sql.Date;
import obvatia.bl.contract.Contract;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of Contract (table CONTRACT). All statements keep the column order of TABLE_FIELDS; customers join a contract through CONTRACTCUSTOMER (CUSTOMER_LINK_ID).
 */
@Repository
@Scope("prototype")
public class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

	private static final String TABLE_FIELDS = "CONTRACT_ID, CODE, MASTERAGREEMENT_ID, STARTDATE, ENDDATE, SCHEDULEDENDDATE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * bindFields writes seven values, which line up with CREATE after its leading id placeholder
	 * and with STORE before its trailing CONTRACT_ID. Adding a column means changing TABLE_FIELDS,
	 * both statements, the getParams count, bindFields and readDataIntoObject together.
	 */
	@Autowired
	public PDContract() {
		ID_TABLE = "CONTRACT";
		CREATE = "insert into CONTRACT (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update CONTRACT set CODE = ?, MASTERAGREEMENT_ID = ?, STARTDATE = ?, ENDDATE = ?, SCHEDULEDENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?";
		REMOVE = "delete from CONTRACT where CONTRACT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACT where CONTRACT_ID = ?";
		// The for update clause locks the row until the transaction ends; its user and timestamp
		// change on every write, because bindFields stamps a new time each time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACT where CONTRACT_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Contract o, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, o.getCode());
		// A missing master agreement is stored as SQL NULL; JDBC getLong reads NULL back as 0,
		// which readDataIntoObject turns into null again.
		if (o.getMasterAgreement() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getMasterAgreement().getID()); }
		stmt.setDate(col++, o.getStartDate());
		stmt.setDate(col++, o.getEndDate());
		stmt.setDate(col++, o.getScheduledEndDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Reads the eight columns from col onward and returns the next free index; for example, col 1
	 * returns 9.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Contract o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setCode(rs.getString(col++));
		{ long id = rs.getLong(col++); o.setMasterAgreement(id > 0 ? new MasterAgreement(id) : null); }
		o.setStartDate(rs.getDate(col++));
		o.setEndDate(rs.getDate(col++));
		o.setScheduledEndDate(rs.getDate(col++));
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
		// Only the five data properties are mapped, so id, user and timestamp throw. A null
		// property throws NullPointerException from the String switch.
		switch (property) {
		case "code":
			return "CONTRACT.CODE";
		case "masterAgreement":
			return "CONTRACT.MASTERAGREEMENT_ID";
		case "startDate":
			return "CONTRACT.STARTDATE";
		case "endDate":
			return "CONTRACT.ENDDATE";
		case "scheduledEndDate":
			return "CONTRACT.SCHEDULEDENDDATE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<Contract> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null where clause selects every contract; rows come ordered by code, and each is read
		// from column 1 into a new Contract.
		return rows("select " + TABLE_FIELDS + " from CONTRACT " + (where != null ? "where " + where : "") + " order by CONTRACT.CODE", sc, rs -> {
			Contract o = new Contract();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/** The contracts of a master agreement (the criteria name it), as for getCollection. */
	@Override
	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** Id and code of the contract the customer is joined to on the date; null when none. */
	@Override
	public DTOCode getContractByCustomerAndDate(long customerID, Date date) throws ServerArchipelException {
		// Picks the highest contract id among the customer's links valid on the date. A null start
		// or end counts as open, the start is inclusive and the end exclusive, so a link ending on
		// the date itself is skipped. Math.max turns any negative result into 0 for the check
		// below.
		long id = Math.max(0, id("select max(CC.CONTRACT_ID) from CONTRACTCUSTOMER CC where CC.CUSTOMER_LINK_ID = ? "
				+ "and (CC.STARTDATE is null or CC.STARTDATE <= ?) and (CC.ENDDATE is null or CC.ENDDATE > ?)", customerID, date, date));
		if (id <= 0) {
			return null;
		}
		// A second query fetches the code; the third DTOCode field is left null.
		return new DTOCode(id, firstRow("select CODE from CONTRACT where CONTRACT_ID = ?", rs -> rs.getString(1), id), null);
	}

	/** Moves the scheduled end date of the master agreement's contracts that still had the old one. */
	@Override
	public void updateContractsWithNewScheduledEndDate(long masterAgreementID, Date oldScheduledEndDate, Date newScheduledEndDate) throws ServerArchipelException {
		// SQL = never matches NULL, so the extra "? is null" term, bound to the old date again,
		// lets an old date of null select the rows with no scheduled end. For example, with an old
		// value of null, those rows get the new date and rows that have a date keep it.
		execute("update CONTRACT set SCHEDULEDENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MASTERAGREEMENT_ID = ? "
				+ "and (SCHEDULEDENDDATE = ? or (SCHEDULEDENDDATE is null and ? is null))", newScheduledEndDate, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), masterAgreementID, oldScheduledEndDate, oldScheduledEndDate);
	}

}
