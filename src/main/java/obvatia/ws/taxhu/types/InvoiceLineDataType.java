package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One line of an invoice's data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InvoiceLineDataType {
	/**
	 * Defaults to 0. Nothing here numbers the lines or checks that the numbers are unique.
	 */
	@XmlElement(name = "lineNumber")
	protected int lineNumber;
	@XmlElement(name = "lineDescription")
	protected String lineDescription;
	@XmlElement(name = "quantity")
	protected double quantity;
	@XmlElement(name = "unitOfMeasure")
	protected String unitOfMeasure;
	/**
	 * No amount is computed from another here. The caller sets quantity, unit price, net, VAT and
	 * gross, e.g. 2 × 500.0 gives a net of 1000.0.
	 */
	@XmlElement(name = "unitPrice")
	protected double unitPrice;
	@XmlElement(name = "lineNetAmount")
	protected double lineNetAmount;
	/**
	 * The rate is stored as given. Its scale is whatever the caller uses, and no conversion
	 * happens here.
	 */
	@XmlElement(name = "lineVatRate")
	protected double lineVatRate;
	@XmlElement(name = "lineVatAmount")
	protected double lineVatAmount;
	@XmlElement(name = "lineGrossAmount")
	protected double lineGrossAmount;

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int value) {
		this.lineNumber = value;
	}

	public String getLineDescription() {
		return lineDescription;
	}

	public void setLineDescription(String value) {
		this.lineDescription = value;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double value) {
		this.quantity = value;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String value) {
		this.unitOfMeasure = value;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double value) {
		this.unitPrice = value;
	}

	public double getLineNetAmount() {
		return lineNetAmount;
	}

	public void setLineNetAmount(double value) {
		this.lineNetAmount = value;
	}

	public double getLineVatRate() {
		return lineVatRate;
	}

	public void setLineVatRate(double value) {
		this.lineVatRate = value;
	}

	public double getLineVatAmount() {
		return lineVatAmount;
	}

	public void setLineVatAmount(double value) {
		this.lineVatAmount = value;
	}

	public double getLineGrossAmount() {
		return lineGrossAmount;
	}

	public void setLineGrossAmount(double value) {
		this.lineGrossAmount = value;
	}
}
