/*
 * Binds a WorkOrderLine to a StockReservationPerGrade with a quantity; the line itself holds no
 * list of these reservations.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderLineReservation.
 */
public class WorkOrderLineReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderLineReservation() {
	}

	public WorkOrderLineReservation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private WorkOrderLine workOrderLine;
	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	private StockReservationPerGrade stockReservationPerGrade;
	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	/**
	 * An int that defaults to zero; no range or stock check is made here.
	 */
	private int quantity;
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
