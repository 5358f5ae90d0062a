/*
 * Carries extra data for a stock transaction: a calculation price, a document number, and the ids
 * of the stock reservation per grade and of the stockroom location involved.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOStockTransaction.
 */
public class DTOStockTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * calculationPrice is a binary double, so sums of prices can pick up small rounding errors;
	 * the two ids are long values that read 0 until set.
	 */
	private double calculationPrice;
	private int documentNumber;
	private long stockReservationPerGradeID;
	private long stockRoomLocationID;

	public double getCalculationPrice() {
		return calculationPrice;
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

}
