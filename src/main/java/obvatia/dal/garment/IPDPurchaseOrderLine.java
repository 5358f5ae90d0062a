package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseOrderLine extends IPersistenceDelegate<PurchaseOrderLine> {

	// e.g. ArrayList<PurchaseOrderLine> lines = pdPurchaseOrderLine.getLinesForRedKapVFastExport(id, fileLayout);
	ArrayList<PurchaseOrderLine> getLinesForRedKapVFastExport(long arg0, byte arg1) throws ServerArchipelException;

	// e.g. boolean completed = !pdPurchaseOrderLine.existsLinesNotCompleted(po.getID());
	boolean existsLinesNotCompleted(long arg0) throws ServerArchipelException;

	// e.g. lines = pdPurchaseOrderLine.getPurchaseOrderLinesForExportKardexShuttle(po.getID());
	ArrayList getPurchaseOrderLinesForExportKardexShuttle(long arg0) throws ServerArchipelException;

	// e.g. pdPurchaseOrderLine.updateQuantity(ipoLine.getID(), "quantityCancelled", sdoLine.getToCancelQty());
	void updateQuantity(long arg0, String arg1, int arg2) throws ServerArchipelException;
}
