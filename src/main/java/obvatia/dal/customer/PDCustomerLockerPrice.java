/*
 * Stores and reads a customer's locker prices, each tied to a customer, a price type and a start
 * date. The constructor sets the SQL for single rows. getCollection and getActualPrice both go
 * through the private select, which sorts the latest start date first so the price in force is the
 * first row.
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

import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMERLOCKERPRICE rows: the locker rent prices of a customer, per price type, each in force from
 * its STARTDATE until the next one starts.
 */
@Repository
@Scope("prototype")
public class PDCustomerLockerPrice extends PersistenceDelegate<CustomerLockerPrice> implements IPDCustomerLockerPrice {

	/**
	 * Positional select list, read by readDataIntoObject in this order.
	 */
	private static final String COLUMNS = "P.CUSTOMERLOCKERPRICE_ID, P.CUSTOMER_ID, P.PRICE, P.STARTDATE, P.PRICETYPE, P.SYSTEMUSER_ID, P.TIMESTAMP";

	public PDCustomerLockerPrice() {
		ID_TABLE = "CUSTOMERLOCKERPRICE";
		CREATE = "insert into CUSTOMERLOCKERPRICE (CUSTOMERLOCKERPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE, PRICETYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CUSTOMERLOCKERPRICE set CUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, PRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERLOCKERPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERLOCKERPRICE where CUSTOMERLOCKERPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERLOCKERPRICE P where P.CUSTOMERLOCKERPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLOCKERPRICE where CUSTOMERLOCKERPRICE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerLockerPrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// The customer comes back as an object made from CUSTOMER_ID alone, not loaded from
		// CUSTOMER.
		po.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setPricetype(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerLockerPrice po, long sysUserID, int i) throws SQLException {
		// po must carry a customer, otherwise this line throws a NullPointerException before
		// anything is written.
		stmt.setLong(i++, po.getCustomer().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setInt(i++, po.getPricetype());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerLockerPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// Without a condition from sc, every price of every customer is returned, latest start
		// date first.
		return select("0=0" + (where != null ? " and " + where : ""), sc);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria on the property customer filter on the stored id column, since the object holds
		// a Customer rather than a plain column value.
		if ("customer".equals(property)) {
			return "P.CUSTOMER_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	private ArrayList<CustomerLockerPrice> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from CUSTOMERLOCKERPRICE P where " + where
				+ " order by P.STARTDATE desc, P.CUSTOMERLOCKERPRICE_ID desc", sc, rs -> {
			CustomerLockerPrice po = new CustomerLockerPrice();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The customer's price in force at the date of the price type; null when none has started. */
	public IPOPrice getActualPrice(long customerID, Date date, int priceType) throws ServerArchipelException {
		// Only prices already started by the date qualify, and the order puts the latest start
		// first. For example, with prices starting on day 10 and day 40, a request for day 25
		// leaves just the day-10 price and a request for day 50 returns the day-40 one. A type
		// with no started price gives an empty list and so null.
		ArrayList<CustomerLockerPrice> prices = select("P.CUSTOMER_ID = ? and P.STARTDATE <= ? and P.PRICETYPE = ?", null, customerID, date, priceType);
		return prices.isEmpty() ? null : prices.get(0);
	}
}
