package obvatia.ws.taxhu.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data of one invoice as reported to the Hungarian tax authority (the XML of a manageInvoice operation and of the export file).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "InvoiceData")
public class InvoiceData {
	/**
	 * A root element, so this object can be marshalled on its own. That XML, Base64-encoded, is
	 * what InvoiceOperationType.invoiceData carries.
	 */
	@XmlElement(name = "invoiceNumber")
	protected String invoiceNumber;
	@XmlElement(name = "invoiceCategory")
	protected String invoiceCategory;
	/**
	 * The dates stay text. Nothing here parses them or checks their format.
	 */
	@XmlElement(name = "invoiceIssueDate")
	protected String invoiceIssueDate;
	@XmlElement(name = "invoiceDeliveryDate")
	protected String invoiceDeliveryDate;
	@XmlElement(name = "paymentDate")
	protected String paymentDate;
	@XmlElement(name = "originalInvoiceNumber")
	protected String originalInvoiceNumber;
	/**
	 * An int, so it is always written, as 0 when never set. It cannot be left out of the XML.
	 */
	@XmlElement(name = "modificationIndex")
	protected int modificationIndex;
	@XmlElement(name = "currencyCode")
	protected String currencyCode;
	/**
	 * A primitive like the amounts below, so an unset rate is written as 0.0 rather than omitted.
	 */
	@XmlElement(name = "exchangeRate")
	protected double exchangeRate;
	@XmlElement(name = "paymentMethod")
	protected String paymentMethod;
	@XmlElement(name = "supplierTaxNumber")
	protected String supplierTaxNumber;
	@XmlElement(name = "supplierName")
	protected String supplierName;
	@XmlElement(name = "customerTaxNumber")
	protected String customerTaxNumber;
	@XmlElement(name = "customerName")
	protected String customerName;
	@XmlElement(name = "customerCountryCode")
	protected String customerCountryCode;
	@XmlElement(name = "customerPostalCode")
	protected String customerPostalCode;
	@XmlElement(name = "customerCity")
	protected String customerCity;
	@XmlElement(name = "customerStreet")
	protected String customerStreet;
	/**
	 * There is no setter for line or vatRateSummary: fill the list that the getter returns.
	 */
	@XmlElement(name = "line")
	protected List<InvoiceLineDataType> line;
	@XmlElement(name = "vatRateSummary")
	protected List<VatRateSummaryType> vatRateSummary;
	/**
	 * The totals are not derived from the lines or the VAT summaries. Nothing checks that net plus
	 * VAT equals gross, e.g. net 1000.0 and VAT 270.0 with gross 1270.0. The caller keeps them
	 * consistent.
	 */
	@XmlElement(name = "invoiceNetAmount")
	protected double invoiceNetAmount;
	@XmlElement(name = "invoiceVatAmount")
	protected double invoiceVatAmount;
	@XmlElement(name = "invoiceGrossAmount")
	protected double invoiceGrossAmount;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String value) {
		this.invoiceNumber = value;
	}

	public String getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(String value) {
		this.invoiceCategory = value;
	}

	public String getInvoiceIssueDate() {
		return invoiceIssueDate;
	}

	public void setInvoiceIssueDate(String value) {
		this.invoiceIssueDate = value;
	}

	public String getInvoiceDeliveryDate() {
		return invoiceDeliveryDate;
	}

	public void setInvoiceDeliveryDate(String value) {
		this.invoiceDeliveryDate = value;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String value) {
		this.paymentDate = value;
	}

	public String getOriginalInvoiceNumber() {
		return originalInvoiceNumber;
	}

	public void setOriginalInvoiceNumber(String value) {
		this.originalInvoiceNumber = value;
	}

	public int getModificationIndex() {
		return modificationIndex;
	}

	public void setModificationIndex(int value) {
		this.modificationIndex = value;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String value) {
		this.currencyCode = value;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double value) {
		this.exchangeRate = value;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String value) {
		this.paymentMethod = value;
	}

	public String getSupplierTaxNumber() {
		return supplierTaxNumber;
	}

	public void setSupplierTaxNumber(String value) {
		this.supplierTaxNumber = value;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String value) {
		this.supplierName = value;
	}

	public String getCustomerTaxNumber() {
		return customerTaxNumber;
	}

	public void setCustomerTaxNumber(String value) {
		this.customerTaxNumber = value;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String value) {
		this.customerName = value;
	}

	public String getCustomerCountryCode() {
		return customerCountryCode;
	}

	public void setCustomerCountryCode(String value) {
		this.customerCountryCode = value;
	}

	public String getCustomerPostalCode() {
		return customerPostalCode;
	}

	public void setCustomerPostalCode(String value) {
		this.customerPostalCode = value;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String value) {
		this.customerCity = value;
	}

	public String getCustomerStreet() {
		return customerStreet;
	}

	public void setCustomerStreet(String value) {
		this.customerStreet = value;
	}

	/**
	 * Never returns null: the list is created empty on first call. Additions to it go straight
	 * into the marshalled XML.
	 */
	public List<InvoiceLineDataType> getLine() {
		if (line == null) {
			line = new ArrayList<>();
		}
		return line;
	}

	/**
	 * Same as getLine: created on first call, and changes go into the XML.
	 */
	public List<VatRateSummaryType> getVatRateSummary() {
		if (vatRateSummary == null) {
			vatRateSummary = new ArrayList<>();
		}
		return vatRateSummary;
	}

	public double getInvoiceNetAmount() {
		return invoiceNetAmount;
	}

	public void setInvoiceNetAmount(double value) {
		this.invoiceNetAmount = value;
	}

	public double getInvoiceVatAmount() {
		return invoiceVatAmount;
	}

	public void setInvoiceVatAmount(double value) {
		this.invoiceVatAmount = value;
	}

	public double getInvoiceGrossAmount() {
		return invoiceGrossAmount;
	}

	public void setInvoiceGrossAmount(double value) {
		this.invoiceGrossAmount = value;
	}
}
