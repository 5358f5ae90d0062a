/*
 * Links a WorkOrderLine to a StockTransaction with the quantity moved.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderStockTransaction.
 */
public class WorkOrderStockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as a long, while the quantities on WorkOrderLine are ints, so copying a value into
	 * a line needs a narrowing cast.
	 */
	private long quantity;
	private WorkOrderLine workOrderLine;
	private StockTransaction stockTransaction;

	public WorkOrderStockTransaction() {
	}

	public WorkOrderStockTransaction(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

}
