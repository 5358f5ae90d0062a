/*
 * Persistent transfer line holding accepted, rejected and shipped quantities, each with a plain
 * getter and setter and no relation between them enforced.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockTransferLine.
 */
public class StockTransferLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * qtyAccepted is a double while the other two counts are int, so sums or comparisons across
	 * them are done in floating point.
	 */
	private double qtyAccepted;
	private int qtyRejected;
	private int qtyShipped;

	public StockTransferLine() {
	}

	public StockTransferLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public double getQtyAccepted() {
		return qtyAccepted;
	}

	public void setQtyAccepted(double qtyAccepted) {
		this.qtyAccepted = qtyAccepted;
	}

	public int getQtyRejected() {
		return qtyRejected;
	}

	public void setQtyRejected(int qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public int getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyShipped(int qtyShipped) {
		this.qtyShipped = qtyShipped;
	}

}
