/*
 * A persistent stock record for one QualityGrade of one StockDefinitionPerItem. It holds the
 * non-unique quantity, ordered and direct-issue quantities for unique and non-unique items,
 * reserved unique items with modifications, stock on hand and a first location.
 * StockRoomService.createOrGetStockReservationPerGrade builds a new one with only the definition
 * and grade set by id, so every quantity starts at 0 and firstLocation is null. StockQuantity rows
 * and FIFO value layers reach it by its id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockReservationPerGrade.
 */
public class StockReservationPerGrade extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long qtyNonUnique;
	private long qtyNonUniqueOrdered;
	private long qtyNonUniqueOrderedDirectIssue;
	private long qtyUniqueOrdered;
	private long qtyUniqueOrderedDirectIssue;
	private int qtyUniqueWithModifReserved;
	private QualityGrade qualityGrade;
	private StockDefinitionPerItem stockDefinitionPerItem;
	/**
	 * Null on rows created by createOrGetStockReservationPerGrade until a setter runs.
	 */
	private StockRoomLocation firstLocation;
	/**
	 * An int, unlike the long quantity fields above, so it cannot hold values outside the Integer
	 * range.
	 */
	private int qtyOnStock;

	public StockReservationPerGrade() {
	}

	/**
	 * A reference by id only. StockRoomService uses it as new StockReservationPerGrade(id) when it
	 * builds a StockQuantity for an existing reservation.
	 */
	public StockReservationPerGrade(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public long getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public long getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public long getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public int getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(int qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public StockRoomLocation getFirstLocation() {
		return firstLocation;
	}

	public void setFirstLocation(StockRoomLocation firstLocation) {
		this.firstLocation = firstLocation;
	}

	public int getQtyOnStock() {
		return qtyOnStock;
	}

	public void setQtyOnStock(int qtyOnStock) {
		this.qtyOnStock = qtyOnStock;
	}

}
