package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReceiveInStockHistory extends IPersistenceDelegate<ReceiveInStockHistory> {

	// e.g. .getCollectionForExportKardexShuttle(purchaseOrderNo);
	ArrayList<ReceiveInStockHistory> getCollectionForExportKardexShuttle(long arg0) throws ServerArchipelException;

	// e.g. pdReceiveInStockHistory.updateForExportKardexShuttle(purchaseOrderNo);
	void updateForExportKardexShuttle(long arg0) throws ServerArchipelException;

	// e.g. ageWeeks = (int)pdReceiveInStockHistory.getAgeInWeeksForRecentRSH(ui.getID());
	long getAgeInWeeksForRecentRSH(long arg0) throws ServerArchipelException;

	// e.g. pdReceiveInStockHistory.updateCheckedOutCompletelyForMoveStock(fromStockRoomLocationID,sqOld.getStockReservationPerGrade().getID(), 1);
	void updateCheckedOutCompletelyForMoveStock(long arg0, long arg1, int arg2) throws ServerArchipelException;
}
