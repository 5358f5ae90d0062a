package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Totals of one VAT rate of an invoice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VatRateSummaryType {
	/**
	 * Nothing here sums or checks these values. The caller builds them from the lines of this
	 * rate, e.g. two lines of net 500.0 give a vatRateNetAmount of 1000.0.
	 */
	@XmlElement(name = "vatRate")
	protected double vatRate;
	@XmlElement(name = "vatRateNetAmount")
	protected double vatRateNetAmount;
	@XmlElement(name = "vatRateVatAmount")
	protected double vatRateVatAmount;
	@XmlElement(name = "vatRateGrossAmount")
	protected double vatRateGrossAmount;

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double value) {
		this.vatRate = value;
	}

	public double getVatRateNetAmount() {
		return vatRateNetAmount;
	}

	public void setVatRateNetAmount(double value) {
		this.vatRateNetAmount = value;
	}

	public double getVatRateVatAmount() {
		return vatRateVatAmount;
	}

	public void setVatRateVatAmount(double value) {
		this.vatRateVatAmount = value;
	}

	public double getVatRateGrossAmount() {
		return vatRateGrossAmount;
	}

	public void setVatRateGrossAmount(double value) {
		this.vatRateGrossAmount = value;
	}
}
