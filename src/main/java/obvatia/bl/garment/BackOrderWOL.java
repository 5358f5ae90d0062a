/*
 * Holds one back order for a work order line: the WorkOrderLine it belongs to, the stock
 * reservation per grade it draws on, and a quantity, each through a plain accessor pair.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a BackOrderWOL.
 */
public class BackOrderWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The reservation and the work order line are independent references that start null; setting
	 * one does not affect the other.
	 */
	private StockReservationPerGrade stockReservationPerGrade;
	private WorkOrderLine workOrderLine;

	public BackOrderWOL() {
	}

	public BackOrderWOL(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	/**
	 * A plain int with no sign or range check, so any value, including a negative one, is stored
	 * as given; it starts at 0.
	 */
	private int quantity;
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
