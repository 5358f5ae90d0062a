/*
 * Declares the persistence contract for ClientDeliveryNoteLine by binding IPDPOChild to that class
 * and adding line lookups, updates, counts and invoicing queries. Three methods take the same four
 * longs in the same order: note ID, product ID, size ID and finishing method ID. The other methods
 * work from a client, batch, plant process, plant or packing note ID, or from a
 * UniqueResidentialItem. Each method declares only ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDClientDeliveryNoteLine extends IPDPOChild<ClientDeliveryNoteLine>
{
    public ClientDeliveryNoteLine getClientDeliveryNoteLine(long clientDeliveryNoteId, long productId,
                                                      long sizeId, long finishingMethodId) throws ServerArchipelException;

    /**
     * Takes the same four keys as getClientDeliveryNoteLine but returns only a long, not the line
     * object.
     */
    public long getUniqueClientDeliveryNoteLine(long clientDeliveryNoteId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

    public ArrayList getDelayedProducts(long plantProcessId , boolean allowDelayedItems)
            throws ServerArchipelException;

    /**
     * The four key IDs are followed by four int values; selected and checked are ints rather than
     * booleans, so the compiler accepts any int for them.
     */
    public long updateLine(long clientDeliveryNoteId, long productId, long sizeId, long finishingMethodId, int countedQty, int scannedQty, int selected, int checked) throws ServerArchipelException;

    public ArrayList getMissingProducts(long clientId) throws ServerArchipelException;

    public ArrayList getIncompleteDeliveryNotes(long clientId, int type) throws ServerArchipelException;

    public int countDeliveryNoteLineNotCountedOut(long batchId) throws ServerArchipelException;

    /**
     * This overload adds an int mode; the one-argument form leaves the mode to the implementing
     * class.
     */
    public int countDeliveryNoteLineNotCountedOut(long batchId, int mode) throws ServerArchipelException;

    public ArrayList<ClientDeliveryNoteLine> addClientDeliveryNoteLinesForCounting(long plantId, long clientId,
                                                                                   long batchId, Date deliveryDate)
            throws ServerArchipelException;

    public ArrayList getNotInvoicedLines(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate,
                                         boolean excludeDelayedItems, int mode) throws ServerArchipelException;

    public void setLinesToInvoiced(List linesToInvoice) throws ServerArchipelException;

    public ArrayList getNotInvoicedLinesDirect(ArrayList ids, boolean excludeDelayedItems) throws ServerArchipelException;

    /**
     * capped is an int, whereas the otherwise similar getNotInvoicedLines takes an int mode in
     * that position.
     */
    public ArrayList getNotInvoicedLinesForCappedClient(long plantId, long businessUnitId, long clientId, Date fromDate,
                                                        Date toDate, boolean excludeDelayedItems, int capped)
            throws ServerArchipelException;

    public ArrayList<ClientDeliveryNoteLine> loadAll(long clientDelNoteId, boolean showDelayedItems)
            throws ServerArchipelException;

    /**
     * Shares its name with the one-argument getMissingProducts, but this form takes a packing note
     * ID, a long type and an int rowCount instead of a client ID.
     */
    public ArrayList getMissingProducts(long packingNoteId, long type, int rowCount) throws ServerArchipelException;

    /**
     * Takes a whole UniqueResidentialItem instead of key IDs and returns a ClientDeliveryNoteLine.
     */
    public ClientDeliveryNoteLine updateCDNLineAndLineScan(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException;

}
