/*
 * Holds how a client is billed: a debtor number, an insurance company with a policy number, the
 * invoice category, payment type, where invoices are sent, and bank data. The bank data is an
 * account, an IBAN and two bank institutions, one of them for the laundry. Client reaches this
 * object through its billingInfo field. The integer codes all start at 0.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.PersistentObject;

/**
 * Data of a ClientBillingInfo.
 */
public class ClientBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long debtorNr;
	/**
	 * The insurer is held as a Customer object, the same type used for the laundry's customers.
	 */
	private Customer insuranceCompany;
	private int insurancePolicyNumber;
	/**
	 * Kept as an int code rather than a boolean, so it can hold more than two values; it is 0
	 * until set.
	 */
	private int invoiceAppendExcessAmounts;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getDebtorNr() {
		return debtorNr;
	}

	public void setDebtorNr(long debtorNr) {
		this.debtorNr = debtorNr;
	}

	public Customer getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(Customer insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public int getInsurancePolicyNumber() {
		return insurancePolicyNumber;
	}

	public void setInsurancePolicyNumber(int insurancePolicyNumber) {
		this.insurancePolicyNumber = insurancePolicyNumber;
	}

	public int getInvoiceAppendExcessAmounts() {
		return invoiceAppendExcessAmounts;
	}

	public void setInvoiceAppendExcessAmounts(int invoiceAppendExcessAmounts) {
		this.invoiceAppendExcessAmounts = invoiceAppendExcessAmounts;
	}

	/**
	 * The ClientInvoiceCategory that carries the invoice rules for this client, such as minimum
	 * amounts, payment terms, products and special charges.
	 */
	private ClientInvoiceCategory invoiceCategory;

	public ClientInvoiceCategory getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(ClientInvoiceCategory invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	private int paymentType;

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	private int sendInvoiceTo;

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	/**
	 * bankAccount and ibanNumber are kept side by side, and setting one does not change the other.
	 */
	private String bankAccount;

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	private String ibanNumber;

	public String getIbanNumber() {
		return ibanNumber;
	}

	public void setIbanNumber(String ibanNumber) {
		this.ibanNumber = ibanNumber;
	}

	private BankInstitution bankInstitution;

	public BankInstitution getBankInstitution() {
		return bankInstitution;
	}

	public void setBankInstitution(BankInstitution bankInstitution) {
		this.bankInstitution = bankInstitution;
	}

	/**
	 * A second institution next to bankInstitution; the two are set and read independently.
	 */
	private BankInstitution laundryBankInstitution;

	public BankInstitution getLaundryBankInstitution() {
		return laundryBankInstitution;
	}

	public void setLaundryBankInstitution(BankInstitution laundryBankInstitution) {
		this.laundryBankInstitution = laundryBankInstitution;
	}
}
