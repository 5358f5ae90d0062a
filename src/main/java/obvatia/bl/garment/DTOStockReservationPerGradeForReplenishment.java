/*
 * Serializable carrier for one stock reservation row. It holds customer, product, size definition
 * and stock-definition-per-item IDs, on-stock, reserved and back-order quantities, a minimum
 * quantity and a customer-owned flag. Unlike the persistent classes here, it inherits no ID, so
 * the reservation's own ID is an ordinary field. Values are set one at a time through setters and
 * read back unchanged. Unset numbers stay 0 and the flag stays false.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a DTOStockReservationPerGradeForReplenishment.
 */
public class DTOStockReservationPerGradeForReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	/**
	 * Held as a long, unlike the int quantity fields. Arithmetic that mixes it with them is
	 * widened to long.
	 */
	private long minQtyNew;
	private long productID;
	private int qtyBackOrderReplenishment;
	private int qtyOnStock;
	private int qtyReserved;
	private long sizeDefinitionID;
	private long stockDefinitionPerItemID;
	private boolean customerOwned;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getMinQtyNew() {
		return minQtyNew;
	}

	public void setMinQtyNew(long minQtyNew) {
		this.minQtyNew = minQtyNew;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQtyBackOrderReplenishment() {
		return qtyBackOrderReplenishment;
	}

	public void setQtyBackOrderReplenishment(int qtyBackOrderReplenishment) {
		this.qtyBackOrderReplenishment = qtyBackOrderReplenishment;
	}

	public int getQtyOnStock() {
		return qtyOnStock;
	}

	public void setQtyOnStock(int qtyOnStock) {
		this.qtyOnStock = qtyOnStock;
	}

	public int getQtyReserved() {
		return qtyReserved;
	}

	public void setQtyReserved(int qtyReserved) {
		this.qtyReserved = qtyReserved;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getStockDefinitionPerItemID() {
		return stockDefinitionPerItemID;
	}

	public void setStockDefinitionPerItemID(long stockDefinitionPerItemID) {
		this.stockDefinitionPerItemID = stockDefinitionPerItemID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Like the other IDs, it reads 0 until a setter is called, so 0 cannot be told apart from "not
	 * set".
	 */
	private long stockReservationPerGradeID;
	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

}
