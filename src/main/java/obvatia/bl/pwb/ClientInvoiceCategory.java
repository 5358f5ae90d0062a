/*
 * Holds an invoice category for clients of a customer in a business unit. It stores code and
 * description, type and invoiceTo codes, payment terms, minimum invoice amount and weight, an
 * invoice weight, a credit squeeze percentage, a label setting, and lists of category products and
 * special charges. ClientBillingInfo refers to one such category for each client. active and
 * defaultCategory are stored as given, and nothing here allows only one default category per
 * customer.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a ClientInvoiceCategory.
 */
public class ClientInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private BusinessUnit businessUnit;
	private int clientInvoiceType;
	private String code;
	/**
	 * Stored as a double with no range check; this class does not fix whether the value is a
	 * fraction or a whole percentage.
	 */
	private double creditSqueezePerc;
	private Customer customer;
	/**
	 * A flag only: setting it true here does not clear it on other categories.
	 */
	private boolean defaultCategory;
	private String description;
	private int invoiceLabels;
	private int invoiceTo;
	private double invoiceWeight;
	private boolean markClientPaidProducts;
	/**
	 * Minimum amount and minimum weight are plain stored values, and this class compares no
	 * invoice against them.
	 */
	private double minInvoiceAmount;
	private double minimumInvoiceWeight;
	private PaymentTerms paymentTerms;
	/**
	 * Both list getters return the stored ArrayList itself, so a caller that adds to it changes
	 * this category; both lists are null until set.
	 */
	private ArrayList<ClientInvoiceCategoryProduct> allClientInvoiceCategoryProducts;
	private ArrayList<ClientInvoiceCategoryCharge> allClientInvoiceCategorySpecialCharges;

	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		setID(id);
	}

	/**
	 * Sets nothing: booleans stay false, numbers stay 0, and references and lists stay null.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getClientInvoiceType() {
		return clientInvoiceType;
	}

	public void setClientInvoiceType(int clientInvoiceType) {
		this.clientInvoiceType = clientInvoiceType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(double creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	public void setDefaultCategory(boolean defaultCategory) {
		this.defaultCategory = defaultCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInvoiceLabels() {
		return invoiceLabels;
	}

	public void setInvoiceLabels(int invoiceLabels) {
		this.invoiceLabels = invoiceLabels;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public double getInvoiceWeight() {
		return invoiceWeight;
	}

	public void setInvoiceWeight(double invoiceWeight) {
		this.invoiceWeight = invoiceWeight;
	}

	public boolean isMarkClientPaidProducts() {
		return markClientPaidProducts;
	}

	public void setMarkClientPaidProducts(boolean markClientPaidProducts) {
		this.markClientPaidProducts = markClientPaidProducts;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public double getMinimumInvoiceWeight() {
		return minimumInvoiceWeight;
	}

	public void setMinimumInvoiceWeight(double minimumInvoiceWeight) {
		this.minimumInvoiceWeight = minimumInvoiceWeight;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public ArrayList<ClientInvoiceCategoryProduct> getAllClientInvoiceCategoryProducts() {
		return allClientInvoiceCategoryProducts;
	}

	public void setAllClientInvoiceCategoryProducts(ArrayList<ClientInvoiceCategoryProduct> allClientInvoiceCategoryProducts) {
		this.allClientInvoiceCategoryProducts = allClientInvoiceCategoryProducts;
	}

	public ArrayList<ClientInvoiceCategoryCharge> getAllClientInvoiceCategorySpecialCharges() {
		return allClientInvoiceCategorySpecialCharges;
	}

	public void setAllClientInvoiceCategorySpecialCharges(ArrayList<ClientInvoiceCategoryCharge> allClientInvoiceCategorySpecialCharges) {
		this.allClientInvoiceCategorySpecialCharges = allClientInvoiceCategorySpecialCharges;
	}

}
