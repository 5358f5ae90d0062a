/*
 * Persistence delegate contract for ReceiveInStockHistory. The two export methods share one long
 * purchase order number, one returning a typed list and one returning nothing.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReceiveInStockHistory extends IPersistenceDelegate<ReceiveInStockHistory> {

	ArrayList<ReceiveInStockHistory> getCollectionForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException;

	void updateForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException;

	/**
	 * Keyed by a single item ID and returns a long count rather than a record.
	 */
	long getAgeInWeeksForRecentRSH(long uiID) throws ServerArchipelException;

	void updateCheckedOutCompletelyForMoveStock(long fromStockRoomLocationID, long stockReservationPerGradeID, int checkedOut) throws ServerArchipelException;
}
