package obvatia.dto.ws.taxhu;

/**
 * VAT summary of an invoice for the Hungarian tax export: one row per VAT rate with net, VAT and gross amounts.
 */
public class DTOInvoiceVATSummary {
	/**
	 * Nothing here merges two rows with the same rate.
	 */
	private double vatRate;
	private double netAmount;
	private double vatAmount;
	private double grossAmount;

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}

	public double getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(double netAmount) {
		this.netAmount = netAmount;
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
