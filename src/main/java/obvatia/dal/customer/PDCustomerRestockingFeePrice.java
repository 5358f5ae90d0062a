/*
 * Keeps a customer's restocking fee prices in CUSTOMERRESTOCKINGFEEPRICE and finds which one
 * applies on a given date. The constructor sets the insert, update, delete, load and lock
 * statements; bindFields supplies their values and readDataIntoObject reads the shared COLUMNS
 * list back. Both list queries run through select, which sorts the newest start date first, so
 * getActualPrice can take the first row of a date-bounded query.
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

import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMERRESTOCKINGFEEPRICE rows: the restocking fee prices of a customer, each in force from
 * its STARTDATE until the next one starts.
 */
@Repository
@Scope("prototype")
public class PDCustomerRestockingFeePrice extends PersistenceDelegate<CustomerRestockingFeePrice> implements IPDCustomerRestockingFeePrice {

	/**
	 * LOAD and select share this list, so readDataIntoObject sees the same six columns in the same
	 * order. The alias P is what conditions and getDBColumnByProperty refer to.
	 */
	private static final String COLUMNS = "P.CUSTOMERRESTOCKINGFEEPRICE_ID, P.CUSTOMER_ID, P.PRICE, P.STARTDATE, P.SYSTEMUSER_ID, P.TIMESTAMP";

	public PDCustomerRestockingFeePrice() {
		ID_TABLE = "CUSTOMERRESTOCKINGFEEPRICE";
		CREATE = "insert into CUSTOMERRESTOCKINGFEEPRICE (CUSTOMERRESTOCKINGFEEPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		// Started at 1, bindFields fills the five set values and returns 6, the position of the id
		// in the where clause.
		STORE = "update CUSTOMERRESTOCKINGFEEPRICE set CUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRESTOCKINGFEEPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERRESTOCKINGFEEPRICE where CUSTOMERRESTOCKINGFEEPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERRESTOCKINGFEEPRICE P where P.CUSTOMERRESTOCKINGFEEPRICE_ID = ?";
		// for update locks the row until the transaction ends while the last changing user and
		// time are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESTOCKINGFEEPRICE where CUSTOMERRESTOCKINGFEEPRICE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerRestockingFeePrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerRestockingFeePrice po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCustomer().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerRestockingFeePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria, or criteria that yield no condition, only 0=0 remains and every row is
		// returned. The 0=0 lets a condition be appended with and.
		String where = sc == null ? null : getSQLWhere(sc);
		return select("0=0" + (where != null ? " and " + where : ""), sc);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria on the customer property resolve to the aliased customer column; any other
		// property goes to the base mapping.
		if ("customer".equals(property)) {
			return "P.CUSTOMER_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	private ArrayList<CustomerRestockingFeePrice> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Ties on start date go to the higher id, so of two prices starting on the same day the
		// later-numbered one comes first.
		return rows("select " + COLUMNS + " from CUSTOMERRESTOCKINGFEEPRICE P where " + where
				+ " order by P.STARTDATE desc, P.CUSTOMERRESTOCKINGFEEPRICE_ID desc", sc, rs -> {
			CustomerRestockingFeePrice po = new CustomerRestockingFeePrice();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The customer's price in force at the date; null when none has started. */
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		// Relies on select's newest-first order: of all prices already started by the date, the
		// first row is the latest start.
		ArrayList<CustomerRestockingFeePrice> prices = select("P.CUSTOMER_ID = ? and P.STARTDATE <= ?", null, customerID, date);
		return prices.isEmpty() ? null : prices.get(0);
	}
}
