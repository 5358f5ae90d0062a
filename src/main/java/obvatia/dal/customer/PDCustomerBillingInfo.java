/*
 * Maps CUSTOMERBILLINGINFO rows to CustomerBillingInfo objects and back, using the SQL strings set
 * in the constructor and two methods that work column by column. readDataIntoObject walks the
 * result columns in the exact order of COLUMNS, and bindFields walks the statement parameters in
 * the exact order of the insert and update column lists. A column added to one of these must
 * therefore be added to all of them at the same position. Linked rows travel as bare ids: on read,
 * each non-null id becomes a new object holding only that id, and boolean flags are stored as 1 or
 * 0. getCollection and select both build on COLUMNS and the shared row mapper, ordering by id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;

/**
 * Persistence delegate for CUSTOMERBILLINGINFO rows (customer billing info): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo {

	/**
	 * Every select in this class returns these columns in this order, and readDataIntoObject reads
	 * them by position, so this order is the contract between the SQL and the reader.
	 */
	private static final String COLUMNS = "T.CUSTOMERBILLINGINFO_ID, T.ATTACHINVOICECOPIES, T.BANKACCOUNT, T.BANKINSTITUTION_ID, T.COLLECTIONRESPONSIBLE_ID, T.CONSOLIDATEDINVOICE, T.CONSOLIDATEDINVOICELAYOUT_ID, T.CONSOLIDATEDREPORTINV, T.CONTACTPERSON_ID, T.CREDITLIMIT, T.CREDITSQUEEZEPERC, T.DELINQUENTMARKAFTER, T.FINANCECHARGEDAYS, T.FINANCECHARGEPUTON, T.GENERATEPAYMENT, T.IBANNO, T.INVOICEADDRESS_ID, T.LAUNDRYBANKINSTITUTION_ID, T.PAYBYCUSTOMER_ID, T.PAYBYCUSTOMERTYPE, T.PAYMENTTERMS_ID, T.PRINTINVOICE, T.PROFILENUMBER, T.SENDINVOICEBY, T.SENDSTATEMENT, T.SENDSTATEMENTBYEMAIL, T.STATEMENTCOPIES, T.STATEMENTCUTOFFDATE, T.STATEMENTFREQUENCY_ID, T.STATEMENTLAYOUT_ID, T.STATEMENTPERCUSTOMER, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerBillingInfo() {
		ID_TABLE = "CUSTOMERBILLINGINFO";
		// getParams(33) covers the id plus the 32 columns that bindFields binds; the id comes
		// first, so on insert bindFields starts at parameter 2.
		CREATE = "insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, ATTACHINVOICECOPIES, BANKACCOUNT, BANKINSTITUTION_ID, COLLECTIONRESPONSIBLE_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDINVOICELAYOUT_ID, CONSOLIDATEDREPORTINV, CONTACTPERSON_ID, CREDITLIMIT, CREDITSQUEEZEPERC, DELINQUENTMARKAFTER, FINANCECHARGEDAYS, FINANCECHARGEPUTON, GENERATEPAYMENT, IBANNO, INVOICEADDRESS_ID, LAUNDRYBANKINSTITUTION_ID, PAYBYCUSTOMER_ID, PAYBYCUSTOMERTYPE, PAYMENTTERMS_ID, PRINTINVOICE, PROFILENUMBER, SENDINVOICEBY, SENDSTATEMENT, SENDSTATEMENTBYEMAIL, STATEMENTCOPIES, STATEMENTCUTOFFDATE, STATEMENTFREQUENCY_ID, STATEMENTLAYOUT_ID, STATEMENTPERCUSTOMER, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(33) + ")";
		// The 32 set placeholders come first and the id comes last, so bindFields started at 1
		// returns 33, which is the index of the where placeholder.
		STORE = "update CUSTOMERBILLINGINFO set ATTACHINVOICECOPIES = ?, BANKACCOUNT = ?, BANKINSTITUTION_ID = ?, COLLECTIONRESPONSIBLE_ID = ?, CONSOLIDATEDINVOICE = ?, CONSOLIDATEDINVOICELAYOUT_ID = ?, CONSOLIDATEDREPORTINV = ?, CONTACTPERSON_ID = ?, CREDITLIMIT = ?, CREDITSQUEEZEPERC = ?, DELINQUENTMARKAFTER = ?, FINANCECHARGEDAYS = ?, FINANCECHARGEPUTON = ?, GENERATEPAYMENT = ?, IBANNO = ?, INVOICEADDRESS_ID = ?, LAUNDRYBANKINSTITUTION_ID = ?, PAYBYCUSTOMER_ID = ?, PAYBYCUSTOMERTYPE = ?, PAYMENTTERMS_ID = ?, PRINTINVOICE = ?, PROFILENUMBER = ?, SENDINVOICEBY = ?, SENDSTATEMENT = ?, SENDSTATEMENTBYEMAIL = ?, STATEMENTCOPIES = ?, STATEMENTCUTOFFDATE = ?, STATEMENTFREQUENCY_ID = ?, STATEMENTLAYOUT_ID = ?, STATEMENTPERCUSTOMER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBILLINGINFO_ID = ?";
		REMOVE = "delete from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERBILLINGINFO T where T.CUSTOMERBILLINGINFO_ID = ?";
		// Reads who last wrote the row and when; for update keeps the row locked until the
		// enclosing transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBILLINGINFO where CUSTOMERBILLINGINFO_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerBillingInfo po, int i) throws SQLException {
		// Returns the index after the last column read, so further columns of a wider select can
		// be read from there; started at 1, the 33 columns end at 34.
		po.setID(rs.getLong(i++));
		// A flag column reads as true only for exactly 1; 0, any other number and SQL NULL (which
		// getInt returns as 0) all read as false.
		po.setAttachInvoiceCopies(rs.getInt(i++) == 1);
		po.setBankAccount(rs.getString(i++));
		// getLong returns 0 for SQL NULL, so the wasNull call right after it is what tells a
		// missing reference from id 0. A NULL id gives a null reference; any other id gives a new
		// object that carries just that id, with nothing else loaded.
		long bankInstitutionID = rs.getLong(i++);
		po.setBankInstitution(rs.wasNull() ? null : new BankInstitution(bankInstitutionID));
		long collectionResponsibleID = rs.getLong(i++);
		po.setCollectionResponsible(rs.wasNull() ? null : new Employee(collectionResponsibleID));
		po.setConsolidatedInvoice(rs.getInt(i++) == 1);
		long consolidatedInvoiceLayoutID = rs.getLong(i++);
		po.setConsolidatedInvoiceLayout(rs.wasNull() ? null : new FormLayout(consolidatedInvoiceLayoutID));
		po.setConsolidatedReportInv(rs.getInt(i++) == 1);
		long contactPersonID = rs.getLong(i++);
		po.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		// Number columns have no such check, so a NULL credit limit, count or day figure reads as
		// 0.
		po.setCreditLimit(rs.getDouble(i++));
		po.setCreditSqueezePerc(rs.getDouble(i++));
		po.setDelinquentMarkAfter(rs.getInt(i++));
		po.setFinanceChargeDays(rs.getInt(i++));
		po.setFinanceChargePutOn(rs.getLong(i++));
		po.setGeneratePayment(rs.getLong(i++));
		po.setIbanno(rs.getString(i++));
		long invoiceAddressID = rs.getLong(i++);
		po.setInvoiceAddress(rs.wasNull() ? null : new Address(invoiceAddressID));
		long laundryBankInstitutionID = rs.getLong(i++);
		po.setLaundryBankInstitution(rs.wasNull() ? null : new BankInstitution(laundryBankInstitutionID));
		long payByCustomerID = rs.getLong(i++);
		po.setPayByCustomer(rs.wasNull() ? null : new Customer(payByCustomerID));
		po.setPayByCustomerType(rs.getInt(i++));
		long paymentTermsID = rs.getLong(i++);
		po.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
		po.setPrintInvoice(rs.getInt(i++));
		po.setProfileNumber(rs.getInt(i++));
		po.setSendInvoiceBy(rs.getInt(i++));
		po.setSendStatement(rs.getLong(i++));
		po.setSendStatementByEMail(rs.getInt(i++) == 1);
		po.setStatementCopies(rs.getInt(i++));
		// getDate returns null for a NULL cut-off date, so the field can be null after loading.
		po.setStatementCutOffDate(rs.getDate(i++));
		long statementFrequencyID = rs.getLong(i++);
		po.setStatementFrequency(rs.wasNull() ? null : new InvoiceFrequency(statementFrequencyID));
		long statementLayoutID = rs.getLong(i++);
		po.setStatementLayout(rs.wasNull() ? null : new FormLayout(statementLayoutID));
		po.setStatementPerCustomer(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds the 32 data columns from i onward, in the order of the insert and update lists, and
	 * returns the next free index. SYSTEMUSER_ID and TIMESTAMP are not taken from po but from
	 * sysUserID and the current clock, so every write stamps the row anew.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, CustomerBillingInfo po, long sysUserID, int i) throws SQLException {
		// Booleans are written as 1 or 0, the inverse of the == 1 test on read.
		stmt.setInt(i++, po.isAttachInvoiceCopies() ? 1 : 0);
		stmt.setString(i++, po.getBankAccount());
		// Each reference takes exactly one parameter, so the index advances by one whether or not
		// the reference is set.
		setRef(stmt, i++, po.getBankInstitution());
		setRef(stmt, i++, po.getCollectionResponsible());
		stmt.setInt(i++, po.isConsolidatedInvoice() ? 1 : 0);
		setRef(stmt, i++, po.getConsolidatedInvoiceLayout());
		stmt.setInt(i++, po.isConsolidatedReportInv() ? 1 : 0);
		setRef(stmt, i++, po.getContactPerson());
		stmt.setDouble(i++, po.getCreditLimit());
		stmt.setDouble(i++, po.getCreditSqueezePerc());
		stmt.setInt(i++, po.getDelinquentMarkAfter());
		stmt.setInt(i++, po.getFinanceChargeDays());
		stmt.setLong(i++, po.getFinanceChargePutOn());
		stmt.setLong(i++, po.getGeneratePayment());
		stmt.setString(i++, po.getIbanno());
		setRef(stmt, i++, po.getInvoiceAddress());
		setRef(stmt, i++, po.getLaundryBankInstitution());
		setRef(stmt, i++, po.getPayByCustomer());
		stmt.setInt(i++, po.getPayByCustomerType());
		setRef(stmt, i++, po.getPaymentTerms());
		stmt.setInt(i++, po.getPrintInvoice());
		stmt.setInt(i++, po.getProfileNumber());
		stmt.setInt(i++, po.getSendInvoiceBy());
		stmt.setLong(i++, po.getSendStatement());
		stmt.setInt(i++, po.isSendStatementByEMail() ? 1 : 0);
		stmt.setInt(i++, po.getStatementCopies());
		// A null cut-off date is handed to setDate as null.
		stmt.setDate(i++, po.getStatementCutOffDate());
		setRef(stmt, i++, po.getStatementFrequency());
		setRef(stmt, i++, po.getStatementLayout());
		stmt.setInt(i++, po.isStatementPerCustomer() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		// The timestamp comes from the JVM clock at bind time, not from the database clock.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * A null sc, or one that yields no condition, selects the whole table; the always-true 0=0
	 * lets an optional condition be appended with a plain and. Rows come back in id order.
	 */
	@Override
	public ArrayList<CustomerBillingInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMERBILLINGINFO T where 0=0" + (where != null ? " and " + where : "") + " order by T.CUSTOMERBILLINGINFO_ID", sc,
				this::row);
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerBillingInfo> select(String where, Object... params) throws ServerArchipelException {
		// The condition goes into the SQL text exactly as given, so it must refer to the table as
		// T; values belong in params, not in the text.
		return rows("select " + COLUMNS + " from CUSTOMERBILLINGINFO T where " + where + " order by T.CUSTOMERBILLINGINFO_ID", null, this::row, params);
	}

	/**
	 * Row mapper shared by getCollection and select: it builds a fresh object for each row and
	 * reads it from column 1.
	 */
	private CustomerBillingInfo row(ResultSet rs) throws SQLException {
		CustomerBillingInfo po = new CustomerBillingInfo();
		readDataIntoObject(rs, po, 1);
		return po;
	}

	/** Sets the statement cut-off date of the customer's billing info. */
	public void updateStatementCutOffDate(long customerID, Date cutOffDate) throws ServerArchipelException {
		// Only STATEMENTCUTOFFDATE changes; SYSTEMUSER_ID and TIMESTAMP keep their old values. The
		// id given is matched against CUSTOMERBILLINGINFO_ID.
		execute("update CUSTOMERBILLINGINFO set STATEMENTCUTOFFDATE = ? where CUSTOMERBILLINGINFO_ID = ?", cutOffDate, customerID);
	}
}
