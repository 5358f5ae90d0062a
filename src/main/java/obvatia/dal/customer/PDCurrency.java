/*
 * Maps CURRENCY rows to Currency objects and back: code, decimals, description, exchange rate and
 * invoice-amount decimals, plus the audit columns. readDataIntoObject reads them in COLUMNS order
 * and bindFields writes them in the order of CREATE and STORE. getCollection and select query the
 * table through the same column list; getPlantCurrencyByBU uses select to find a business unit's
 * currency through its plant and country.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Currency;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Currency;

/**
 * Persistence delegate for CURRENCY rows (currency): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCurrency extends PersistenceDelegate<Currency> implements IPDCurrency {

	/**
	 * Order must match readDataIntoObject and, after the id, bindFields.
	 */
	private static final String COLUMNS = "T.CURRENCY_ID, T.CODE, T.DECIMALS, T.DESCRIPTION, T.EXCHANGERATE, T.INVOICEAMOUNTDECIMALS, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCurrency() {
		ID_TABLE = "CURRENCY";
		CREATE = "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, DESCRIPTION, EXCHANGERATE, INVOICEAMOUNTDECIMALS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CURRENCY set CODE = ?, DECIMALS = ?, DESCRIPTION = ?, EXCHANGERATE = ?, INVOICEAMOUNTDECIMALS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CURRENCY_ID = ?";
		REMOVE = "delete from CURRENCY where CURRENCY_ID = ?";
		LOAD = "select " + COLUMNS + " from CURRENCY T where T.CURRENCY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CURRENCY where CURRENCY_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, Currency po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setDecimals(rs.getInt(i++));
		po.setDescription(rs.getString(i++));
		// The exchange rate is held as a double, read and written as such.
		po.setExchangeRate(rs.getDouble(i++));
		po.setInvoiceAmountDecimals(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Currency po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.getDecimals());
		stmt.setString(i++, po.getDescription());
		stmt.setDouble(i++, po.getExchangeRate());
		stmt.setInt(i++, po.getInvoiceAmountDecimals());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<Currency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria means no filter; "0=0" lets an optional condition be appended with " and
		// ".
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CURRENCY T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CURRENCY_ID", sc, rs -> {
			Currency po = new Currency();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<Currency> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from CURRENCY T where " + where + " order by T.CURRENCY_ID", rs -> {
			Currency po = new Currency();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The currency of the plant of the business unit (the plant's country currency); null when none. */
	public Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException {
		// Walks business unit to plant to country to currency in a scalar subquery. If any link is
		// missing the subquery gives NULL, "=" with NULL matches no row, and the method returns
		// null.
		ArrayList<Currency> al = select("T.CURRENCY_ID = (select CO.CURRENCY_ID from COUNTRY CO, PLANT P, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ?"
				+ " and P.PLANT_ID = BU.PLANT_ID and CO.COUNTRY_ID = P.COUNTRY_ID)", businessUnitID);
		return al.isEmpty() ? null : al.get(0);
	}
}
