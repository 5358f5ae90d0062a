/*
 * Pairs a quantity with a StockReservationPerGrade and holds no link back to an emblem, so the
 * owning record has to keep that association.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderLineEmblemReservation.
 */
public class WorkOrderLineEmblemReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to zero, and no check is made against the quantity available in the linked
	 * reservation.
	 */
	private int quantity;
	private StockReservationPerGrade stockReservationPerGrade;

	public WorkOrderLineEmblemReservation() {
	}

	public WorkOrderLineEmblemReservation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

}
