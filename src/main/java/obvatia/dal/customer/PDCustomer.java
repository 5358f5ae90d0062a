/*
 * Reads and writes CUSTOMER rows and serves the customer lookups of the invoicing, statement,
 * export and route code from one shared column list. COLUMNS, read() and row() turn a result row
 * into a Customer whose references (addresses, business units, debtor and so on) hold only an id,
 * apart from the currency, which is loaded at once. loadDetails() and the load* methods then
 * replace those stubs with further queries. INSERT_COLUMNS drives the CREATE and STORE statements
 * built in the constructor, and bindFields() must bind values in that column order. The
 * fill-in-place loaders read a fresh row with byId() and copy it into the caller's object,
 * throwing when the id is unknown.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.Main;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMER rows. A customer row also serves as debtor (DEBTOR_ID points to
 * the bill-to customer, itself for a debtor) and as master account (MASTERACCOUNT_ID). Addresses are
 * ADDRESS rows referenced by VISITADDRESS_ID, INVOICEADDRESS_ID and MAILADDRESS_ID; delivery days are
 * CUSTOMERDELIVERYDAY rows (TYPEOFMERCHADISE 1 = linen, 2 = garments).
 */
@Repository
@Scope("prototype")
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {

	/** The columns read into a Customer, in the order of read(). */
	static final String COLUMNS = "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.SEARCHNAME, C.EXTRANAME1, C.EXTRANAME2, C.ACTIVE, C.DATEACTIVE, "
			+ "C.DATEINACTIVE, C.LANGUAGE_ID, C.COUNTRY_ID, C.CURRENCY_ID, C.DEBTOR_ID, C.MASTERACCOUNT_ID, C.COMMONCUSTOMER_ID, C.CHAIN_ID, "
			+ "C.DEFAULTBUSINESSUNIT_ID, C.DEFAULTINVOICEBUSINESSUNIT_ID, C.INTERNALBU_ID, C.VISITADDRESS_ID, C.INVOICEADDRESS_ID, C.MAILADDRESS_ID, "
			+ "C.PHONENO, C.FAXNO, C.EMAIL, C.VATNUMBER, C.TAXABLE, C.COCNUMBER, C.PAYMENTTYPE, C.REMARK, C.USESGARMENTDISPENSER, C.INTERNETORDERING, C.USEWEARERGARMENTSBUDGET, "
			+ "C.SUPPRESSPRINTDELNOTE, C.SUPPRESSPRINTDELNOTEBATCH, C.EXPORTDELNOTESTOCSV, C.LEGACYCUSTOMERNUMBER, C.ASSOCIATIONTYPE, "
			+ "C.SALESPERSON_ID, C.INVOICEFREQUENCY_ID, C.PLANTDEPARTMENT_ID, "
			+ "(select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID), C.EDIMETHOD, C.ILNNUMBER, C.CONSIGNMENTNOTELEVEL, C.PNNUMBER, C.DAYSNOPREPCHARGE, C.SYSTEMUSER_ID, C.TIMESTAMP";

	/**
	 * Same columns and order as COLUMNS, without the table alias, the derived plant id and
	 * CONSIGNMENTNOTELEVEL, which are read but not written by CREATE or STORE. bindFields() binds
	 * in this order after CUSTOMER_ID, so a column added here needs a matching bind there and a
	 * new INSERT_COUNT.
	 */
	private static final String INSERT_COLUMNS = "CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, EXTRANAME1, EXTRANAME2, ACTIVE, DATEACTIVE, "
			+ "DATEINACTIVE, LANGUAGE_ID, COUNTRY_ID, CURRENCY_ID, DEBTOR_ID, MASTERACCOUNT_ID, COMMONCUSTOMER_ID, CHAIN_ID, "
			+ "DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, INTERNALBU_ID, VISITADDRESS_ID, INVOICEADDRESS_ID, MAILADDRESS_ID, "
			+ "PHONENO, FAXNO, EMAIL, VATNUMBER, TAXABLE, COCNUMBER, PAYMENTTYPE, REMARK, USESGARMENTDISPENSER, INTERNETORDERING, USEWEARERGARMENTSBUDGET, "
			+ "SUPPRESSPRINTDELNOTE, SUPPRESSPRINTDELNOTEBATCH, EXPORTDELNOTESTOCSV, LEGACYCUSTOMERNUMBER, ASSOCIATIONTYPE, SALESPERSON_ID, "
			+ "INVOICEFREQUENCY_ID, PLANTDEPARTMENT_ID, EDIMETHOD, ILNNUMBER, PNNUMBER, DAYSNOPREPCHARGE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * The number of names in INSERT_COLUMNS, which is also the number of placeholders getParams()
	 * puts into CREATE; the two must change together.
	 */
	private static final int INSERT_COUNT = 47;

	/**
	 * Fills the SQL templates and table name that the inherited create, store, remove, load and
	 * lock operations run; each prototype-scoped instance builds its own copy.
	 */
	public PDCustomer() {
		// Also the table whose next id create() fetches when a new customer must be its own
		// debtor.
		ID_TABLE = "CUSTOMER";
		// CUSTOMER_ID comes first here, while STORE puts it last in its where clause, so the same
		// bindFields() order serves both statements.
		CREATE = "insert into CUSTOMER (" + INSERT_COLUMNS + ") values (" + getParams(INSERT_COUNT) + ")";
		// Every column but the leading CUSTOMER_ID, each set from a parameter.
		STORE = "update CUSTOMER set " + INSERT_COLUMNS.substring(INSERT_COLUMNS.indexOf(", ") + 2).replace(", ", " = ?, ") + " = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMER where CUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMER C where C.CUSTOMER_ID = ?";
		// Reads the row's last writer and write time and locks the row with "for update" until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMER where CUSTOMER_ID = ? for update";
	}

	// ------------------------------------------------------------------ reading and writing rows

	/** Reads the COLUMNS of the current row, from column i on, into the customer; returns the next column. */
	static int read(ResultSet rs, Customer c, int i) throws SQLException {
		// Column order must follow COLUMNS exactly; with i = 1 the 49 columns are read and 50 is
		// returned, so a caller can read its own extra columns from there.
		c.setID(rs.getLong(i++));
		c.setNumber(rs.getLong(i++));
		c.setName(rs.getString(i++));
		c.setSearchName(rs.getString(i++));
		c.setExtraname1(rs.getString(i++));
		c.setExtraname2(rs.getString(i++));
		// Any value but "Y", NULL included, reads as false; bindFields() writes the flag back as
		// "Y" or "N".
		c.setActive("Y".equals(rs.getString(i++)));
		c.setDateActive(rs.getDate(i++));
		c.setDateInactive(rs.getDate(i++));
		// getLong() gives 0 for SQL NULL, so wasNull() is what tells an empty foreign key (a null
		// reference) from a real id.
		long id = rs.getLong(i++);
		c.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(i++);
		c.setCountry(rs.wasNull() ? null : new Country(id));
		id = rs.getLong(i++);
		// Unlike the other references the currency is loaded in full, one PDCurrency load per row
		// read.
		c.setCurrency(rs.wasNull() ? null : loadCurrency(id));
		id = rs.getLong(i++);
		c.setDebtor(rs.wasNull() ? null : new Debtor(id));
		id = rs.getLong(i++);
		c.setMasterAccount(rs.wasNull() ? null : new MasterAccount(id));
		id = rs.getLong(i++);
		c.setCommonCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(i++);
		c.setChain(rs.wasNull() ? null : new Chain(id));
		id = rs.getLong(i++);
		c.setDefaultBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(i++);
		c.setDefaultInvoiceBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(i++);
		c.setInternalBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(i++);
		c.setVisitAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(i++);
		c.setInvoiceAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(i++);
		c.setMailAddress(rs.wasNull() ? null : new Address(id));
		c.setPhoneNo(rs.getString(i++));
		c.setFaxNo(rs.getString(i++));
		c.setEMail(rs.getString(i++));
		c.setVatNumber(rs.getString(i++));
		c.setTaxable("Y".equals(rs.getString(i++)));
		c.setCocNumber(rs.getString(i++));
		c.setPaymentType(rs.getInt(i++));
		c.setRemark(rs.getString(i++));
		c.setUsesGarmentDispenser("Y".equals(rs.getString(i++)));
		// These flags are stored as numbers: only 1 is true, and NULL reads as 0, so false.
		c.setInternetOrdering(rs.getInt(i++) == 1);
		c.setWearerGarmentsBudget(rs.getInt(i++) == 1);
		c.setSuppressPrintDelNote(rs.getInt(i++) == 1);
		c.setSuppressPrintDelNoteBatch(rs.getInt(i++) == 1);
		c.setExportDelNoteInfo(rs.getInt(i++) == 1);
		c.setLegacyCustomerNumber(rs.getString(i++));
		c.setAssociationType(rs.getInt(i++));
		// An empty SALESPERSON_ID reads as 0; bindFields() writes 0 or less back as NULL, so the
		// round trip keeps the column empty.
		c.setSalesPersonID(rs.getLong(i++));
		id = rs.getLong(i++);
		c.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		id = rs.getLong(i++);
		c.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		// The plant id comes from the subquery in COLUMNS; it is only attached when a department
		// was read, and a NULL (read as 0) attaches nothing.
		id = rs.getLong(i++);
		if (c.getPlantDepartment() != null && id > 0) {
			c.getPlantDepartment().setPlant(new Plant(id));
		}
		c.setEdiMethod(rs.getInt(i++));
		c.setIlnNumber(rs.getLong(i++));
		c.setConsignmentNoteLevel(rs.getInt(i++));
		c.setPnNumber(rs.getInt(i++));
		c.setDaysNoPrepCharge(rs.getShort(i++));
		c.setSystemUserID(rs.getLong(i++));
		c.setTimestamp(rs.getTimestamp(i++));
		// The next unread column, for callers that select more than COLUMNS.
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Customer po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/** The customer's currency with its decimals: the invoices round their amounts to them. */
	private static Currency loadCurrency(long id) throws SQLException {
		// read() may only throw SQLException, so a failing currency load is wrapped in one and
		// surfaces through the calling query.
		Currency currency = new Currency(id);
		try {
			Main.getBean(PDCurrency.class).loadInfo(currency, false, true);
		} catch (ServerArchipelException e) {
			throw new SQLException(e);
		}
		return currency;
	}

	/** Binds every column but the id from index i on; returns the next index. */
	@Override
	protected int bindFields(PreparedStatement stmt, Customer c, long sysUserID, int i) throws SQLException {
		// Index i is the first placeholder after CUSTOMER_ID for CREATE and the first placeholder
		// of STORE; the order here mirrors INSERT_COLUMNS from CUSTOMERNUMBER to TIMESTAMP.
		stmt.setLong(i++, c.getNumber());
		stmt.setString(i++, c.getName());
		stmt.setString(i++, c.getSearchName());
		stmt.setString(i++, c.getExtraname1());
		stmt.setString(i++, c.getExtraname2());
		// Same encodings as read(): the ACTIVE, TAXABLE and dispenser flags as "Y"/"N", the later
		// flags as 1/0.
		stmt.setString(i++, c.isActive() ? "Y" : "N");
		stmt.setDate(i++, c.getDateActive());
		stmt.setDate(i++, c.getDateInactive());
		setRef(stmt, i++, c.getLanguage());
		setRef(stmt, i++, c.getCountry());
		setRef(stmt, i++, c.getCurrency());
		setRef(stmt, i++, c.getDebtor());
		setRef(stmt, i++, c.getMasterAccount());
		setRef(stmt, i++, c.getCommonCustomer());
		setRef(stmt, i++, c.getChain());
		setRef(stmt, i++, c.getDefaultBU());
		setRef(stmt, i++, c.getDefaultInvoiceBU());
		setRef(stmt, i++, c.getInternalBU());
		setRef(stmt, i++, c.getVisitAddress());
		setRef(stmt, i++, c.getInvoiceAddress());
		setRef(stmt, i++, c.getMailAddress());
		stmt.setString(i++, c.getPhoneNo());
		stmt.setString(i++, c.getFaxNo());
		stmt.setString(i++, c.getEMail());
		stmt.setString(i++, c.getVatNumber());
		stmt.setString(i++, c.isTaxable() ? "Y" : "N");
		stmt.setString(i++, c.getCocNumber());
		stmt.setInt(i++, c.getPaymentType());
		stmt.setString(i++, c.getRemark());
		stmt.setString(i++, c.isUsesGarmentDispenser() ? "Y" : "N");
		stmt.setInt(i++, c.isInternetOrdering() ? 1 : 0);
		stmt.setInt(i++, c.isWearerGarmentsBudget() ? 1 : 0);
		stmt.setInt(i++, c.isSuppressPrintDelNote() ? 1 : 0);
		stmt.setInt(i++, c.isSuppressPrintDelNoteBatch() ? 1 : 0);
		stmt.setInt(i++, c.isExportDelNoteInfo() ? 1 : 0);
		stmt.setString(i++, c.getLegacyCustomerNumber());
		stmt.setInt(i++, c.getAssociationType());
		// Example: a sales person id of 0 (what read() gives for an empty column) is written as
		// NULL, not as a reference to id 0.
		if (c.getSalesPersonID() > 0) {
			stmt.setLong(i++, c.getSalesPersonID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		setRef(stmt, i++, c.getInvoiceFrequency());
		setRef(stmt, i++, c.getPlantDepartment());
		stmt.setInt(i++, c.getEdiMethod());
		stmt.setLong(i++, c.getIlnNumber());
		// A customer without a PN number is stored with 0, which read() then gives back as 0.
		stmt.setInt(i++, c.getPnNumber() == null ? 0 : c.getPnNumber());
		// -999: not given (the web service's marker), stored as none
		stmt.setShort(i++, (short) Math.max(0, c.getDaysNoPrepCharge()));
		// The writer and write time always come from the call, not from the customer; the object's
		// own timestamp is left as it was.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Customer po, long sysUserID) throws Exception {
		// Example: a new customer with id 0 and no debtor gets the table's next id, say 1234,
		// before the insert, and DEBTOR_ID is written as 1234. A positive id already set is kept;
		// with a debtor given the id is left to super.create().
		if (po.getDebtor() == null) {
			// A new customer without a bill-to customer is its own debtor.
			po.setID(po.getID() > 0 ? po.getID() : getTableNextID(ID_TABLE));
			po.setDebtor(new Debtor(po.getID()));
		}
		return super.create(stmt, po, sysUserID);
	}

	@Override
	public void loadDetails(Customer po) throws ServerArchipelException {
		// Type 2 are garment delivery days and type 1 linen; each list is read by its own query.
		po.setGarmentDeliveryDays(loadDeliveryDays(po.getID(), 2));
		po.setLinenDeliveryDays(loadDeliveryDays(po.getID(), 1));
		// Each loadAddress() swaps the id-only stub for a full address, or for a bare one when the
		// ADDRESS row is missing; an absent reference stays null.
		if (po.getVisitAddress() != null) {
			po.setVisitAddress(loadAddress(po.getVisitAddress().getID()));
		}
		if (po.getInvoiceAddress() != null) {
			po.setInvoiceAddress(loadAddress(po.getInvoiceAddress().getID()));
		}
		if (po.getMailAddress() != null) {
			po.setMailAddress(loadAddress(po.getMailAddress().getID()));
		}
		if (po.getDefaultBU() != null) {
			// Only the code is filled into the existing reference objects; firstRow() supplies the
			// CODE of the matching row.
			po.getDefaultBU().setCode(firstRow("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", rs -> rs.getString(1), po.getDefaultBU().getID()));
		}
		if (po.getCurrency() != null) {
			po.getCurrency().setCode(firstRow("select CODE from CURRENCY where CURRENCY_ID = ?", rs -> rs.getString(1), po.getCurrency().getID()));
		}
		if (po.getLanguage() != null) {
			po.getLanguage().setCode(firstRow("select CODE from LANGUAGE where LANGUAGE_ID = ?", rs -> rs.getString(1), po.getLanguage().getID()));
		}
		if (po.getCountry() != null) {
			po.getCountry().setCode(firstRow("select CODE from COUNTRY where COUNTRY_ID = ?", rs -> rs.getString(1), po.getCountry().getID()));
		}
		// Set in every case, so a customer without a billing info row gets null here.
		po.setCustomerBillingInfo(loadBillingInfo(po.getID()));
	}

	/** The billing info of the customer (CUSTOMERBILLINGINFO row of the customer's id), or null. */
	private static CustomerBillingInfo loadBillingInfo(long customerID) throws ServerArchipelException {
		// The billing info row shares the customer's id as its own key, so at most the first match
		// is used.
		ArrayList<CustomerBillingInfo> info = Main.getBean(PDCustomerBillingInfo.class).select("T.CUSTOMERBILLINGINFO_ID = ?", customerID);
		return info.isEmpty() ? null : info.get(0);
	}

	@Override
	public ArrayList<Customer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The fixed "0=0" lets an optional criterion be appended with " and "; a null criteria
		// object lists every customer, ordered by number.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMER C where 0=0" + (where != null ? " and " + where : "") + " order by C.CUSTOMERNUMBER", sc, PDCustomer::row);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "number":
		case "customernumber":
			return "C.CUSTOMERNUMBER";
		case "name":
			return "C.NAME";
		case "searchName":
			return "C.SEARCHNAME";
		case "active":
		case "active_YN":
			return "C.ACTIVE";
		case "debtor":
			return "C.DEBTOR_ID";
		case "masterAccount":
			return "C.MASTERACCOUNT_ID";
		case "defaultBU":
		case "businessunit_id":
			return "C.DEFAULTBUSINESSUNIT_ID";
		default:
			return property;
		}
	}

	public ArrayList getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	// ------------------------------------------------------------------ small query helpers

	private ArrayList<Customer> select(String where, String order, Object... params) throws ServerArchipelException {
		// The order clause is optional; where is required and is used as given, so callers pass
		// only placeholders for values.
		return rows("select " + COLUMNS + " from CUSTOMER C where " + where + (order != null ? " order by " + order : ""), PDCustomer::row, params);
	}

	/** A Customer read from the COLUMNS of the current row. */
	static Customer row(ResultSet rs) throws SQLException {
		// Always starts at column 1, so queries built on row() must select COLUMNS first.
		Customer c = new Customer();
		read(rs, c, 1);
		return c;
	}

	private Customer selectOne(String where, Object... params) throws ServerArchipelException {
		ArrayList<Customer> al = select(where, null, params);
		// Takes the first row without checking that it is the only one; for a customer number this
		// gives the first match.
		return al.isEmpty() ? null : al.get(0);
	}

	private boolean flag(String column, long customerID) throws ServerArchipelException {
		// Only a stored 1 counts as true; NULL, 0 or a result below zero gives false.
		return Math.max(0, id("select " + column + " from CUSTOMER where CUSTOMER_ID = ?", customerID)) == 1;
	}

	private void copy(Customer from, Customer to) {
		// Loaders that copy into the caller's object fail with this unchecked exception when the
		// id has no row.
		if (from == null) {
			throw new IllegalStateException("customer " + to.getID() + " not found");
		}
		// Copies every field that read() fills except the id, so the target keeps its identity;
		// lists and details set by loadDetails() are not touched.
		to.setNumber(from.getNumber());
		to.setName(from.getName());
		to.setSearchName(from.getSearchName());
		to.setExtraname1(from.getExtraname1());
		to.setExtraname2(from.getExtraname2());
		to.setActive(from.isActive());
		to.setDateActive(from.getDateActive());
		to.setDateInactive(from.getDateInactive());
		to.setLanguage(from.getLanguage());
		to.setCountry(from.getCountry());
		to.setCurrency(from.getCurrency());
		to.setDebtor(from.getDebtor());
		to.setMasterAccount(from.getMasterAccount());
		to.setCommonCustomer(from.getCommonCustomer());
		to.setChain(from.getChain());
		to.setDefaultBU(from.getDefaultBU());
		to.setDefaultInvoiceBU(from.getDefaultInvoiceBU());
		to.setInternalBU(from.getInternalBU());
		to.setVisitAddress(from.getVisitAddress());
		to.setInvoiceAddress(from.getInvoiceAddress());
		to.setMailAddress(from.getMailAddress());
		to.setPhoneNo(from.getPhoneNo());
		to.setFaxNo(from.getFaxNo());
		to.setEMail(from.getEMail());
		to.setVatNumber(from.getVatNumber());
		to.setTaxable(from.isTaxable());
		to.setCocNumber(from.getCocNumber());
		to.setPaymentType(from.getPaymentType());
		to.setRemark(from.getRemark());
		to.setUsesGarmentDispenser(from.isUsesGarmentDispenser());
		to.setInternetOrdering(from.isInternetOrdering());
		to.setWearerGarmentsBudget(from.isWearerGarmentsBudget());
		to.setSuppressPrintDelNote(from.isSuppressPrintDelNote());
		to.setSuppressPrintDelNoteBatch(from.isSuppressPrintDelNoteBatch());
		to.setExportDelNoteInfo(from.isExportDelNoteInfo());
		to.setLegacyCustomerNumber(from.getLegacyCustomerNumber());
		to.setAssociationType(from.getAssociationType());
		to.setSalesPersonID(from.getSalesPersonID());
		to.setInvoiceFrequency(from.getInvoiceFrequency());
		to.setPlantDepartment(from.getPlantDepartment());
		to.setEdiMethod(from.getEdiMethod());
		to.setIlnNumber(from.getIlnNumber());
		to.setConsignmentNoteLevel(from.getConsignmentNoteLevel());
		to.setPnNumber(from.getPnNumber());
		to.setDaysNoPrepCharge(from.getDaysNoPrepCharge());
		to.setSystemUserID(from.getSystemUserID());
		to.setTimestamp(from.getTimestamp());
	}

	private Customer byId(long customerID) throws ServerArchipelException {
		// Null when the id has no row; the result carries only what read() fills, with no details.
		return selectOne("C.CUSTOMER_ID = ?", customerID);
	}

	private Address loadAddress(long addressID) throws ServerArchipelException {
		// An id of 0 or less means no address; a positive id always yields an Address, bare when
		// its row is missing.
		if (addressID <= 0) {
			return null;
		}
		Address found = firstRow("select STREET, STREET2, HOUSENR, HOUSENREXT, ZIPCODE, CITY, STATE, COUNTY, COUNTRY_ID from ADDRESS where ADDRESS_ID = ?", rs -> {
			Address a = new Address(addressID);
			a.setStreet(rs.getString(1));
			a.setStreet2(rs.getString(2));
			a.setHouseNr(rs.getInt(3));
			a.setHouseNrExt(rs.getString(4));
			a.setZipCode(rs.getString(5));
			a.setCity(rs.getString(6));
			a.setState(rs.getString(7));
			a.setCounty(rs.getString(8));
			long countryID = rs.getLong(9);
			a.setCountry(rs.wasNull() ? null : new Country(countryID));
			return a;
		}, addressID);
		return found != null ? found : new Address(addressID);
	}

	// ------------------------------------------------------------------ lookups

	public boolean existsCommonCustomer(long customerId) throws ServerArchipelException {
		// True only when the customer row exists and has a common customer set.
		return id("select count(*) from CUSTOMER where CUSTOMER_ID = ? and COMMONCUSTOMER_ID is not null", customerId) > 0;
	}

	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException {
		// Only active customers linked to the web user through WEBUSERCUSTOMER.
		return select("C.CUSTOMER_ID in (select WC.CUSTOMER_ID from WEBUSERCUSTOMER WC where WC.WEBUSER_ID = ?) and C.ACTIVE = 'Y'",
				"C.CUSTOMERNUMBER", webUserID);
	}

	public ArrayList getAllDebtors() throws ServerArchipelException {
		// A debtor is a row whose DEBTOR_ID points to itself; inactive debtors are included.
		return select("C.DEBTOR_ID = C.CUSTOMER_ID", "C.CUSTOMERNUMBER");
	}

	public Customer getCustomerForLCTTransaction(String customerName, ABSResourceBundle res) throws ServerArchipelException {
		// Matches the name or the search name case-insensitively among active customers; the same
		// text fills both placeholders.
		ArrayList<Customer> al = select("(upper(C.NAME) = upper(?) or upper(C.SEARCHNAME) = upper(?)) and C.ACTIVE = 'Y'", "C.CUSTOMERNUMBER",
				customerName, customerName);
		// Exactly one match is required: none or several raise an exception with the matching
		// resource message and the name.
		if (al.size() != 1) {
			throw new ServerArchipelException(getResourceBundle().getString(al.isEmpty() ? "msgCustomerNotFound" : "msgCustomerNotUnique") + " " + customerName);
		}
		return al.get(0);
	}

	public Customer getCustomerForStatement(long customerID) throws ServerArchipelException {
		Customer c = byId(customerID);
		if (c != null) {
			loadDetails(c);
			// the statement run reads the debtor's number, name and billing info (finance charges, statement settings)
			Debtor debtor = c.getDebtor();
			// The debtor is read as a separate row even when it is the customer itself; only its
			// number, name and billing info are copied into the debtor reference.
			Customer row = debtor == null ? null : byId(debtor.getID());
			if (row != null) {
				debtor.setNumber(row.getNumber());
				debtor.setName(row.getName());
				debtor.setCustomerBillingInfo(loadBillingInfo(debtor.getID()));
			}
		}
		return c;
	}

	public Customer getCustomerInfoForActive(long customerID) throws ServerArchipelException {
		// Returns the plain row read by byId(), or null for an unknown id; these lookups differ
		// only in name.
		return byId(customerID);
	}

	public Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException {
		return byId(customerID);
	}

	public Customer getCustomerMinimalInfoForWO(long customerID) throws ServerArchipelException {
		return byId(customerID);
	}

	public Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException {
		return byId(customerID);
	}

	public Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException {
		// The first customer with that number, or null.
		return selectOne("C.CUSTOMERNUMBER = ?", customerNumber);
	}

	public Customer getCustomerDetailsForUniqueItem(long customerID) throws ServerArchipelException {
		return byId(customerID);
	}

	public Customer loadCustInfoForCCT(long customerID) throws ServerArchipelException {
		Customer c = byId(customerID);
		// Only the invoice address is loaded in full; the other references stay id-only.
		if (c != null && c.getInvoiceAddress() != null) {
			c.setInvoiceAddress(loadAddress(c.getInvoiceAddress().getID()));
		}
		return c;
	}

	public Customer loadCustInfoForFreedomPay(long customerID) throws ServerArchipelException {
		return loadCustInfoForCCT(customerID);
	}

	public ArrayList getSelectedCustomersForStatement(int sortOn, long minCustNo, long maxCustNo, long frequencyID, String minChainCode,
			String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		// Only active debtors qualify; values are collected in params in the same order as their
		// placeholders.
		StringBuilder where = new StringBuilder("C.DEBTOR_ID = C.CUSTOMER_ID and C.ACTIVE = 'Y' and C.CUSTOMERNUMBER between ? and ?");
		List<Object> params = new ArrayList<Object>();
		params.add(minCustNo);
		// Example: minimum 100 and maximum 0 give "between 100 and Long.MAX_VALUE", so a missing
		// maximum leaves the range open.
		params.add(maxCustNo <= 0 ? Long.MAX_VALUE : maxCustNo);
		if (frequencyID > 0) {
			where.append(" and C.STATEMENTFREQUENCY_ID = ?");
			params.add(frequencyID);
		}
		if (layoutID > 0) {
			where.append(" and C.STATEMENTLAYOUT_ID = ?");
			params.add(layoutID);
		}
		if (defaultBUId > 0) {
			where.append(" and C.DEFAULTBUSINESSUNIT_ID = ?");
			params.add(defaultBUId);
		}
		if ((minChainCode != null && !minChainCode.isEmpty()) || (maxChainCode != null && !maxChainCode.isEmpty())) {
			where.append(" and C.CHAIN_ID in (select CH.CHAIN_ID from CHAIN CH where CH.CODE between ? and ?)");
			params.add(minChainCode == null ? "" : minChainCode);
			params.add(maxChainCode == null || maxChainCode.isEmpty() ? "\uffff" : maxChainCode);
		}
		// Returns only customer ids, ordered by name when sortOn is 1 and by number otherwise.
		return ids("select C.CUSTOMER_ID from CUSTOMER C where " + where + " order by " + (sortOn == 1 ? "C.NAME" : "C.CUSTOMERNUMBER"), params.toArray());
	}

	public boolean isCustomerActiveForDate(long customerID, Date date) throws ServerArchipelException {
		// DATEACTIVE counts from its own day and DATEINACTIVE is exclusive, so on the inactive
		// date itself the customer is no longer active; empty dates leave that side open. The
		// ACTIVE flag is not checked.
		return id("select count(*) from CUSTOMER where CUSTOMER_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?)"
				+ " and (DATEINACTIVE is null or DATEINACTIVE > ?)", customerID, date, date) > 0;
	}

	public boolean isCustomerDefaultOrProcessedBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException {
		// True when the unit is any one of the default, internal or default invoice business unit.
		return id("select count(*) from CUSTOMER where CUSTOMER_ID = ? and (DEFAULTBUSINESSUNIT_ID = ? or INTERNALBU_ID = ?"
				+ " or DEFAULTINVOICEBUSINESSUNIT_ID = ?)", customerID, businessUnitID, businessUnitID, businessUnitID) > 0;
	}

	public boolean isGarmentCust(long customerID) throws ServerArchipelException {
		// The dispenser query only runs when the customer has no garment delivery day.
		return id("select count(*) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = 2", customerID) > 0
				|| id("select count(*) from CUSTOMER where CUSTOMER_ID = ? and USESGARMENTDISPENSER = 'Y'", customerID) > 0;
	}

	public boolean isWearerGarmentBudget(long customerId) throws ServerArchipelException {
		return flag("USEWEARERGARMENTSBUDGET", customerId);
	}

	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException {
		return flag("SUPPRESSPRINTDELNOTE", customerID);
	}

	public boolean isCustomerSuppressPrintDelNoteBatch(long customerID) throws ServerArchipelException {
		return flag("SUPPRESSPRINTDELNOTEBATCH", customerID);
	}

	public boolean isExportDeliveryNotesToCSV(long customerID) throws ServerArchipelException {
		return flag("EXPORTDELNOTESTOCSV", customerID);
	}

	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		// copy() runs first so the reference ids loadDetails() follows are the stored ones; it
		// throws when the customer is unknown.
		copy(byId(customer.getID()), customer);
		loadDetails(customer);
		// the lines read the customer's locker management (its row has the customer's id), extra info, whether losses are charged and whether its deliveries are invoiced directly
		ArrayList<CustomerLockerManagement> locker = Main.getBean(PDCustomerLockerManagement.class).select("T.CUSTOMERLOCKERMANAGEMENT_ID = ?", customer.getID());
		customer.setCustomerLockerManagement(locker.isEmpty() ? null : locker.get(0));
		customer.setCustomerExtraInfo(new CustomerExtraInfo(customer.getID()));
		Main.getBean(IPDCustomerExtraInfo.class).loadInfo(customer.getCustomerExtraInfo(), false);
		// NVL turns empty columns into 0, so each flag defaults to off.
		long[] flags = firstRow("select NVL(CHARGELOSSFORPOOLITEMS, 0), NVL(CHARGELOSSCHARGE, 0), NVL(DIRECTINVDELIVERIES, 0) from CUSTOMER where CUSTOMER_ID = ?",
				rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) }, customer.getID());
		// The pool item setting keeps the stored number; the other two are true only for 1.
		customer.setChargeLossForPoolItems(flags[0]);
		customer.setChargeLossCharge(flags[1] == 1);
		customer.setDirectInvDeliveries(flags[2] == 1);
		// the invoice and statement runs read the debtor's billing info, invoice address and names (DEBTOR_ID may be empty)
		if (customer.getDebtor() != null) {
			// The debtor object is refilled from its own row, also when the debtor is the customer
			// itself, and throws when that row is missing.
			copy(byId(customer.getDebtor().getID()), customer.getDebtor());
			loadDetails(customer.getDebtor());
		}
	}

	public void loadCustomerShortInfo(Customer customer) throws ServerArchipelException {
		// Like the loaders below it, reads the plain row into the customer and throws when the id
		// is unknown.
		copy(byId(customer.getID()), customer);
	}

	public void loadCustomerNumberAndName(Customer customer) throws ServerArchipelException {
		// Unlike copy(), an unknown id leaves the customer unchanged.
		Customer c = byId(customer.getID());
		if (c != null) {
			customer.setNumber(c.getNumber());
			customer.setName(c.getName());
		}
	}

	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		copy(byId(customer.getID()), customer);
	}

	public void loadDetailForWeb(Customer customer) throws ServerArchipelException {
		copy(byId(customer.getID()), customer);
		loadDetails(customer);
	}

	public void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException {
		copy(byId(customer.getID()), customer);
	}

	public void loadInfoLink(CustomerLink customerLink) throws ServerArchipelException {
		// The link's id is used as a customer id; an unknown id leaves the link unchanged.
		Customer c = byId(customerLink.getID());
		if (c != null) {
			customerLink.setCustomerNumber(c.getNumber());
			customerLink.setName(c.getName());
		}
	}

	public ArrayList<DeliveryDay> loadDeliveryDays(long customerId, int deliveryType) throws ServerArchipelException {
		// Delivery type 1 or 2 selects linen or garment days, ordered by DAY_ID.
		return rows("select DAY_ID, TYPEOFMERCHADISE from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ? order by DAY_ID", rs -> {
			DeliveryDay dd = new DeliveryDay(new Day(rs.getLong(1)));
			// The stored type becomes its digit character: 1 gives '1' and 2 gives '2'.
			dd.setDeliveryType((char) ('0' + rs.getInt(2)));
			return dd;
		}, customerId, deliveryType);
	}

	public ArrayList<DeliveryDay> getAllDeliveryDays(long customerId, int deliveryType) throws ServerArchipelException {
		return loadDeliveryDays(customerId, deliveryType);
	}

	/**
	 * A delivery type of 0 or less merges linen and garment days; duplicates are dropped and the
	 * result is sorted. Example: linen days 1 and 3 and garment days 3 and 5 give [1, 3, 5].
	 */
	public List<Integer> getVisitDaysOfCustomer(long customerID, int deliveryType, int week) throws ServerArchipelException {
		// Delivery days repeat every week, so the week does not narrow them down.
		List<Integer> days = new ArrayList<Integer>();
		int[] types = deliveryType <= 0 ? new int[] { 1, 2 } : new int[] { deliveryType };
		for (int t : types) {
			for (DeliveryDay dd : loadDeliveryDays(customerID, t)) {
				if (!days.contains(dd.getDayNumber())) {
					days.add(dd.getDayNumber());
				}
			}
		}
		java.util.Collections.sort(days);
		return days;
	}

	public ArrayList<String> updateSalesPerson(int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson,
			long newSalesPersonID, String newPerson) throws ServerArchipelException {
		StringBuilder where = new StringBuilder("0=0");
		List<Object> params = new ArrayList<Object>();
		// the ZIP code of the visit address: mode 1 exact, any other mode starting with it (UpdateSalesPerson's "Exact" / "Starts")
		String target = zipCode == null ? "" : zipCode.trim();
		where.append(" and C.VISITADDRESS_ID in (select A.ADDRESS_ID from ADDRESS A where A.ZIPCODE " + (selectZIPCode == 1 ? "= ?)" : "like ?)"));
		// Example: ZIP "12" in mode 2 gives "like '12%'", selecting every visit address whose code
		// starts with 12.
		params.add(selectZIPCode == 1 ? target : target + "%");
		// Only with selectReplace 1 are customers limited to the current sales person; otherwise
		// every customer in the ZIP range is reassigned.
		if (selectReplace == 1) {
			where.append(" and C.SALESPERSON_ID = ?");
			params.add(currentSalesPersonID);
		}
		ArrayList<String> log = new ArrayList<String>();
		for (Customer c : select(where.toString(), "C.CUSTOMERNUMBER", params.toArray())) {
			// The old name is read before the update; when the customer had none, the caller's
			// current person name is logged.
			Object oldPerson = firstRow("select E.NAME from EMPLOYEE E where E.EMPLOYEE_ID = ?", r -> r.getObject(1), c.getSalesPersonID());
			Object zip = c.getVisitAddress() == null ? null : firstRow("select ZIPCODE from ADDRESS where ADDRESS_ID = ?", r -> r.getObject(1), c.getVisitAddress().getID());
			// Each customer is updated by its own statement, one per matching row.
			updateColumn("CUSTOMER", "SALESPERSON_ID", c.getID(), Long.valueOf(newSalesPersonID));
			// Same column widths as the header that UpdateSalesPerson writes (name 29, ZIP 15, old
			// sales person 15); the sales person is kept per customer, so the activity and product
			// columns stay empty.
			log.add(pad(c.getNumber() + " " + c.getName(), 29) + pad(zip, 15) + pad(oldPerson != null ? oldPerson : currentPerson, 15));
		}
		return log;
	}

	public long getAddressID(long customerID, String addressType) throws ServerArchipelException {
		// The type is matched case-insensitively; anything but INVOICE or MAIL selects the visit
		// address.
		String column = "INVOICE".equalsIgnoreCase(addressType) ? "INVOICEADDRESS_ID" : ("MAIL".equalsIgnoreCase(addressType) ? "MAILADDRESS_ID" : "VISITADDRESS_ID");
		return Math.max(0, id("select " + column + " from CUSTOMER where CUSTOMER_ID = ?", customerID));
	}

	public Address getVisitAddress(long customerID) throws ServerArchipelException {
		// Null when the customer has no visit address, since loadAddress() returns null for id 0.
		return loadAddress(getAddressID(customerID, "VISIT"));
	}

	public BusinessUnit getCustomerDefaultBU(long customerID) throws ServerArchipelException {
		// Only an id-only business unit is returned, or null when the column is empty.
		long id = Math.max(0, id("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", customerID));
		return id > 0 ? new BusinessUnit(id) : null;
	}

	public Currency getCustomerCurrency(long customerID) throws ServerArchipelException {
		long id = Math.max(0, id("select CURRENCY_ID from CUSTOMER where CUSTOMER_ID = ?", customerID));
		return id > 0 ? new Currency(id) : null;
	}

	public ArrayList getCustomerForCobraExport(String minClusterCode, String maxClusterCode, Language language) throws ServerArchipelException {
		ArrayList<Customer> al = select("C.ACTIVE = 'Y' and C.CUSTOMER_ID in (select CPC.CUSTOMER_ID from CUSTOMERSPERCLUSTER CPC, CUSTOMERCLUSTER CL"
				+ " where CL.CLUSTER_ID = CPC.CLUSTER_ID and CL.CODE between ? and ?)", "C.CUSTOMERNUMBER",
				minClusterCode == null ? "" : minClusterCode, maxClusterCode == null || maxClusterCode.isEmpty() ? "\uffff" : maxClusterCode);
		for (Customer c : al) {
			// A customer without a visit address gets an empty Address, so the export can read its
			// fields without a null check.
			c.setVisitAddress(c.getVisitAddress() != null ? loadAddress(c.getVisitAddress().getID()) : new Address());
			// The export shows the invoice address of the debtor; a customer without a debtor is its own debtor.
			Customer debtorRow = c.getDebtor() != null ? byId(c.getDebtor().getID()) : c;
			// When the debtor row cannot be read, the customer's own id, number and name are used.
			Debtor debtor = new Debtor(debtorRow != null ? debtorRow.getID() : c.getID());
			debtor.setNumber(debtorRow != null ? debtorRow.getNumber() : c.getNumber());
			debtor.setName(debtorRow != null ? debtorRow.getName() : c.getName());
			Address invoiceAddress = debtorRow != null && debtorRow.getInvoiceAddress() != null ? loadAddress(debtorRow.getInvoiceAddress().getID()) : null;
			// Without an invoice address on the debtor, the customer's visit address takes its
			// place.
			debtor.setInvoiceAddress(invoiceAddress != null ? invoiceAddress : c.getVisitAddress());
			c.setDebtor(debtor);
			// Each customer costs further queries here: its debtor, addresses and market segment.
			c.setMarketSegment(loadMarketSegment(c.getID(), language));
		}
		return al;
	}

	public ArrayList getCustomerInfoForAspect4(long debtorID) throws ServerArchipelException {
		// The list holds chain code, VAT number and CoC number in that order; it stays empty for
		// an unknown debtor.
		ArrayList<Object> row = new ArrayList<Object>();
		Customer c = byId(debtorID);
		if (c != null) {
			// An empty string stands for no chain; the chain's CODE is read by a separate query.
			row.add(c.getChain() == null ? "" : firstRow("select CODE from CHAIN where CHAIN_ID = ?", r -> r.getObject(1), c.getChain().getID()));
			row.add(c.getVatNumber());
			row.add(c.getCocNumber());
		}
		return row;
	}

	public ArrayList getDebtorsForFinanceChargeGeneration(long businessUnitID, boolean onlyActive) throws ServerArchipelException {
		// The default invoice unit decides; the default unit is used only when the invoice unit is
		// empty. Example: invoice unit 5 and default unit 3 match only for businessUnitID 5.
		return select("C.DEBTOR_ID = C.CUSTOMER_ID and (C.DEFAULTINVOICEBUSINESSUNIT_ID = ? or (C.DEFAULTINVOICEBUSINESSUNIT_ID is null and C.DEFAULTBUSINESSUNIT_ID = ?))"
				+ (onlyActive ? " and C.ACTIVE = 'Y'" : ""), "C.CUSTOMERNUMBER", businessUnitID, businessUnitID);
	}

	public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long businessUnitID, boolean onlyActive) throws ServerArchipelException {
		// LinkedHashMap keeps the debtors in customer number order; each debtor's list also holds
		// the debtor itself, as its DEBTOR_ID points to itself.
		HashMap<Customer, ArrayList<Customer>> map = new LinkedHashMap<Customer, ArrayList<Customer>>();
		for (Object o : getDebtorsForFinanceChargeGeneration(businessUnitID, onlyActive)) {
			Customer debtor = (Customer) o;
			map.put(debtor, select("C.DEBTOR_ID = ?" + (onlyActive ? " and C.ACTIVE = 'Y'" : ""), "C.CUSTOMERNUMBER", debtor.getID()));
		}
		return map;
	}

	public String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException {
		// Null when the customer is missing or the column is empty.
		Object o = firstRow("select EXTRANAME1 from CUSTOMER where CUSTOMER_ID = ?", r -> r.getObject(1), customerID);
		return o == null ? null : o.toString();
	}

	public int getMasterAccountNumber(long customerID) throws ServerArchipelException {
		// Reads the master account's customer number through a join of CUSTOMER with itself on
		// MASTERACCOUNT_ID.
		return (int) Math.max(0, id("select M.CUSTOMERNUMBER from CUSTOMER C, CUSTOMER M where C.CUSTOMER_ID = ? and M.CUSTOMER_ID = C.MASTERACCOUNT_ID",
				customerID));
	}

	public Date getLastInvoiceDate(long customerID) throws ServerArchipelException {
		// The newest invoice date of invoices delivered to this customer; with none, max() gives
		// NULL and the method returns null.
		Object o = firstRow("select max(INVOICEDATE) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ?", r -> r.getObject(1), customerID);
		// Any java.util.Date, a timestamp included, becomes a java.sql.Date with the same
		// milliseconds.
		return o instanceof java.util.Date ? new Date(((java.util.Date) o).getTime()) : null;
	}

	public long getCustomerIDForRouteControlBulkPackingID(long routeControlBulkPackingID) throws ServerArchipelException {
		return Math.max(0, id("select CUSTOMER_LINK_ID from ROUTECONTROLBULKPACKING where ROUTECONTROLBULKPACKING_ID = ?", routeControlBulkPackingID));
	}

	private List<DTONumber> customersForProcessBuffer(String extraWhere, Object... params) throws ServerArchipelException {
		// Customers with items waiting in the plant's process buffers (items with a stay in one of its
		// buffers that was entered and not left, as the buffer counts of PDUniqueItemBufferInfo; a
		// delivered item has left them), optionally limited to a product, size or product group.
		return rows("select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C, UNIQUEITEM UI, UNIQUEITEMBUFFERINFO B, PRODUCTIONPROCESSBUFFER PPB"
				+ " where UI.RELATEDCUSTOMER_ID = C.CUSTOMER_ID and B.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
				+ " and PPB.PRODUCTIONPROCESSBUFFER_ID = B.PRODUCTIONPROCESSBUFFER_ID and PPB.PLANT_ID = ?"
				+ " and B.ENTRYTIMESTAMP is not null and B.EXITTIMESTAMP is null" + extraWhere + " order by C.CUSTOMERNUMBER",
				rs -> new DTONumber(rs.getLong(1), rs.getLong(2), rs.getString(3)), params);
	}

	public List<DTONumber> findAllCustomersForProcessBuffer(long plantID) throws ServerArchipelException {
		return customersForProcessBuffer("", plantID);
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantID, long productID) throws ServerArchipelException {
		// Appended after the fixed conditions, so the extra clause starts with " and ".
		return customersForProcessBuffer(" and UI.PRODUCT_ID = ?", plantID, productID);
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long plantID, long productID, long sizeDefinitionID)
			throws ServerArchipelException {
		return customersForProcessBuffer(" and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ?", plantID, productID, sizeDefinitionID);
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantID, long productGroupID) throws ServerArchipelException {
		// Items whose product belongs to the product group, by a subquery on PRODUCT.
		return customersForProcessBuffer(" and UI.PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P where P.PRODUCTGROUP_ID = ?)", plantID, productGroupID);
	}

	// ------------------------------------------------------------------ exports

	private static String pad(Object o, int width) {
		// A too-long value is cut to width minus one and ends with a space, so columns always stay
		// apart. Example: pad("abc", 5) gives "abc  ".
		String s = o == null ? "" : o.toString();
		if (s.length() >= width) {
			return s.substring(0, width - 1) + " ";
		}
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static String text(Object o) {
		// Tabs and line breaks become spaces and semicolons commas, so a value cannot start a new
		// line or split a ';'-separated field.
		return o == null ? "" : o.toString().replace('\t', ' ').replace('\n', ' ').replace(';', ',');
	}

	/** The export folder named by the plant setting; the current folder when it is not set. */
	private static File exportFolder(Plant plant, String setting) throws ServerArchipelException {
		// With no plant or an empty setting the export goes to the working directory of the server
		// process.
		String dir = plant == null ? null : AppServer.getInstance().getStringSettingValue(plant, setting);
		File folder = new File(dir == null || dir.trim().isEmpty() ? "." : dir.trim());
		// Creates missing folders; a failure shows up later when the file is opened.
		folder.mkdirs();
		return folder;
	}

	public void exportOracleAccountReceivableCustomerInfo(ABSResourceBundle res, PlantProcess plantProcess, String separator) throws ServerArchipelException {
		Plant plant = plantProcess == null ? null : plantProcess.getPlant();
		// The timestamp to the second makes the file name unique per run, unless two runs fall in
		// the same second.
		File file = new File(exportFolder(plant, "EXPDIRORACLEAR"), "CUSTOMERS_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
		try (Writer w = new FileWriter(file)) {
			for (Object o : getAllDebtors()) {
				Customer c = (Customer) o;
				// getAllDebtors() returns inactive debtors as well, so they are skipped here.
				if (!c.isActive()) {
					continue;
				}
				Address a = c.getInvoiceAddress() != null ? loadAddress(c.getInvoiceAddress().getID()) : null;
				// One line per active debtor: number, name, street, ZIP code, city and VAT number,
				// joined by the caller's separator.
				w.write(c.getNumber() + separator + text(c.getName()) + separator + text(a == null ? null : a.getStreet()) + separator
						+ text(a == null ? null : a.getZipCode()) + separator + text(a == null ? null : a.getCity()) + separator + text(c.getVatNumber())
						+ System.lineSeparator());
			}
		} catch (IOException e) {
			// Write errors go to the exception handler instead of being thrown; the writer is
			// still closed by the try block.
			ExceptionHandlerServer.handle(e);
		}
	}

	public void export_AxaptaDK(Customer customer, Contact contact) throws ServerArchipelException {
		// The plant comes from the session's current business unit; without a session or unit the
		// export folder falls back to the working directory.
		Plant plant = getSession() == null || getSession().getCurrentBusinessUnit() == null ? null : getSession().getCurrentBusinessUnit().getPlant();
		File file = new File(exportFolder(plant, "EXPDIRAXAPTA"), "CUST_" + customer.getNumber() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".csv");
		Address a = customer.getVisitAddress() != null ? loadAddress(customer.getVisitAddress().getID()) : null;
		try (Writer w = new FileWriter(file)) {
			// A single ';'-separated line with the visit address, phone, email, VAT number and the
			// contact's id, empty without a contact.
			w.write(customer.getNumber() + ";" + text(customer.getName()) + ";" + text(a == null ? null : a.getStreet()) + ";"
					+ text(a == null ? null : a.getZipCode()) + ";" + text(a == null ? null : a.getCity()) + ";" + text(customer.getPhoneNo()) + ";"
					+ text(customer.getEMail()) + ";" + text(customer.getVatNumber()) + ";" + (contact == null ? "" : String.valueOf(contact.getID()))
					+ System.lineSeparator());
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	// ------------------------------------------------------------------ mobile, invoicing

	public List<obvatia.dto.ra.CustomerDTO> getAllCustomersForRa(String routeIDs, obvatia.bl.garment.MobileDevice mobileDevice, Date minRouteDate)
			throws ServerArchipelException {
		List<obvatia.dto.ra.CustomerDTO> list = new ArrayList<obvatia.dto.ra.CustomerDTO>();
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuilder in = new StringBuilder();
		if (routeIDs != null) {
			// Example: "4, 7," gives the placeholders "?, ?" and the parameters 4 and 7; blank
			// entries are skipped and a non-number makes Long.valueOf throw.
			for (String id : routeIDs.split(",")) {
				if (!id.trim().isEmpty()) {
					in.append(in.length() == 0 ? "?" : ", ?");
					params.add(Long.valueOf(id.trim()));
				}
			}
		}
		// Without any route id no query is run and the list stays empty.
		if (params.isEmpty()) {
			return list;
		}
		// Added last to match the placeholder after the route ids.
		params.add(minRouteDate);
		// The customers of the stops on the route controls of those routes, from the first route date on.
		return rows("select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER from CUSTOMER C, STOP S, ROUTECONTROL RC"
				+ " where S.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and RC.ROUTE_ID in (" + in
				+ ") and RC.DRIVINGDATE >= ? order by C.CUSTOMERNUMBER", rs -> {
					obvatia.dto.ra.CustomerDTO dto = new obvatia.dto.ra.CustomerDTO();
					// Only the customer id is filled in; the number serves only for ordering.
					dto.setId(rs.getLong(1));
					return dto;
				}, params.toArray());
	}

	public HashMap<Customer, ArrayList<obvatia.bl.billing.InvoiceHeader>> getInvoicesPerCustomerForClientExcessAmount(ArrayList<Customer> customers)
			throws ServerArchipelException {
		HashMap<Customer, ArrayList<obvatia.bl.billing.InvoiceHeader>> map = new LinkedHashMap<Customer, ArrayList<obvatia.bl.billing.InvoiceHeader>>();
		// A null list gives an empty map; customers without open excess lines get no entry, and
		// the map keeps the input order.
		if (customers == null) {
			return map;
		}
		for (Customer customer : customers) {
			// One entry per client invoice line with an excess amount that is not yet credited: the
			// caller reads the line id from SystemUserID and groups by client, EDI method and tax group.
			ArrayList<obvatia.bl.billing.InvoiceHeader> headers = rows("select IL.INVOICELINE_ID, IL.AMOUNT, IH.STARTDATE, IH.ENDDATE, IH.EDIMETHOD,"
					+ " IH.ACCOUNTINGSTRING, CL.CLIENT_ID, CL.CLIENTNUMBER, CL.NAME, D.CUSTOMER_ID, D.COUNTRY_ID from INVOICEHEADER IH"
					+ " left join CUSTOMER D on D.CUSTOMER_ID = nvl(IH.BILLTOCUSTOMER_LINK_ID, IH.DELTOCUSTOMER_LINK_ID), INVOICELINE IL, CLIENT CL"
					+ " where IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and CL.CLIENT_ID = IH.CLIENT_ID"
					+ " and IL.EXCESSAMOUNT = 1 and IL.EXCESSAMOUNTINVOICED = 0"
					+ " order by CL.CLIENTNUMBER, IH.EDIMETHOD, IH.ACCOUNTINGSTRING, IL.INVOICELINE_ID", rs -> {
						obvatia.bl.billing.InvoiceHeader ih = new obvatia.bl.billing.InvoiceHeader();
						ih.setSystemUserID(rs.getLong(1));
						ih.setSumInvoiceLineAmounts(rs.getDouble(2));
						ih.setStartDate(rs.getDate(3));
						ih.setEndDate(rs.getDate(4));
						ih.setEDIMethod(rs.getInt(5));
						ih.setAccountingString(rs.getString(6));
						obvatia.bl.pwb.Client client = new obvatia.bl.pwb.Client(rs.getLong(7));
						client.setClientNumber(rs.getLong(8));
						client.setName(rs.getString(9));
						ih.setInvoiceHeaderClient(client);
						// the invoice's debtor, in whose country the credit line's tax group is looked up
						ih.setDebtor(new Debtor(rs.getLong(10)));
						ih.getDebtor().setCountry(new Country(rs.getLong(11)));
						return ih;
					}, customer.getID());
			if (!headers.isEmpty()) {
				map.put(customer, headers);
			}
		}
		return map;
	}

	public long getTimeZoneHrsDiff(long customerID) throws ServerArchipelException {
		return Math.max(0, id("select P.TIMEZONEHRSDIFF from CUSTOMER C, BUSINESSUNIT B, PLANT P where C.CUSTOMER_ID = ?"
				+ " and B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and P.PLANT_ID = B.PLANT_ID", customerID));
	}

	public boolean getUseProdSizeSurchargePricing(long customerID) throws ServerArchipelException {
		return flag("USEPRODSIZESURCHARGEPRICING", customerID);
	}

	public void loadLACustomer(obvatia.dto.la.LACustomerDTO customer, boolean shipmentCheckScan) throws ServerArchipelException {
		// Left joins keep a customer without business unit or plant, giving plant id 0 and a null
		// code; an unknown customer leaves the DTO's fields as they were.
		firstRow("select C.CUSTOMERNUMBER, C.NAME, P.PLANT_ID, P.CODE from CUSTOMER C"
				+ " left join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID left join PLANT P on P.PLANT_ID = B.PLANT_ID"
				+ " where C.CUSTOMER_ID = ?", rs -> {
					customer.setNumber(rs.getLong(1));
					customer.setName(rs.getString(2));
					customer.setPlantID(rs.getLong(3));
					customer.setPlantCode(rs.getString(4));
					return customer;
				}, customer.getId());
		// Set whether or not the customer was found.
		customer.setShipmentCheckScan(shipmentCheckScan);
	}
	/** The customer's market segment with its description in the language; without one, an empty segment. */
	private obvatia.bl.customer.MarketSegment loadMarketSegment(long customerID, Language language) throws ServerArchipelException {
		// Starts with an empty code so a customer without a market segment still yields a usable
		// segment.
		obvatia.bl.customer.MarketSegment segment = new obvatia.bl.customer.MarketSegment();
		segment.setCode("");
		String description = firstRow("select M.MARKETSEGMENT_ID, M.CODE, (select D.DESCRIPTION from MARKETSEGMENT_DESC D"
				+ " where D.MARKETSEGMENT_ID = M.MARKETSEGMENT_ID and D.LANGUAGE_ID = ?) from CUSTOMER C, MARKETSEGMENT M"
				+ " where C.CUSTOMER_ID = ? and M.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID", rs -> {
					segment.setID(rs.getLong(1));
					segment.setCode(rs.getString(2) == null ? "" : rs.getString(2));
					return rs.getString(3) == null ? "" : rs.getString(3);
				}, language == null ? -1L : language.getID(), customerID);
		// Stored for the given language, as an empty string when no row or description was found.
		segment.setAllDescriptions(language, description == null ? "" : description);
		return segment;
	}
}
