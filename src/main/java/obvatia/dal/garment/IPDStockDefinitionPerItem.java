package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	// e.g. StockDefinitionPerItem sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, false, -1);
	StockDefinitionPerItem getStockDefinitionPerItem(long arg0, long arg1, long arg2, boolean arg3, long arg4) throws ServerArchipelException;

	// e.g. pdStockDefinitionPerItem.putDefaultSupplier(sdi);
	void putDefaultSupplier(StockDefinitionPerItem arg0) throws ServerArchipelException;

	// e.g. return pdStockDefinitionPerItem.getPieceValue(sdi.getID());
	double getPieceValue(long arg0) throws ServerArchipelException;

	// e.g. pdStockDefinitionPerItem.updateMinQtyNew(sdi.getID(), minimumStockQuantityNew);
	void updateMinQtyNew(long arg0, long arg1) throws ServerArchipelException;
}
