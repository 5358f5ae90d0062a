/*
 * Plain bean, not Serializable, whose ten fields are set one by one. Nothing here derives the net,
 * VAT or gross amount from the quantity, the unit price or the rate, so each value is sent exactly
 * as the caller stored it.
 */
package obvatia.dto.ws.taxhu;

/**
 * One invoice line sent to the Hungarian tax authority (manageInvoice): line id and number, description, quantity, unit, unit price, net/VAT/gross amounts and the VAT rate.
 */
public class DTOInvoiceLineRequest {
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long invoiceLineID;
	/**
	 * Kept apart from invoiceLineID; the two are not tied together here.
	 */
	private int lineNumber;
	private String description;
	/**
	 * The quantity and all money values are doubles, so binary rounding applies; for example 0.1 +
	 * 0.2 gives 0.30000000000000004.
	 */
	private double quantity;
	private String unitOfMeasure;
	private double unitPrice;
	private double netAmount;
	/**
	 * Stored as given; whether it is a fraction or a percent is not fixed here.
	 */
	private double vatRate;
	private double vatAmount;
	private double grossAmount;

	public long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(double netAmount) {
		this.netAmount = netAmount;
	}

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}

	public double getVatAmount() {
		return vatAmount;
	}

	public void setVatAmount(double vatAmount) {
		this.vatAmount = vatAmount;
	}

	public double getGrossAmount() {
		return grossAmount;
	}

	public void setGrossAmount(double grossAmount) {
		this.grossAmount = grossAmount;
	}
}
