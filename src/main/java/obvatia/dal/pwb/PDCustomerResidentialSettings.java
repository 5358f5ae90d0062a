/*
 * Maps a customer's residential settings to the CUSTOMERRESIDENTIALSETTINGS row keyed by
 * CUSTOMER_ID, through PersistenceDelegate. The object's id is the customer id, so the overridden
 * create binds that id and returns it, while bindFields supplies the other columns in TABLE_FIELDS
 * order. The client filter for product assignment is read on its own, by customer id.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of CustomerResidentialSettings (table CUSTOMERRESIDENTIALSETTINGS, keyed by
 * CUSTOMER_ID): the residential settings of a customer (capped client invoices, rent for clients,
 * the client filter of product assignment).
 */
@Repository
@Scope("prototype")
public class PDCustomerResidentialSettings extends PersistenceDelegate<CustomerResidentialSettings>
		implements IPDCustomerResidentialSettings {

	public PDCustomerResidentialSettings() {
		// CUSTOMER_ID stands as the object's id in every statement here.
		TABLE_FIELDS = "CUSTOMER_ID, CAPPEDCLIENTINVOICE, RENTFORCLIENTS, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "CUSTOMERRESIDENTIALSETTINGS";
		CREATE = "insert into CUSTOMERRESIDENTIALSETTINGS (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?)";
		STORE = "update CUSTOMERRESIDENTIALSETTINGS set CAPPEDCLIENTINVOICE = ?, RENTFORCLIENTS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerResidentialSettings po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCappedClientInvoice(rs.getInt(i++));
		po.setRentForClients(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/** The settings take the id of their customer. */
	@Override
	public long create(PreparedStatement stmt, CustomerResidentialSettings po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getID());
		bindFields(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerResidentialSettings po, long sysUserID, int i) throws SQLException {
		// The order matches STORE, where CUSTOMER_ID comes after these four values.
		stmt.setInt(i++, po.getCappedClientInvoice());
		stmt.setInt(i++, po.getRentForClients());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The client filter of the customer's product assignment; 0 (no filter) when it has no settings. */
	@Override
	public int getClientFilterAssignProductForCustomer(long customerID) throws ServerArchipelException {
		// CLIENTFILTERASSIGNPRODUCT is not in TABLE_FIELDS, so it is read here. Math.max turns any
		// negative result of id() into 0 (2 stays 2, while -1 becomes 0), and the result is
		// narrowed to int.
		return (int) Math.max(0, id("select CLIENTFILTERASSIGNPRODUCT from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?", customerID));
	}
}
