package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferLine extends IPersistenceDelegate<StockTransferLine> {

	// e.g. existsRecordForUniqueItems = pdStockTransferLine.existRecordForUniqueItems(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID);
	boolean existRecordForUniqueItems(long arg0, long arg1, long arg2, long arg3) throws ServerArchipelException;

	// e.g. pdStockTransferLine.updateQuantityReceivedForSDOPush(stockTransferLineID, quantityPerStockRoomLocation);
	void updateQuantityReceivedForSDOPush(long arg0, int arg1) throws ServerArchipelException;

}
