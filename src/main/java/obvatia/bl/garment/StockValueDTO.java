/*
 * Serializable carrier of a calculation price and a stock valuation method code, the same pair
 * StockTransaction stores; it is not a PersistentObject and has no id.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a StockValueDTO.
 */
public class StockValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double calculationPrice;
	private int stockValuationMethod;

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

}
