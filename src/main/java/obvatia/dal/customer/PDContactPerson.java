/*
 * Maps CONTACTPERSON rows, joined to CONTACTPERSONFUNCTION for the function code, to ContactPerson
 * objects and back. Every query goes through select, which appends a where fragment to the shared
 * column list and reads each row with readDataIntoObject. first keeps the first of those rows, and
 * the single-person lookups build on it. Writes go through create and store, which both bind the
 * shared columns with bind, so the insert and update statements must list their columns in bind's
 * order. The remaining methods run counts or bulk updates straight on the table.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for CONTACTPERSON rows: the contact persons of a customer (CUSTOMER_ID), of
 * one of its addresses (CUSTOMERADDRESS_ID) or of a supplier (SUPPLIER_ID), numbered per customer,
 * with their function and whether they receive the invoices and the statements. The children of
 * a customer are its contact persons (loadAll, storeAll by customer id).
 */
@Repository
@Scope("prototype")
public class PDContactPerson extends PDPOChild<ContactPerson> implements IPDContactPerson {

	/**
	 * Column order is what readDataIntoObject reads positionally; CPF.CODE must stay last, after
	 * TIMESTAMP, because the function object is completed only after all CONTACTPERSON columns are
	 * read.
	 */
	private static final String COLUMNS = "CP.CONTACTPERSON_ID, CP.CUSTOMER_ID, CP.CUSTOMERADDRESS_ID, CP.SUPPLIER_ID, CP.CONTACTPERSONNUMBER, CP.NAME, CP.PHONE,"
			+ " CP.FAX, CP.MOBILEPHONE, CP.EMAIL, CP.ACTIVE, CP.CONTACTPERSONFUNCTION_ID, CP.INVOICECONTACT, CP.STATEMENTCONTACT, CP.SYSTEMUSER_ID, CP.TIMESTAMP,"
			+ " CPF.CODE";
	/**
	 * The left join keeps contact persons that have no function; their CPF.CODE comes back as
	 * NULL.
	 */
	private static final String FROM = " from CONTACTPERSON CP left join CONTACTPERSONFUNCTION CPF on CPF.CONTACTPERSONFUNCTION_ID = CP.CONTACTPERSONFUNCTION_ID";

	public PDContactPerson() {
		super("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CUSTOMERADDRESS_ID, SUPPLIER_ID, CONTACTPERSONNUMBER, NAME, PHONE, FAX, MOBILEPHONE, EMAIL,"
				+ " ACTIVE, CONTACTPERSONFUNCTION_ID, INVOICECONTACT, STATEMENTCONTACT, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update CONTACTPERSON set CUSTOMER_ID = ?, CUSTOMERADDRESS_ID = ?, SUPPLIER_ID = ?, CONTACTPERSONNUMBER = ?, NAME = ?, PHONE = ?, FAX = ?,"
						+ " MOBILEPHONE = ?, EMAIL = ?, ACTIVE = ?, CONTACTPERSONFUNCTION_ID = ?, INVOICECONTACT = ?, STATEMENTCONTACT = ?, SYSTEMUSER_ID = ?,"
						+ " TIMESTAMP = ? where CONTACTPERSON_ID = ?",
				"delete from CONTACTPERSON where CONTACTPERSON_ID = ?");
		// Deletes every contact person of a customer in one statement, keyed by the customer id
		// used as parent id.
		REMOVE_ALL = "delete from CONTACTPERSON where CUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + FROM + " where CP.CONTACTPERSON_ID = ?";
		// Selects the audit columns with "for update", which locks the row for the rest of the
		// transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTPERSON where CONTACTPERSON_ID = ? for update";
	}

	/**
	 * Reads the 17 COLUMNS from position i onward and returns the next free position, so the
	 * caller can keep reading further columns after them.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ContactPerson po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCustomerID(rs.getLong(i++));
		po.setCustomerAddressID(rs.getLong(i++));
		po.setSupplierID(rs.getLong(i++));
		po.setContactPersonNumber(rs.getInt(i++));
		po.setName(rs.getString(i++));
		po.setPhone(rs.getString(i++));
		po.setFax(rs.getString(i++));
		po.setMobilePhone(rs.getString(i++));
		po.setEMail(rs.getString(i++));
		po.setActive(rs.getInt(i++) == 1);
		// getLong gives 0 for SQL NULL, so wasNull must be checked straight after it to tell "no
		// function" from an id of 0.
		long functionID = rs.getLong(i++);
		ContactPersonFunction function = rs.wasNull() ? null : new ContactPersonFunction(functionID);
		po.setInvoiceContact(rs.getInt(i++) == 1);
		po.setStatementContact(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Read even when there is no function, to move past the column; the code is set only on an
		// existing function.
		String functionCode = rs.getString(i++);
		if (function != null) {
			function.setCode(functionCode);
		}
		po.setContactPersonFunction(function);
		return i;
	}

	/**
	 * Ids of zero or less are written as SQL NULL; readDataIntoObject reads a NULL back as 0, so a
	 * missing reference round-trips as 0.
	 */
	private static void setID(PreparedStatement stmt, int i, long id) throws SQLException {
		if (id <= 0) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, id);
		}
	}

	/**
	 * Binds the 15 columns after CONTACTPERSON_ID starting at index i and returns the next index.
	 * From create, i is 2 and the result 17 is unused since the insert has 16 placeholders; from
	 * store, i is 1 and the returned 16 is the where-clause id. SYSTEMUSER_ID and TIMESTAMP are
	 * always overwritten with the caller's user and the current time.
	 */
	private static int bind(PreparedStatement stmt, long customerID, ContactPerson po, long sysUserID, int i) throws SQLException {
		setID(stmt, i++, customerID);
		setID(stmt, i++, po.getCustomerAddressID());
		setID(stmt, i++, po.getSupplierID());
		stmt.setInt(i++, po.getContactPersonNumber());
		stmt.setString(i++, po.getName());
		stmt.setString(i++, po.getPhone());
		stmt.setString(i++, po.getFax());
		stmt.setString(i++, po.getMobilePhone());
		stmt.setString(i++, po.getEMail());
		stmt.setInt(i++, po.getActive() ? 1 : 0);
		setID(stmt, i++, po.getContactPersonFunction() == null ? 0 : po.getContactPersonFunction().getID());
		stmt.setInt(i++, po.isInvoiceContact() ? 1 : 0);
		stmt.setInt(i++, po.isStatementContact() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContactPerson po, long sysUserID) throws Exception {
		// The id is fetched and set on the object before the insert, so the caller's object
		// carries it even if the later number query or insert fails.
		long id = getTableNextID(Transaction.getConnection(), "CONTACTPERSON");
		po.setID(id);
		// An object without its own customer id takes the parent's.
		if (po.getCustomerID() <= 0) {
			po.setCustomerID(parentID);
		}
		// Only customer contact persons are numbered: with no customer id (for example a
		// supplier's contact) the number stays as given. Example: if the customer's highest number
		// is 4 the query yields 5; with no rows, coalesce gives 0 + 1 = 1.
		if (po.getContactPersonNumber() <= 0 && po.getCustomerID() > 0) {
			// Numbered on from the customer's highest number.
			po.setContactPersonNumber((int) Math.max(0, id("select coalesce(max(CONTACTPERSONNUMBER), 0) + 1 from CONTACTPERSON where CUSTOMER_ID = ?",
					po.getCustomerID())));
		}
		stmt.setLong(1, id);
		bind(stmt, po.getCustomerID(), po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContactPerson po, long sysUserID) throws Exception {
		// Uses the object's own customer id when it has one, otherwise the parent id.
		int next = bind(stmt, po.getCustomerID() > 0 ? po.getCustomerID() : parentID, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		// An update that touches no row means the contact person no longer exists; this is
		// reported as an SQLException carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ContactPerson) po).getCustomerID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Builds a label such as "Contact person 3 <name>" from the number and name.
		return "Contact person " + ((ContactPerson) po).getContactPersonNumber() + " " + ((ContactPerson) po).getName();
	}

	/**
	 * The where fragment is put into the SQL as is and its "?" placeholders are filled from params
	 * in order. A null orderBy sorts by number, then id, which is the order first relies on to
	 * pick a row.
	 */
	private ArrayList<ContactPerson> select(String where, String orderBy, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + FROM + " where " + where + " order by "
					+ (orderBy != null ? orderBy : "CP.CONTACTPERSONNUMBER, CP.CONTACTPERSON_ID"), rs -> {
			ContactPerson po = new ContactPerson();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/**
	 * Returns null when nothing matches, never an empty object.
	 */
	private ContactPerson first(String where, String orderBy, Object... params) throws ServerArchipelException {
		ArrayList<ContactPerson> al = select(where, orderBy, params);
		return al.isEmpty() ? null : al.get(0);
	}

	// ------------------------------------------------------------------ children of a customer

	public ArrayList<ContactPerson> loadAll(long customerID) throws ServerArchipelException {
		return select("CP.CUSTOMER_ID = ?", null, customerID);
	}

	public ArrayList loadAllForSupplier(long supplierId) throws ServerArchipelException {
		return select("CP.SUPPLIER_ID = ?", null, supplierId);
	}

	/** The contact persons of the customer's address (a negative address: all of the customer); nonOnceOnly: the active ones. */
	public ArrayList getInfoCollection(long customerId, long customerAddressId, boolean nonOnceOnly) throws ServerArchipelException {
		// customerAddressId is bound twice: once for "? <= 0", which turns the address filter off,
		// and once for the comparison. Example: address 0 or -1 returns all of the customer's
		// contact persons; address 7 only those of address 7.
		return select("CP.CUSTOMER_ID = ? and (? <= 0 or CP.CUSTOMERADDRESS_ID = ?)" + (nonOnceOnly ? " and CP.ACTIVE = 1" : ""), null, customerId,
				customerAddressId, customerAddressId);
	}

	public ArrayList getInfoCollection(long customerId, long customerAddressId) throws ServerArchipelException {
		return getInfoCollection(customerId, customerAddressId, false);
	}

	/**
	 * Runs the same query as getInfoCollection each time.
	 */
	public ArrayList getInfoCollectionCache(long customerId, long customerAddressId) throws ServerArchipelException {
		return getInfoCollection(customerId, customerAddressId, false);
	}

	public ArrayList getInfoCollectionCache(long customerId, long customerAddressId, boolean nonOnceOnly) throws ServerArchipelException {
		return getInfoCollection(customerId, customerAddressId, nonOnceOnly);
	}

	// ------------------------------------------------------------------ single contact persons

	public ContactPerson getInvoiceContactPerson(long customerId) throws ServerArchipelException {
		// Only active contact persons count; with several flagged, the lowest number wins.
		return first("CP.CUSTOMER_ID = ? and CP.INVOICECONTACT = 1 and CP.ACTIVE = 1", null, customerId);
	}

	public ContactPerson getStatementContactPerson(long customerId) throws ServerArchipelException {
		return first("CP.CUSTOMER_ID = ? and CP.STATEMENTCONTACT = 1 and CP.ACTIVE = 1", null, customerId);
	}

	public ContactPerson getInvoiceCPWhenStatementCPNotFound(long customerId) throws ServerArchipelException {
		// Tries the statement contact first and falls back to the invoice contact.
		ContactPerson cp = getStatementContactPerson(customerId);
		return cp != null ? cp : getInvoiceContactPerson(customerId);
	}

	public String getEmailForInvoiceContactPerson(long customerId) throws ServerArchipelException {
		ContactPerson cp = getInvoiceContactPerson(customerId);
		return cp == null ? null : cp.getEMail();
	}

	public ContactPerson getFirstContactPersonForFunctionCode(long customerId, String functionCode) throws ServerArchipelException {
		return first("CP.CUSTOMER_ID = ? and CPF.CODE = ? and CP.ACTIVE = 1", null, customerId, functionCode);
	}

	public ContactPerson getFirstContactPersonForCustomer(long customerId) throws ServerArchipelException {
		return first("CP.CUSTOMER_ID = ? and CP.ACTIVE = 1", null, customerId);
	}

	public ContactPerson getLastContactPersonForCustomer(long customerId) throws ServerArchipelException {
		return first("CP.CUSTOMER_ID = ? and CP.ACTIVE = 1", "CP.CONTACTPERSONNUMBER desc, CP.CONTACTPERSON_ID desc", customerId);
	}

	public ContactPerson getContactPersonForPHSFibuExport(long customerId) throws ServerArchipelException {
		// Falls back to the customer's first active contact person when there is neither a
		// statement nor an invoice contact.
		return getInvoiceCPWhenStatementCPNotFound(customerId) != null ? getInvoiceCPWhenStatementCPNotFound(customerId)
				: getFirstContactPersonForCustomer(customerId);
	}

	public ContactPerson getContactPersonForContactPersonNumberAndCustomerNumber(long contactPersonNumber, long customerNumber) throws ServerArchipelException {
		// Resolves the customer by its customer number through a subquery; if the number matches
		// several customers, the lowest-numbered matching contact person across them is returned.
		return first("CP.CONTACTPERSONNUMBER = ? and CP.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)", null,
				contactPersonNumber, customerNumber);
	}

	/** By number (isCPNumber: contactPerson is the number) or by name, among the contact persons of the customer (by id, else by number). */
	public ContactPerson getContactPersonForCPNumberOrCPNameAndCustomerNumber(long customerNumber, String contactPerson, boolean isCPNumber, long customerId)
			throws ServerArchipelException {
		// A positive customerId selects the customer by id; otherwise customerNumber is used
		// through the CUSTOMER table.
		String customerCondition = customerId > 0 ? "CP.CUSTOMER_ID = ?" : "CP.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)";
		Object customer = customerId > 0 ? customerId : customerNumber;
		if (isCPNumber) {
			// Text that is not a whole number makes Long.valueOf throw NumberFormatException.
			return first(customerCondition + " and CP.CONTACTPERSONNUMBER = ?", null, customer, Long.valueOf(contactPerson.trim()));
		}
		// Names are compared case-insensitively through upper on both sides.
		return first(customerCondition + " and upper(CP.NAME) = upper(?)", null, customer, contactPerson);
	}

	public ContactPerson loadContactPersonByNumber(int number, long plantId) throws ServerArchipelException {
		// Limits the search to customers whose default business unit belongs to the plant.
		return first("CP.CONTACTPERSONNUMBER = ? and CP.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNIT B where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " and B.PLANT_ID = ?)", null, number, plantId);
	}

	// ------------------------------------------------------------------ overviews

	/** The contact persons of the customer (by number); displaySuspended 1 also shows the inactive ones. */
	public ArrayList getContactPersonOverview(long customerNumber, int displaySuspended) throws ServerArchipelException {
		// Only the value 1 shows inactive contact persons; any other value filters to active ones.
		return select("CP.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)" + (displaySuspended == 1 ? "" : " and CP.ACTIVE = 1"),
				null, customerNumber);
	}

	/** Whether the customer has contact persons; showUnEntered 1 counts only those without a name. */
	public boolean existsContactPersonOverview(long customerId, int showUnEntered) throws ServerArchipelException {
		// With showUnEntered 1, both NULL and empty names count as unentered.
		return id("select count(*) from CONTACTPERSON where CUSTOMER_ID = ?" + (showUnEntered == 1 ? " and (NAME is null or NAME = '')" : ""),
				customerId) > 0;
	}

	/** A contact person may be inactivated unless it is the last active one of its address. */
	public boolean canInactivateContactPerson(long customerAddressId) throws ServerArchipelException {
		// Allowed only when more than one active contact person exists for the address; with a
		// count of 1 the answer is false.
		return id("select count(*) from CONTACTPERSON where CUSTOMERADDRESS_ID = ? and ACTIVE = 1", customerAddressId) > 1;
	}

	/**
	 * Runs one query per customer id, so the result follows the order of the given list and,
	 * within a customer, the number order.
	 */
	public List<ContactPersonDTO> getContactPersonsForRA(List<Long> customerIds) throws ServerArchipelException {
		List<ContactPersonDTO> list = new ArrayList<ContactPersonDTO>();
		for (Long customerId : customerIds) {
			for (ContactPerson cp : select("CP.CUSTOMER_ID = ? and CP.ACTIVE = 1", null, customerId)) {
				ContactPersonDTO dto = new ContactPersonDTO();
				dto.setId(cp.getID());
				dto.setCustomerID(customerId);
				dto.setName(cp.getName());
				dto.setPhone(cp.getPhone());
				dto.setEmail(cp.getEMail());
				list.add(dto);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ updates

	/** Only one invoice contact per customer: the others of the customer lose the mark (except those of address customerAddressId). */
	public void uncheckAllOtherInvoiceContactPersons(long customerAddressId, long otherCustomerId) throws ServerArchipelException {
		// The coalesce makes rows without an address compare as -1, so they lose the mark too
		// unless customerAddressId is -1. Example: with address 7, rows of address 7 keep the mark
		// and rows of other addresses or none are cleared.
		execute("update CONTACTPERSON set INVOICECONTACT = 0 where CUSTOMER_ID = ? and coalesce(CUSTOMERADDRESS_ID, -1) <> ?", otherCustomerId, customerAddressId);
	}

	public void uncheckAllOtherStatementContactPersons(long customerAddressId, long otherCustomerId) throws ServerArchipelException {
		execute("update CONTACTPERSON set STATEMENTCONTACT = 0 where CUSTOMER_ID = ? and coalesce(CUSTOMERADDRESS_ID, -1) <> ?", otherCustomerId, customerAddressId);
	}

	public void updateContactPerson(long contactPersonId, String crCustomerName, String crCustomerPhone, String crCustomerEmail) throws ServerArchipelException {
		// Changes only name, phone and e-mail and stamps the current user and time, leaving the
		// other columns as they are.
		execute("update CONTACTPERSON set NAME = ?, PHONE = ?, EMAIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?", crCustomerName,
				crCustomerPhone, crCustomerEmail, getSysUserID(), new Timestamp(System.currentTimeMillis()), contactPersonId);
	}
}
