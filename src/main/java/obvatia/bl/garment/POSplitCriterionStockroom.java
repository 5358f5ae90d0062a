/*
 * Persistent link of a StockRoom to a POSplitCriterionType for one item type.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a POSplitCriterionStockroom.
 */
public class POSplitCriterionStockroom extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * An int whose values are not defined in this class; 0 on a new object.
	 */
	private int itemType;
	/**
	 * A separate long besides the ID held by PersistentObject; nothing in this class keeps the two
	 * equal.
	 */
	private long poSplitCriterionStockroom_ID;
	private POSplitCriterionType poSplitCriterionType;
	/**
	 * A StockRoom reference that stays null until set or loaded.
	 */
	private StockRoom stockroom;

	public POSplitCriterionStockroom() {
	}

	public POSplitCriterionStockroom(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public long getPoSplitCriterionStockroom_ID() {
		return poSplitCriterionStockroom_ID;
	}

	public void setPoSplitCriterionStockroom_ID(long poSplitCriterionStockroom_ID) {
		this.poSplitCriterionStockroom_ID = poSplitCriterionStockroom_ID;
	}

	public POSplitCriterionType getPoSplitCriterionType() {
		return poSplitCriterionType;
	}

	public void setPoSplitCriterionType(POSplitCriterionType poSplitCriterionType) {
		this.poSplitCriterionType = poSplitCriterionType;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

}
