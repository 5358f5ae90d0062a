/*
 * Persistence delegate contract for StockTransferHeader. Each extra method takes a stock transfer
 * header ID and returns a long number, an int origin, or nothing for the quantity update.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	long getWONumberFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException;

	int getWOOriginFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException;

	void updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException;

}
