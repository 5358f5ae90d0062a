package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a StockValueDTO.
 */
public class StockValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double calculationPrice;
	private String stockValuationMethod;

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public String getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(String stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

}
