/*
 * Bundles a customer's billing settings into one PersistentObject: bank details, credit figures,
 * invoice and statement options, and linked records such as payment terms, layouts and a paying
 * customer. Every member is a bare accessor over its field. Setters assign, getters return the
 * same value or reference, and nothing checks ranges, formats or consistency between fields.
 * fillDefaultValues sets nothing, so a fresh object reads null, false or zero everywhere until a
 * caller fills it.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;

/**
 * Persistent object: customer billing info record, with the fields its persistence delegate reads and writes.
 */
public class CustomerBillingInfo extends PersistentObject {

	/**
	 * Fixed serialization version. If instances are serialized, changing it stops older streams
	 * from reading back.
	 */
	private static final long serialVersionUID = 1L;

	private boolean attachInvoiceCopies;
	/**
	 * Kept apart from ibanno. The two strings are stored independently, and neither is checked or
	 * derived from the other.
	 */
	private String bankAccount;
	/**
	 * Independent of laundryBankInstitution even though both have the same type. Setting one
	 * leaves the other unchanged.
	 */
	private BankInstitution bankInstitution;
	private Employee collectionResponsible;
	private boolean consolidatedInvoice;
	private FormLayout consolidatedInvoiceLayout;
	private boolean consolidatedReportInv;
	private ContactPerson contactPerson;
	/**
	 * Plain double with no bound. A negative or NaN value is stored as given, so any limit check
	 * has to happen in callers.
	 */
	private double creditLimit;
	/**
	 * Stored as given, with no link to creditLimit. Changing the limit does not recompute this
	 * value.
	 */
	private double creditSqueezePerc;
	private int delinquentMarkAfter;
	private int financeChargeDays;
	/**
	 * The three long fields financeChargePutOn, generatePayment and sendStatement hold raw
	 * numbers, not object references, so their meaning lies in the code that reads them.
	 */
	private long financeChargePutOn;
	private long generatePayment;
	private String ibanno;
	private Address invoiceAddress;
	private BankInstitution laundryBankInstitution;
	/**
	 * Set independently of payByCustomerType. Assigning a customer here does not update the type,
	 * and a null customer leaves the type as it was.
	 */
	private Customer payByCustomer;
	private int payByCustomerType;
	private PaymentTerms paymentTerms;
	/**
	 * printInvoice, sendInvoiceBy, profileNumber and statementCopies are plain ints with no range
	 * check. Zero is also what a fresh object reports.
	 */
	private int printInvoice;
	private int profileNumber;
	private int sendInvoiceBy;
	private long sendStatement;
	private boolean sendStatementByEMail;
	private int statementCopies;
	/**
	 * Separate from statementFrequency. Nothing here derives the next cut-off from the frequency.
	 */
	private Date statementCutOffDate;
	private InvoiceFrequency statementFrequency;
	private FormLayout statementLayout;
	private boolean statementPerCustomer;

	public CustomerBillingInfo() {
		super();
	}

	public CustomerBillingInfo(long id) {
		super(id);
	}

	/**
	 * Sets nothing. Each field keeps its Java default (null, false or 0) until a setter assigns
	 * it.
	 */
	public void fillDefaultValues() {
	}

	public boolean isAttachInvoiceCopies() {
		return attachInvoiceCopies;
	}

	public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
		this.attachInvoiceCopies = attachInvoiceCopies;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public BankInstitution getBankInstitution() {
		return bankInstitution;
	}

	public void setBankInstitution(BankInstitution bankInstitution) {
		this.bankInstitution = bankInstitution;
	}

	public Employee getCollectionResponsible() {
		return collectionResponsible;
	}

	public void setCollectionResponsible(Employee collectionResponsible) {
		this.collectionResponsible = collectionResponsible;
	}

	public boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public void setConsolidatedInvoice(boolean consolidatedInvoice) {
		this.consolidatedInvoice = consolidatedInvoice;
	}

	public FormLayout getConsolidatedInvoiceLayout() {
		return consolidatedInvoiceLayout;
	}

	public void setConsolidatedInvoiceLayout(FormLayout consolidatedInvoiceLayout) {
		this.consolidatedInvoiceLayout = consolidatedInvoiceLayout;
	}

	public boolean isConsolidatedReportInv() {
		return consolidatedReportInv;
	}

	public void setConsolidatedReportInv(boolean consolidatedReportInv) {
		this.consolidatedReportInv = consolidatedReportInv;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(double creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public int getDelinquentMarkAfter() {
		return delinquentMarkAfter;
	}

	public void setDelinquentMarkAfter(int delinquentMarkAfter) {
		this.delinquentMarkAfter = delinquentMarkAfter;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public long getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(long financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public long getGeneratePayment() {
		return generatePayment;
	}

	public void setGeneratePayment(long generatePayment) {
		this.generatePayment = generatePayment;
	}

	public String getIbanno() {
		return ibanno;
	}

	public void setIbanno(String ibanno) {
		this.ibanno = ibanno;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public BankInstitution getLaundryBankInstitution() {
		return laundryBankInstitution;
	}

	public void setLaundryBankInstitution(BankInstitution laundryBankInstitution) {
		this.laundryBankInstitution = laundryBankInstitution;
	}

	/**
	 * Returns the stored Customer reference itself, so changes made through it affect the same
	 * object that other holders see.
	 */
	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getPayByCustomerType() {
		return payByCustomerType;
	}

	public void setPayByCustomerType(int payByCustomerType) {
		this.payByCustomerType = payByCustomerType;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public int getPrintInvoice() {
		return printInvoice;
	}

	public void setPrintInvoice(int printInvoice) {
		this.printInvoice = printInvoice;
	}

	public int getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(int profileNumber) {
		this.profileNumber = profileNumber;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public long getSendStatement() {
		return sendStatement;
	}

	public void setSendStatement(long sendStatement) {
		this.sendStatement = sendStatement;
	}

	public boolean isSendStatementByEMail() {
		return sendStatementByEMail;
	}

	public void setSendStatementByEMail(boolean sendStatementByEMail) {
		this.sendStatementByEMail = sendStatementByEMail;
	}

	public int getStatementCopies() {
		return statementCopies;
	}

	public void setStatementCopies(int statementCopies) {
		this.statementCopies = statementCopies;
	}

	public Date getStatementCutOffDate() {
		return statementCutOffDate;
	}

	/**
	 * Stores the reference, not a copy. Because java.sql.Date is mutable, a caller that changes
	 * the passed object after this call also changes this record's value.
	 */
	public void setStatementCutOffDate(Date statementCutOffDate) {
		this.statementCutOffDate = statementCutOffDate;
	}

	public InvoiceFrequency getStatementFrequency() {
		return statementFrequency;
	}

	public void setStatementFrequency(InvoiceFrequency statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public FormLayout getStatementLayout() {
		return statementLayout;
	}

	public void setStatementLayout(FormLayout statementLayout) {
		this.statementLayout = statementLayout;
	}

	public boolean isStatementPerCustomer() {
		return statementPerCustomer;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}
}
