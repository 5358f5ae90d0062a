/*
 * Holds a ProductSizeQuality record whose one own value, stockReservationPerGrade_ID, is a long
 * that starts at 0 and is stored and returned unchecked.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a ProductSizeQuality.
 */
public class ProductSizeQuality extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long stockReservationPerGrade_ID;

	public ProductSizeQuality() {
	}

	public ProductSizeQuality(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getStockReservationPerGrade_ID() {
		return stockReservationPerGrade_ID;
	}

	public void setStockReservationPerGrade_ID(long stockReservationPerGrade_ID) {
		this.stockReservationPerGrade_ID = stockReservationPerGrade_ID;
	}

}
