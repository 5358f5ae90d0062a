package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stock definitions (STOCKDEFINITIONPERITEM): one per product and size kept in a stockroom (per
 * customer for customer-owned stock), with minimum/maximum quantities and the default supplier.
 */
public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	/** The stock definition of product and size in the stockroom (customerID -1: general stock), or null. */
	StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned,
			long customerID) throws ServerArchipelException;

	/** Gives the definition the stockroom's first supplier (by priority) as default supplier when it has none. */
	void putDefaultSupplier(StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException;

	/** Value of one piece: the latest average purchase price of the product and size in the stockroom, else 0. */
	double getPieceValue(long stockDefinitionPerItemID) throws ServerArchipelException;

	/**
	 * Keyed by the definition id, so no loaded StockDefinitionPerItem is needed; minQtyNew is a
	 * long.
	 */
	void updateMinQtyNew(long stockDefinitionPerItemID, long minQtyNew) throws ServerArchipelException;
}
