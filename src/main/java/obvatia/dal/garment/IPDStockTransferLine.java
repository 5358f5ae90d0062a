/*
 * Persistence contract for StockTransferLine entities. It adds two operations to the generic
 * delegate: a yes/no check over header, product, size definition and quality grade ids, and a
 * quantity update for one line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferLine extends IPersistenceDelegate<StockTransferLine> {

	boolean existRecordForUniqueItems(long stockTransferHeaderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	void updateQuantityReceivedForSDOPush(long stockTransferLineID, int quantityPerStockRoomLocation) throws ServerArchipelException;

}
