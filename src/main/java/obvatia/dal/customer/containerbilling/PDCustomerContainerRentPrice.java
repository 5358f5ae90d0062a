/*
 * Persists customer container rent prices as child rows of a container bill, through the PDPOChild
 * base, which receives the insert, update and delete SQL in its constructor and calls create and
 * store with a prepared statement and the parent id. write is the one binding path for both calls:
 * on create it takes a new id and binds it first, and on update it binds the id last for the where
 * clause. Rows are read by read, which takes the id and the parent from positions 1 and 2 and
 * leaves the shared price columns from 3 on to ContainerPriceRows. select sorts the newest start
 * date first, and the active-price lookup depends on that order.
 */
package obvatia.dal.customer.containerbilling;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.CustomerContainerRentPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for CUSTOMERCONTAINERRENTPRICE rows: the customer-specific rent prices of a
 * container bill (the parent), each from its start date on until the next one starts.
 */
@Repository
@Scope("prototype")
public class PDCustomerContainerRentPrice extends PDPOChild<CustomerContainerRentPrice> implements IPDCustomerContainerRentPrice {

	/**
	 * The order must match read: the id, then the parent, then the five price columns that
	 * ContainerPriceRows.readPrice reads from position 3.
	 */
	private static final String COLUMNS = "P.CUSTOMERCONTAINERRENTPRICE_ID, P.CONTAINERBILLPERCUSTOMER_ID, P.PRICE, P.STARTDATE, P.PRIORITY, P.SYSTEMUSER_ID, P.TIMESTAMP";

	public PDCustomerContainerRentPrice() {
		super("insert into CUSTOMERCONTAINERRENTPRICE (CUSTOMERCONTAINERRENTPRICE_ID, CONTAINERBILLPERCUSTOMER_ID, " + ContainerPriceRows.PRICE_COLUMNS
				+ ") values (" + getParams(7) + ")",
				"update CUSTOMERCONTAINERRENTPRICE set CONTAINERBILLPERCUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where CUSTOMERCONTAINERRENTPRICE_ID = ?",
				"delete from CUSTOMERCONTAINERRENTPRICE where CUSTOMERCONTAINERRENTPRICE_ID = ?");
		LOAD = "select " + COLUMNS + " from CUSTOMERCONTAINERRENTPRICE P where P.CUSTOMERCONTAINERRENTPRICE_ID = ?";
		// Deletes every price under one container bill.
		REMOVE_ALL = "delete from CUSTOMERCONTAINERRENTPRICE where CONTAINERBILLPERCUSTOMER_ID = ?";
	}

	private static CustomerContainerRentPrice read(ResultSet rs) throws SQLException {
		CustomerContainerRentPrice p = new CustomerContainerRentPrice(rs.getLong(1));
		// The parent is built from its id alone, and a NULL parent id reads as 0 here, not null.
		p.setContainerBillperCustomer(new ContainerBillPerCustomer(rs.getLong(2)));
		ContainerPriceRows.readPrice(rs, p, 3);
		return p;
	}

	private ArrayList<CustomerContainerRentPrice> select(String where, Object... params) throws ServerArchipelException {
		// The latest start comes first, and equal start dates are ordered by ascending id.
		return rows("select " + COLUMNS + " from CUSTOMERCONTAINERRENTPRICE P where " + where
					+ " order by P.STARTDATE desc, P.CUSTOMERCONTAINERRENTPRICE_ID", rs -> read(rs), params);
	}

	private long write(PreparedStatement stmt, long parentID, CustomerContainerRentPrice p, long sysUserID, boolean create) throws SQLException {
		int i = 1;
		long id = 0;
		// On update the id stays 0, so store gets 0 back. The new id comes from the transaction's
		// connection, and any failure to get it is turned into an SQLException carrying a resource
		// message.
		if (create) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERCONTAINERRENTPRICE");
			} catch (Exception e) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new id is put on the object as well as returned.
			p.setID(id);
			stmt.setLong(i++, id);
		}
		// The parent is always the parentID passed in, not the reference held by p.
		stmt.setLong(i++, parentID);
		stmt.setDouble(i++, p.getPrice());
		stmt.setDate(i++, p.getStartDate());
		stmt.setInt(i++, p.getPriority());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// For an update the id is bound seventh, after the six set values, to fill the where
		// clause.
		if (!create) {
			stmt.setLong(i++, p.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row raises an SQLException whose vendor code is
		// ExceptionHandlerServer.NO_DATA_FOUND; the row count of an insert is not checked.
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerContainerRentPrice po, long sysUserID) throws Exception {
		return write(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerContainerRentPrice po, long sysUserID) throws Exception {
		write(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		CustomerContainerRentPrice p = (CustomerContainerRentPrice) po;
		// Returns 0 when the price has no parent.
		return p.getContainerBillperCustomer() == null ? 0 : p.getContainerBillperCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		CustomerContainerRentPrice p = (CustomerContainerRentPrice) po;
		// Builds the resource text, a space, the start date, a slash and the price.
		return getResourceBundle().getString("msgContainerRentPrice") + " " + p.getStartDate() + "/" + p.getPrice();
	}

	@Override
	public ArrayList<CustomerContainerRentPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("P.CONTAINERBILLPERCUSTOMER_ID = ?", parentID);
	}

	/** Creates the price under the container bill; returns its new id. */
	public long createCustomerContainerRentPrice(CustomerContainerRentPrice price, long containerBillPerCustomerID) throws SQLException {
		// Goes straight to CREATE on the transaction's connection with the current system user.
		// The statement is closed in the finally block even when write throws.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(CREATE);
		try {
			return write(stmt, containerBillPerCustomerID, price, getSysUserID(), true);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The price of the container bill in force on the date (the latest start on or before it); null when none. */
	public CustomerContainerRentPrice getActivePriceFromCustomerSpecific(long containerBillPerCustomerID, Date date) throws ServerArchipelException {
		// Only prices starting on or before the date are selected, and a NULL start never passes
		// the comparison. Because select sorts newest first, element 0 is the price in force. For
		// example, with starts on days 1, 60 and 150 and the date on day 100, the rows come back
		// as day 60 and then day 1, so day 60 is returned.
		ArrayList<CustomerContainerRentPrice> al = select("P.CONTAINERBILLPERCUSTOMER_ID = ? and P.STARTDATE <= ?", containerBillPerCustomerID, date);
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * The prices of all container bills of the customer; without includeExpired only those still in
	 * force or to come (not replaced by a later start before today).
	 */
	public List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean includeExpired)
			throws ServerArchipelException {
		// Covers every container bill of the customer, whatever its own dates.
		String where = "P.CONTAINERBILLPERCUSTOMER_ID in (select CB.CONTAINERBILLPERCUSTOMER_ID from CONTAINERBILLPERCUSTOMER CB where CB.CUSTOMER_ID = ?)";
		if (!includeExpired) {
			where += " and not exists (select 1 from CUSTOMERCONTAINERRENTPRICE P2 where P2.CONTAINERBILLPERCUSTOMER_ID = P.CONTAINERBILLPERCUSTOMER_ID"
					+ " and P2.STARTDATE > P.STARTDATE and P2.STARTDATE <= ?)";
			// The parameters are the customer id and then today, in that order.
			return select(where, customerID, new Date(System.currentTimeMillis()));
		}
		// Without the expiry filter only the customer id is bound.
		return select(where, customerID);
	}
}
