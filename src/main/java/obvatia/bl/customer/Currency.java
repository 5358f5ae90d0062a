/*
 * Holds a currency's code, description, exchange rate and two decimal counts; the accessors only
 * store and return them.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: currency record, with the fields its persistence delegate reads and writes.
 */
public class Currency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * decimals and invoiceAmountDecimals are separate ints with separate setters, so invoice
	 * amounts can use a different number of decimals from other amounts.
	 */
	private int decimals;
	private String description;
	/**
	 * A double that reads 0.0 until set.
	 */
	private double exchangeRate;
	private int invoiceAmountDecimals;

	public Currency() {
		super();
	}

	public Currency(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so code, description and rate stay unset.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}
}
