/*
 * Holds one PickListLineAS record: a line number, picked, required, to-pick and truck-difference
 * quantities, a stock type code, a completion flag, and references to its PickList, Product and
 * SizeDefinition. Every accessor reads or writes one field directly, with no validation and no
 * derived values, so any relation between the quantities must be kept by the code that sets them.
 * It implements IPOChild and links upward through the pickList field.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a PickListLineAS.
 */
public class PickListLineAS extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean confirmedCompletely;
	private long lineNumber;
	/**
	 * The four quantity fields are plain ints starting at 0; nothing here stops negatives or a
	 * picked count above the required one.
	 */
	private int qtyPicked;
	private int qtyRequired;
	private int qtyToPick;
	private int qtyTruckDifference;
	private int stockType;
	/**
	 * Held by reference: the getter returns the same PickList object the setter received, so
	 * changes to it are shared.
	 */
	private PickList pickList;
	private Product product;
	private SizeDefinition sizeDefinition;

	public PickListLineAS() {
	}

	public PickListLineAS(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isConfirmedCompletely() {
		return confirmedCompletely;
	}

	public void setConfirmedCompletely(boolean confirmedCompletely) {
		this.confirmedCompletely = confirmedCompletely;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public int getQtyRequired() {
		return qtyRequired;
	}

	public void setQtyRequired(int qtyRequired) {
		this.qtyRequired = qtyRequired;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public int getQtyTruckDifference() {
		return qtyTruckDifference;
	}

	public void setQtyTruckDifference(int qtyTruckDifference) {
		this.qtyTruckDifference = qtyTruckDifference;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	public PickList getPickList() {
		return pickList;
	}

	public void setPickList(PickList pickList) {
		this.pickList = pickList;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
