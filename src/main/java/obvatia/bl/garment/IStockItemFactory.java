package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItem;

/**
 * Builds the stock objects that point to a product and size by id. StockRoomService is a field of
 * every GenericService and takes these objects from the bean that implements this interface
 * (ReserveProductSizeGradeOnStock), so it does not build product objects itself.
 */
public interface IStockItemFactory {

	/** A new, not yet stored, stock definition of product and size in the stockroom. */
	StockDefinitionPerItem newStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID,
			boolean customerOwned, long supplierID);

	/** A new, not yet stored, garment of product and size. */
	UniqueItem newUniqueItem(long productID, long sizeDefinitionID);
}
