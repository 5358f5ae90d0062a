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
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientBillingInfo (table CLIENTBILLINGINFO, one row per client): how a
 * residential client is invoiced (debtor number, invoice category, payment type, banks).
 */
@Repository
@Scope("prototype")
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {

	/**
	 * Column order is the read order of readDataIntoObject: 15 columns, so a read from column 1
	 * returns 16.
	 */
	private static final String FIELDS = "CLIENTBILLINGINFO_ID, CLIENT_ID, DEBTORNR, INSURANCECOMPANY_ID, INSURANCEPOLICYNUMBER, "
			+ "INVOICEAPPENDEXCESSAMOUNTS, CLIENTINVOICECATEGORY_ID, PAYMENTTYPE, SENDINVOICETO, BANKACCOUNT, IBANNUMBER, "
			+ "BANKINSTITUTION_ID, LAUNDRYBANKINSTITUTION_ID, SYSTEMUSER_ID, TIMESTAMP";

	/** The columns create and store write: CLIENT_ID, that of the client whose info points at it, is none on create and kept on store. */
	private static final String WRITTEN = FIELDS.replace(", CLIENT_ID", "");

	public PDClientBillingInfo() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "CLIENTBILLINGINFO";
		// WRITTEN holds the 15 columns of FIELDS less CLIENT_ID, so the mark count must stay 14.
		CREATE = "insert into CLIENTBILLINGINFO (" + WRITTEN + ") values (" + getParams(14) + ")";
		// Drops the leading id column and turns the rest into assignments, "DEBTORNR,
		// INSURANCECOMPANY_ID" becoming "DEBTORNR = ?, INSURANCECOMPANY_ID = ?"; the id is bound
		// last, in the where clause.
		STORE = "update CLIENTBILLINGINFO set " + WRITTEN.substring(WRITTEN.indexOf(',') + 2).replace(",", " = ?,") + " = ? where CLIENTBILLINGINFO_ID = ?";
		REMOVE = "delete from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?";
		LOAD = "select " + FIELDS + " from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientBillingInfo b, int i) throws SQLException {
		b.setID(rs.getLong(i++));
		// The info does not hold its client, but the index must still move past this column.
		i++; // CLIENT_ID
		b.setDebtorNr(rs.getLong(i++));
		// A negative id from optLong leaves the reference null; the same holds for the other
		// references below.
		long id = optLong(rs, i++);
		b.setInsuranceCompany(id < 0 ? null : new Customer(id));
		b.setInsurancePolicyNumber(rs.getInt(i++));
		b.setInvoiceAppendExcessAmounts(rs.getInt(i++));
		id = optLong(rs, i++);
		b.setInvoiceCategory(id < 0 ? null : new ClientInvoiceCategory(id));
		b.setPaymentType(rs.getInt(i++));
		b.setSendInvoiceTo(rs.getInt(i++));
		b.setBankAccount(rs.getString(i++));
		b.setIbanNumber(rs.getString(i++));
		id = optLong(rs, i++);
		b.setBankInstitution(id < 0 ? null : new BankInstitution(id));
		id = optLong(rs, i++);
		b.setLaundryBankInstitution(id < 0 ? null : new BankInstitution(id));
		b.setSystemUserID(rs.getLong(i++));
		b.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	private ClientBillingInfo readRow(ResultSet rs) throws SQLException {
		ClientBillingInfo b = new ClientBillingInfo();
		readDataIntoObject(rs, b, 1);
		return b;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ClientBillingInfo b, long sysUserID, int i) throws SQLException {
		// Binds in the order of WRITTEN after its id column; a change here must be made in FIELDS
		// too.
		stmt.setLong(i++, b.getDebtorNr());
		setRef(stmt, i++, b.getInsuranceCompany());
		stmt.setInt(i++, b.getInsurancePolicyNumber());
		stmt.setInt(i++, b.getInvoiceAppendExcessAmounts());
		setRef(stmt, i++, b.getInvoiceCategory());
		stmt.setInt(i++, b.getPaymentType());
		stmt.setInt(i++, b.getSendInvoiceTo());
		stmt.setString(i++, b.getBankAccount());
		stmt.setString(i++, b.getIbanNumber());
		setRef(stmt, i++, b.getBankInstitution());
		setRef(stmt, i++, b.getLaundryBankInstitution());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the time of writing, not the object's.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The client (one, or all with a debtor number when clientID is -1) with its billing info. */
	private ArrayList<Client> debtors(long clientID) throws ServerArchipelException {
		// Columns the join could make ambiguous are qualified with CB. clientID is bound twice,
		// and -1 on the second mark lifts the client filter; only rows with a positive debtor
		// number come back.
		return rows("select " + FIELDS.replace("CLIENTBILLINGINFO_ID", "CB.CLIENTBILLINGINFO_ID").replace(", CLIENT_ID", ", CB.CLIENT_ID")
				.replace(", SYSTEMUSER_ID, TIMESTAMP", ", CB.SYSTEMUSER_ID, CB.TIMESTAMP") + ", C.CLIENTNUMBER, C.NAME, C.CUSTOMER_ID"
				+ " from CLIENTBILLINGINFO CB join CLIENT C on C.CLIENT_ID = CB.CLIENT_ID where (CB.CLIENT_ID = ? or ? = -1) and CB.DEBTORNR > 0"
				+ " order by CB.DEBTORNR", rs -> {
					// Column 2 is CB.CLIENT_ID, the column that readDataIntoObject skips.
					Client c = new Client(rs.getLong(2));
					// Columns 16 to 18 are the three CLIENT columns after the 15 of FIELDS.
					c.setClientNumber(rs.getLong(16));
					c.setName(rs.getString(17));
					long customerID = optLong(rs, 18);
					c.setCustomer(customerID < 0 ? null : new Customer(customerID));
					// The billing info is read from columns 1 to 15 of the same row.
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
		client.setBillingInfo(firstRow("select " + FIELDS + " from CLIENTBILLINGINFO where CLIENT_ID = ?", this::readRow,
				client.getID()));
	}
}
