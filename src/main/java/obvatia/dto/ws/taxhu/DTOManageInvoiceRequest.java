/*
 * Holds one invoice of the Hungarian tax export as a mutable bean: whoever fills it sets the
 * header, customer and total fields through the setters and adds rows to the line and VAT-summary
 * lists, and the export reads them back through the getters. Nothing is computed or checked here,
 * so every value is exactly what the filler set. Until then, primitive fields are zero and object
 * fields are null, except the two lists.
 */
package obvatia.dto.ws.taxhu;

/**
 * One invoice (normal = invoice type 1, credit = 2) as the Hungarian tax export sends it: header data,
 * seller-side customer data, totals, its lines and its VAT summary. Filled by the invoice header PD
 * (getInvoicesForSchedulerHUTaxExport / getInvoicesForResendHUTaxExport).
 */
public class DTOManageInvoiceRequest {
	private long invoiceHeaderID;
	private long invoiceNumber;
	private int invoiceType;
	/**
	 * A primitive long, so it reads 0 when never set; nothing in this class ties it to
	 * invoiceType.
	 */
	private long originalInvoiceNumber;
	/**
	 * The dates stay null until set, and the getters return the stored java.sql.Date object
	 * itself, so a caller that changes it changes this invoice.
	 */
	private java.sql.Date invoiceDate;
	private java.sql.Date deliveryDate;
	private java.sql.Date paymentDate;
	private String currencyCode;
	/**
	 * Stored as given; 0.0 until set, with no check here for a missing or non-positive rate.
	 */
	private double exchangeRate;
	private String paymentMethod;
	private String customerName;
	private String customerTaxNumber;
	private String customerCountryCode;
	private String customerPostalCode;
	private String customerCity;
	private String customerStreet;
	/**
	 * The totals are doubles kept as supplied; nothing here compares them with the sums of the
	 * lines or of the VAT summaries.
	 */
	private double totalNetAmount;
	private double totalVatAmount;
	private double payThisAmount;
	private int modificationIndex;
	/**
	 * Both lists start as empty ArrayLists, so a freshly built request can take rows through its
	 * getter without a null check.
	 */
	private java.util.List<DTOInvoiceLineRequest> invoiceLines = new java.util.ArrayList<>();
	private java.util.List<DTOInvoiceVATSummary> vatSummaries = new java.util.ArrayList<>();

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public long getOriginalInvoiceNumber() {
		return originalInvoiceNumber;
	}

	public void setOriginalInvoiceNumber(long originalInvoiceNumber) {
		this.originalInvoiceNumber = originalInvoiceNumber;
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(java.sql.Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public java.sql.Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(java.sql.Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerTaxNumber() {
		return customerTaxNumber;
	}

	public void setCustomerTaxNumber(String customerTaxNumber) {
		this.customerTaxNumber = customerTaxNumber;
	}

	public String getCustomerCountryCode() {
		return customerCountryCode;
	}

	public void setCustomerCountryCode(String customerCountryCode) {
		this.customerCountryCode = customerCountryCode;
	}

	public String getCustomerPostalCode() {
		return customerPostalCode;
	}

	public void setCustomerPostalCode(String customerPostalCode) {
		this.customerPostalCode = customerPostalCode;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerStreet() {
		return customerStreet;
	}

	public void setCustomerStreet(String customerStreet) {
		this.customerStreet = customerStreet;
	}

	public double getTotalNetAmount() {
		return totalNetAmount;
	}

	public void setTotalNetAmount(double totalNetAmount) {
		this.totalNetAmount = totalNetAmount;
	}

	public double getTotalVatAmount() {
		return totalVatAmount;
	}

	public void setTotalVatAmount(double totalVatAmount) {
		this.totalVatAmount = totalVatAmount;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public int getModificationIndex() {
		return modificationIndex;
	}

	public void setModificationIndex(int modificationIndex) {
		this.modificationIndex = modificationIndex;
	}

	/**
	 * Returns the live list, not a copy: adding rows to the returned list adds them to this
	 * request.
	 */
	public java.util.List<DTOInvoiceLineRequest> getInvoiceLines() {
		return invoiceLines;
	}

	/**
	 * Stores the given reference without copying; passing null replaces the empty list, and later
	 * getInvoiceLines calls then return null.
	 */
	public void setInvoiceLines(java.util.List<DTOInvoiceLineRequest> invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	/**
	 * Like getInvoiceLines, this hands out the stored list itself.
	 */
	public java.util.List<DTOInvoiceVATSummary> getVatSummaries() {
		return vatSummaries;
	}

	/**
	 * Keeps the reference as passed, the same way setInvoiceLines does.
	 */
	public void setVatSummaries(java.util.List<DTOInvoiceVATSummary> vatSummaries) {
		this.vatSummaries = vatSummaries;
	}
}
