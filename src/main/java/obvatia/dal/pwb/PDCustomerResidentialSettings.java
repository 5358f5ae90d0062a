package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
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
		TABLE_FIELDS = "CUSTOMER_ID, CAPPEDCLIENTINVOICE, RENTFORCLIENTS, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into CUSTOMERRESIDENTIALSETTINGS (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?)";
		STORE = "update CUSTOMERRESIDENTIALSETTINGS set CAPPEDCLIENTINVOICE = ?, RENTFORCLIENTS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerResidentialSettings po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCappedClientInvoice(rs.getInt(2));
			po.setRentForClients(rs.getInt(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The settings take the id of their customer. */
	@Override
	public long create(PreparedStatement stmt, CustomerResidentialSettings po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getID());
		stmt.setInt(2, po.getCappedClientInvoice());
		stmt.setInt(3, po.getRentForClients());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerResidentialSettings po, long sysUserID) throws Exception {
		stmt.setInt(1, po.getCappedClientInvoice());
		stmt.setInt(2, po.getRentForClients());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The client filter of the customer's product assignment; 0 (no filter) when it has no settings. */
	@Override
	public int getClientFilterAssignProductForCustomer(long customerID) throws ServerArchipelException {
		return (int) Math.max(0, id("select CLIENTFILTERASSIGNPRODUCT from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?", customerID));
	}
}
