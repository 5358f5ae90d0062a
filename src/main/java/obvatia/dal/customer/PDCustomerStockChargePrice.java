/*
 * Stores a customer's stock charge prices in CUSTOMERSTOCKCHARGEPRICE and picks the price in force
 * on a date. Statements for insert, update, delete, load and row lock are set in the constructor
 * and fed by bindFields; rows come back through readDataIntoObject in COLUMNS order. getCollection
 * and getActualPrice both go through select, and its newest-first ordering is what lets
 * getActualPrice return the first row.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMERSTOCKCHARGEPRICE rows: the stock charge prices of a customer, each in force from
 * its STARTDATE until the next one starts.
 */
@Repository
@Scope("prototype")
public class PDCustomerStockChargePrice extends PersistenceDelegate<CustomerStockChargePrice> implements IPDCustomerStockChargePrice {

	/**
	 * One list for LOAD and select keeps readDataIntoObject's six reads aligned with both queries.
	 */
	private static final String COLUMNS = "P.CUSTOMERSTOCKCHARGEPRICE_ID, P.CUSTOMER_ID, P.PRICE, P.STARTDATE, P.SYSTEMUSER_ID, P.TIMESTAMP";

	public PDCustomerStockChargePrice() {
		ID_TABLE = "CUSTOMERSTOCKCHARGEPRICE";
		CREATE = "insert into CUSTOMERSTOCKCHARGEPRICE (CUSTOMERSTOCKCHARGEPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update CUSTOMERSTOCKCHARGEPRICE set CUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSTOCKCHARGEPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERSTOCKCHARGEPRICE where CUSTOMERSTOCKCHARGEPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERSTOCKCHARGEPRICE P where P.CUSTOMERSTOCKCHARGEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSTOCKCHARGEPRICE where CUSTOMERSTOCKCHARGEPRICE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerStockChargePrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// The customer is rebuilt from its id alone, and getLong yields 0 for a NULL CUSTOMER_ID.
		po.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerStockChargePrice po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCustomer().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is the clock time at binding, not the one held in po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerStockChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// Starting with 0=0 lets a criteria condition be appended with and. Without one, every
		// price of every customer is listed, newest first.
		return select("0=0" + (where != null ? " and " + where : ""), sc);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer".equals(property)) {
			return "P.CUSTOMER_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	private ArrayList<CustomerStockChargePrice> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Newest start first, with ties broken by the higher id.
		return rows("select " + COLUMNS + " from CUSTOMERSTOCKCHARGEPRICE P where " + where
				+ " order by P.STARTDATE desc, P.CUSTOMERSTOCKCHARGEPRICE_ID desc", sc, rs -> {
			CustomerStockChargePrice po = new CustomerStockChargePrice();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The customer's price in force at the date; null when none has started. */
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		// For example, with prices starting on day 1 and day 20 of a month, a query for day 10
		// leaves only the day-1 row, which is returned. A query for a day before both leaves the
		// list empty, and null comes back.
		ArrayList<CustomerStockChargePrice> prices = select("P.CUSTOMER_ID = ? and P.STARTDATE <= ?", null, customerID, date);
		return prices.isEmpty() ? null : prices.get(0);
	}
}
