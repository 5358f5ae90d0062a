package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	// e.g. pdStockTransferHeader.getWONumberFromStockTransferHeader(stockTransferHeaderID) : -999, docTypeWO);
	long getWONumberFromStockTransferHeader(long arg0) throws ServerArchipelException;

	// e.g. if ((stockTransferHeaderID > 0) && (pdStockTransferHeader.getWOOriginFromStockTransferHeader(stockTransferHeaderID) == 9)) {
	int getWOOriginFromStockTransferHeader(long arg0) throws ServerArchipelException;

	// e.g. pdStockTransferHeader.updateQuantityReceivedForSDOPush(stockTransferHeaderID);
	void updateQuantityReceivedForSDOPush(long arg0) throws ServerArchipelException;

}
