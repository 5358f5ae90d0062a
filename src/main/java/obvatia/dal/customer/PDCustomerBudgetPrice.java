/*
 * Maps CUSTOMERBUDGETPRICE rows to CustomerBudgetPrice objects and back, with readDataIntoObject
 * following COLUMNS and bindFields following the insert and update column lists. getActualPrice
 * builds on select to pick, for one budget definition, the price row whose start date is the
 * latest one not after a given date.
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

import obvatia.bl.customer.CustomerBudgetPrice;
import obvatia.bl.customer.GeneralPriceList;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import obvatia.bl.customer.CustomerBudgetPrice;

/**
 * Persistence delegate for CUSTOMERBUDGETPRICE rows (customer budget price): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerBudgetPrice extends PersistenceDelegate<CustomerBudgetPrice> implements IPDCustomerBudgetPrice {

	private static final String COLUMNS = "T.CUSTOMERBUDGETPRICE_ID, T.CREATIONTIMESTAMP, T.CREATIONUSERID, T.GENERALPRICELIST_ID, T.PRICE, T.PRIORITY, T.RATIFICATIONSTARTDATE, T.RATIFICATIONTIMESTAMP, T.RATIFICATIONUSERID, T.STARTDATE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerBudgetPrice() {
		ID_TABLE = "CUSTOMERBUDGETPRICE";
		// 12 placeholders: the id plus the 11 columns that bindFields binds.
		CREATE = "insert into CUSTOMERBUDGETPRICE (CUSTOMERBUDGETPRICE_ID, CREATIONTIMESTAMP, CREATIONUSERID, GENERALPRICELIST_ID, PRICE, PRIORITY, RATIFICATIONSTARTDATE, RATIFICATIONTIMESTAMP, RATIFICATIONUSERID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update CUSTOMERBUDGETPRICE set CREATIONTIMESTAMP = ?, CREATIONUSERID = ?, GENERALPRICELIST_ID = ?, PRICE = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONTIMESTAMP = ?, RATIFICATIONUSERID = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBUDGETPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERBUDGETPRICE where CUSTOMERBUDGETPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERBUDGETPRICE T where T.CUSTOMERBUDGETPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETPRICE where CUSTOMERBUDGETPRICE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerBudgetPrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCreationTimestamp(rs.getTimestamp(i++));
		po.setCreationUserID(rs.getLong(i++));
		long generalPriceListID = rs.getLong(i++);
		// The wasNull check right after getLong separates a NULL price list from id 0; only a
		// non-null id yields a GeneralPriceList carrying that id.
		po.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		po.setPrice(rs.getDouble(i++));
		po.setPriority(rs.getInt(i++));
		po.setRatificationStartDate(rs.getDate(i++));
		po.setRatificationTimestamp(rs.getTimestamp(i++));
		po.setRatificationUserID(rs.getLong(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * SYSTEMUSER_ID and TIMESTAMP come from sysUserID and the current clock rather than from po.
	 * The return value is the next index: 12 when i starts at 1, which is the id placeholder of
	 * STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, CustomerBudgetPrice po, long sysUserID, int i) throws SQLException {
		stmt.setTimestamp(i++, po.getCreationTimestamp());
		stmt.setLong(i++, po.getCreationUserID());
		// A missing price list is written as SQL NULL typed NUMERIC, so it reads back as null and
		// not as a list with id 0.
		if (po.getGeneralPriceList() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getGeneralPriceList().getID());
		}
		stmt.setDouble(i++, po.getPrice());
		stmt.setInt(i++, po.getPriority());
		stmt.setDate(i++, po.getRatificationStartDate());
		stmt.setTimestamp(i++, po.getRatificationTimestamp());
		stmt.setLong(i++, po.getRatificationUserID());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerBudgetPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null sc selects every row; 0=0 lets the optional condition be joined with and.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMERBUDGETPRICE T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CUSTOMERBUDGETPRICE_ID", sc, rs -> {
			CustomerBudgetPrice po = new CustomerBudgetPrice();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerBudgetPrice> select(String where, Object... params) throws ServerArchipelException {
		// Same mapping as getCollection, but this call passes no criteria and binds params into
		// the condition's placeholders in order.
		return rows("select " + COLUMNS + " from CUSTOMERBUDGETPRICE T where " + where + " order by T.CUSTOMERBUDGETPRICE_ID", rs -> {
			CustomerBudgetPrice po = new CustomerBudgetPrice();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The budget price of the budget definition in force on the date: the latest start on or before it. */
	public CustomerBudgetPrice getActualPrice(long customerBudgetDefinitionID, Date date) throws ServerArchipelException {
		// The not exists clause drops any row that has a later start still on or before the date.
		// Example: starts on days 10, 40 and 90 with date day 60; rows 10 and 40 qualify, row 10
		// is dropped because 40 lies between, so the day-40 row is returned. A null date matches
		// nothing and gives null.
		ArrayList<CustomerBudgetPrice> al = select("T.CUSTOMERBUDGETDEFINITION_ID = ? and T.STARTDATE <= ? and not exists (select 1 from CUSTOMERBUDGETPRICE T2"
				+ " where T2.CUSTOMERBUDGETDEFINITION_ID = T.CUSTOMERBUDGETDEFINITION_ID and T2.STARTDATE > T.STARTDATE and T2.STARTDATE <= ?)",
				customerBudgetDefinitionID, date, date);
		// Rows that share the winning start date all survive the filter; get(0) then takes the one
		// with the lowest id, because select orders by id.
		return al.isEmpty() ? null : al.get(0);
	}
}
