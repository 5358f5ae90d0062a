/*
 * Stores the cost-centre groups of a customer as children of that customer. create and store both
 * go through write, which binds the columns and, for a create, first takes a new id from
 * getTableNextID. Reading uses read at fixed positions 1 to 7, so it works only on queries
 * selecting COLUMNS first. getInfoCollection serves loadAll, and removeInvoiceAddressForCustomer
 * clears a group's invoice address in bulk.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for COSTCENTERGROUP rows: groups of cost centres of a customer (the parent),
 * each with its own invoice address when the group is invoiced apart.
 */
@Repository
@Scope("prototype")
public class PDCostCenterGroup extends PDPOChild<CostCenterGroup> implements IPDCostCenterGroup {

	/**
	 * read relies on this exact order, position 1 being the id and 7 the timestamp.
	 */
	private static final String COLUMNS = "G.COSTCENTERGROUP_ID, G.CUSTOMER_ID, G.CODE, G.DESCRIPTION, G.INVOICEADDRESS_ID, G.SYSTEMUSER_ID, G.TIMESTAMP";

	public PDCostCenterGroup() {
		super("insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE, DESCRIPTION, INVOICEADDRESS_ID, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(7) + ")",
				"update COSTCENTERGROUP set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, INVOICEADDRESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTCENTERGROUP_ID = ?",
				"delete from COSTCENTERGROUP where COSTCENTERGROUP_ID = ?");
		LOAD = "select " + COLUMNS + " from COSTCENTERGROUP G where G.COSTCENTERGROUP_ID = ?";
		// Deletes all groups of a customer, keyed by the customer id used as parent id.
		REMOVE_ALL = "delete from COSTCENTERGROUP where CUSTOMER_ID = ?";
	}

	private static CostCenterGroup read(ResultSet rs) throws SQLException {
		CostCenterGroup g = new CostCenterGroup(rs.getLong(1));
		// The customer is always set, even when CUSTOMER_ID is NULL, in which case it carries id
		// 0.
		g.setCustomer(new Customer(rs.getLong(2)));
		g.setCode(rs.getString(3));
		g.setDescription(rs.getString(4));
		long addressID = rs.getLong(5);
		// A NULL invoice address gives null, not an address with id 0.
		g.setInvoiceAddress(rs.wasNull() ? null : new Address(addressID));
		g.setSystemUserID(rs.getLong(6));
		g.setTimestamp(rs.getTimestamp(7));
		return g;
	}

	/**
	 * One routine for insert and update, since the two statements bind the same columns in the
	 * same order and differ only in where the id goes: first for an insert, last for an update.
	 * CUSTOMER_ID is taken from parentID, not from the group's own customer. Returns the new id on
	 * create and 0 on store.
	 */
	private long write(PreparedStatement stmt, long parentID, CostCenterGroup g, long sysUserID, boolean create) throws SQLException {
		int i = 1;
		long id = 0;
		if (create) {
			try {
				id = getTableNextID(Transaction.getConnection(), "COSTCENTERGROUP");
			} catch (Exception e) {
				// A failure to get the next id is reported as an SQLException carrying the
				// resource-bundle message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			g.setID(id);
			stmt.setLong(i++, id);
		}
		stmt.setLong(i++, parentID);
		stmt.setString(i++, g.getCode());
		stmt.setString(i++, g.getDescription());
		if (g.getInvoiceAddress() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, g.getInvoiceAddress().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (!create) {
			stmt.setLong(i++, g.getID());
		}
		int rows = stmt.executeUpdate();
		// A create that inserts nothing is not checked; an update that touches no row means the
		// group no longer exists and raises NO_DATA_FOUND.
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CostCenterGroup po, long sysUserID) throws Exception {
		return write(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CostCenterGroup po, long sysUserID) throws Exception {
		write(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		CostCenterGroup g = (CostCenterGroup) po;
		// A group without a customer gives parent id 0.
		return g.getCustomer() == null ? 0 : g.getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return getResourceBundle().getString("msgCostCenterGroup") + " " + ((CostCenterGroup) po).getCode();
	}

	@Override
	public ArrayList<CostCenterGroup> loadAll(long customerID) throws ServerArchipelException {
		return getInfoCollection(customerID);
	}

	/** The cost-centre groups of the customer, ordered by code. */
	public ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from COSTCENTERGROUP G where G.CUSTOMER_ID = ? order by G.CODE", rs -> read(rs), customerID);
	}

	/** Makes the groups of the customer that use the address fall back to the customer's own invoice address. */
	public void removeInvoiceAddressForCustomer(long customerID, long customerAddressID) throws ServerArchipelException {
		execute("update COSTCENTERGROUP set INVOICEADDRESS_ID = null where CUSTOMER_ID = ? and INVOICEADDRESS_ID = ?", customerID, customerAddressID);
	}
}
