/*
 * Persistent valuation layer. The all-values constructor fills every field in one call, while the
 * other two constructors leave fields at their defaults. It refers to its grade reservation and
 * stock transaction as objects, and keeps both the layer quantity and the quantity still in actual
 * stock as longs. No method here lowers qtyActualStock or checks it against quantity, so code that
 * consumes a layer must do both.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A FIFO valuation layer of a grade reservation (STOCKVALUEFIFO): quantity received at a piece value, and how much of it is still in stock.
 */
public class StockValueFifo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockReservationPerGrade stockReservationPerGrade;
	private int transactionType;
	private int origin;
	private double pieceValue;
	private long quantity;
	private long qtyActualStock;
	/**
	 * Boxed so it can be null when the layer has no purchase order; getPurchaseOrderNumber may
	 * then return null, and unboxing that to long throws NullPointerException.
	 */
	private Long purchaseOrderNumber;
	private Date transactionDate;
	private StockTransaction stockTransaction;

	public StockValueFifo() {
	}

	public StockValueFifo(long id) {
		super(id);
	}

	/**
	 * Quantities are long here though StockTransaction.quantity is int, so an int quantity widens
	 * without loss when passed in.
	 */
	public StockValueFifo(StockReservationPerGrade stockReservationPerGrade, int transactionType, int origin, double pieceValue,
			long quantity, long qtyActualStock, Long purchaseOrderNumber, Date transactionDate, StockTransaction stockTransaction) {
		this.stockReservationPerGrade = stockReservationPerGrade;
		this.transactionType = transactionType;
		this.origin = origin;
		this.pieceValue = pieceValue;
		this.quantity = quantity;
		this.qtyActualStock = qtyActualStock;
		this.purchaseOrderNumber = purchaseOrderNumber;
		this.transactionDate = transactionDate;
		this.stockTransaction = stockTransaction;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getQtyActualStock() {
		return qtyActualStock;
	}

	public void setQtyActualStock(long qtyActualStock) {
		this.qtyActualStock = qtyActualStock;
	}

	public Long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(Long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

}
