package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Purchase order lines (PURCHASEORDERLINE): quantities ordered, received and cancelled per line of
 * a purchase order header, with the supplier's product and size codes.
 */
public interface IPDPurchaseOrderLine extends IPersistenceDelegate<PurchaseOrderLine> {

	/**
	 * The lines of the purchase order to send to Red Kap (VFast layout 1, web ordering layout 2),
	 * with the order number on each line's header; lines with nothing left to order are left out.
	 */
	ArrayList<PurchaseOrderLine> getLinesForRedKapVFastExport(long purchaseOrderHeaderID, byte fileLayout) throws ServerArchipelException;

	/** Whether a line of the purchase order still waits for goods (received + cancelled below ordered). */
	boolean existsLinesNotCompleted(long purchaseOrderHeaderID) throws ServerArchipelException;

	/** The lines of the purchase order that still wait for goods, for the Kardex Shuttle file. */
	ArrayList getPurchaseOrderLinesForExportKardexShuttle(long purchaseOrderHeaderID) throws ServerArchipelException;

	/**
	 * Adds quantity to one quantity of the line: property "quantityOrdered", "quantityReceived" or
	 * "quantityCancelled".
	 */
	void updateQuantity(long purchaseOrderLineID, String quantityProperty, int quantity) throws ServerArchipelException;
}
