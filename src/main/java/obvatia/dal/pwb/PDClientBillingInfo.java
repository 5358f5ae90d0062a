package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientBillingInfo (table CLIENTBILLINGINFO, one row per client): how a
 * residential client is invoiced (debtor number, invoice category, payment type, banks).
 */
@Repository
@Scope("prototype")
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {

	private static final String FIELDS = "CLIENTBILLINGINFO_ID, CLIENT_ID, DEBTORNR, INSURANCECOMPANY_ID, INSURANCEPOLICYNUMBER, "
			+ "INVOICEAPPENDEXCESSAMOUNTS, CLIENTINVOICECATEGORY_ID, PAYMENTTYPE, SENDINVOICETO, BANKACCOUNT, IBANNUMBER, "
			+ "BANKINSTITUTION_ID, LAUNDRYBANKINSTITUTION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDClientBillingInfo() {
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTBILLINGINFO (" + FIELDS + ") values (" + getParams(15) + ")";
		STORE = "update CLIENTBILLINGINFO set " + FIELDS.substring(FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where CLIENTBILLINGINFO_ID = ?";
		REMOVE = "delete from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ? for update";
	}

	private static void read(ResultSet rs, ClientBillingInfo b) throws SQLException {
		b.setDebtorNr(rs.getLong(3));
		long id = optLong(rs, 4);
		b.setInsuranceCompany(id < 0 ? null : new Customer(id));
		b.setInsurancePolicyNumber(rs.getInt(5));
		b.setInvoiceAppendExcessAmounts(rs.getInt(6));
		id = optLong(rs, 7);
		b.setInvoiceCategory(id < 0 ? null : new ClientInvoiceCategory(id));
		b.setPaymentType(rs.getInt(8));
		b.setSendInvoiceTo(rs.getInt(9));
		b.setBankAccount(rs.getString(10));
		b.setIbanNumber(rs.getString(11));
		id = optLong(rs, 12);
		b.setBankInstitution(id < 0 ? null : new BankInstitution(id));
		id = optLong(rs, 13);
		b.setLaundryBankInstitution(id < 0 ? null : new BankInstitution(id));
		b.setSystemUserID(rs.getLong(14));
		b.setTimestamp(rs.getTimestamp(15));
	}

	private static ClientBillingInfo readRow(ResultSet rs) throws SQLException {
		ClientBillingInfo b = new ClientBillingInfo(rs.getLong(1));
		read(rs, b);
		return b;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientBillingInfo po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Writes the billing info; the client it belongs to is the one whose info points at it (CLIENT_ID kept on store). */
	private long createOrStore(PreparedStatement stmt, ClientBillingInfo b, long sysUserID, boolean create, long clientID) throws Exception {
		int i = 1;
		if (create) {
			b.setID(getTableNextID(Transaction.getConnection(), "CLIENTBILLINGINFO"));
			stmt.setLong(i++, b.getID());
		}
		if (clientID > 0) {
			stmt.setLong(i++, clientID);
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		stmt.setLong(i++, b.getDebtorNr());
		PDUniqueResidentialItem.setID(stmt, i++, b.getInsuranceCompany());
		stmt.setInt(i++, b.getInsurancePolicyNumber());
		stmt.setInt(i++, b.getInvoiceAppendExcessAmounts());
		PDUniqueResidentialItem.setID(stmt, i++, b.getInvoiceCategory());
		stmt.setInt(i++, b.getPaymentType());
		stmt.setInt(i++, b.getSendInvoiceTo());
		stmt.setString(i++, b.getBankAccount());
		stmt.setString(i++, b.getIbanNumber());
		PDUniqueResidentialItem.setID(stmt, i++, b.getBankInstitution());
		PDUniqueResidentialItem.setID(stmt, i++, b.getLaundryBankInstitution());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (!create) {
			stmt.setLong(i, b.getID());
		}
		int rows = stmt.executeUpdate();
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return b.getID();
	}

	@Override
	public long create(PreparedStatement stmt, ClientBillingInfo po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true, -1);
	}

	@Override
	public void store(PreparedStatement stmt, ClientBillingInfo po, long sysUserID) throws Exception {
		long clientID = id("select CLIENT_ID from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?", po.getID());
		createOrStore(stmt, po, sysUserID, false, clientID);
	}

	/** The client (one, or all with a debtor number when clientID is -1) with its billing info. */
	private ArrayList<Client> debtors(long clientID) throws ServerArchipelException {
		return rows("select " + FIELDS.replace("CLIENTBILLINGINFO_ID", "CB.CLIENTBILLINGINFO_ID").replace(", CLIENT_ID", ", CB.CLIENT_ID")
				.replace(", SYSTEMUSER_ID, TIMESTAMP", ", CB.SYSTEMUSER_ID, CB.TIMESTAMP") + ", C.CLIENTNUMBER, C.NAME, C.CUSTOMER_ID"
				+ " from CLIENTBILLINGINFO CB join CLIENT C on C.CLIENT_ID = CB.CLIENT_ID where (CB.CLIENT_ID = ? or ? = -1) and CB.DEBTORNR > 0"
				+ " order by CB.DEBTORNR", rs -> {
					Client c = new Client(rs.getLong(2));
					c.setClientNumber(rs.getLong(16));
					c.setName(rs.getString(17));
					long customerID = optLong(rs, 18);
					c.setCustomer(customerID < 0 ? null : new Customer(customerID));
					c.setBillingInfo(readRow(rs));
					return c;
				}, clientID, clientID);
	}

	/** The debtors (clients with billing info and a debtor number) for the Fibu export. */
	@Override
	public ArrayList<Client> getAllDebtorsForBookkeeppingFibu(long clientID) throws ServerArchipelException {
		return debtors(clientID);
	}

	/** The debtors (clients with billing info and a debtor number) for the bookkeeping export. */
	@Override
	public ArrayList<Client> getAllDebtorsForBookkeeppingSystem(long clientID) throws ServerArchipelException {
		return debtors(clientID);
	}

	/** Loads the client's billing info (none when it has none). */
	@Override
	public void loadDetailsForFibu(Client client) throws ServerArchipelException {
		if (client == null) {
			return;
		}
		client.setBillingInfo(firstRow("select " + FIELDS + " from CLIENTBILLINGINFO where CLIENT_ID = ?", PDClientBillingInfo::readRow,
				client.getID()));
	}
}
