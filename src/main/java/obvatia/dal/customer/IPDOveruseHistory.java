/*
 * Extends the generic delegate for OveruseHistory with three additions. These are a write over
 * lines given with an InvoiceHeader, a map lookup by packing note line IDs and an existence check
 * for a PLPD on a delivery date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.OveruseHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for overuse history records.
 */
public interface IPDOveruseHistory extends IPersistenceDelegate<OveruseHistory> {

	void setLinesToInvoiced(ArrayList<OveruseHistory> ouhLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
	/**
	 * Returns a HashMap keyed by Long, so lookups must pass Long values, because an int key boxes
	 * to Integer and never matches.
	 */
	HashMap<Long,OveruseHistory> getAllOveruseHistoryToInvoice(ArrayList<Long> packingNoteLineIDs) throws ServerArchipelException;
	/**
	 * plpdID is a boxed Long, so a caller can pass null.
	 */
	boolean existsOveruseHistoryForPLPD(Long plpdID, Date deliveryDate) throws ServerArchipelException;
}
