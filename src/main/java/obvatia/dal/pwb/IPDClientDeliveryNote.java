/*
 * Declares the persistence contract for ClientDeliveryNote records by binding IPersistenceDelegate
 * to that type and adding lookups, counts and updates keyed by batch, client, packing note, route,
 * stop and note IDs. Entity keys are passed as long values and dates as java.sql.Date, so callers
 * must convert java.util.Date values before calling. Results come back as domain objects, DTOs,
 * plain long IDs, counts, booleans or raw collections. Every method declares
 * ServerArchipelException as its only checked exception, so one catch covers both reads and
 * writes. The signatures impose no order in which the methods must be called.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ResidentialDeliveryNoteLine;
import obvatia.bl.pwb.ResidentialDeliveryNoteLineWeight;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binding the type parameter to ClientDeliveryNote makes the inherited operations take and return
 * that class, while many of the methods added here take bare long IDs instead.
 */
public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote>
{
    public Batch getBatchForPresort(long presortId, Date deliveryDate) throws ServerArchipelException;

    /**
     * The fourteen filters are positional, and ten of them are long IDs, so arguments passed in
     * the wrong order still compile; the raw ArrayList result leaves the element type to the
     * caller's cast.
     */
    public ArrayList getCollectionForClientDeliveryNoteReport(long plantId, long businessUnitId, long clientId, long routeId, long stopId,
                                                              long clientDelNoteId, int type, int status, long fromIndIntId, long toIndIntId,
                                                              long fromBatchId, long toBatchId, Date fromDate, Date toDate)
            throws ServerArchipelException;

    /**
     * The raw ArrayList result fixes no element type, so callers cast each element to what the
     * implementation puts in it.
     */
    public ArrayList getCollectionForClient(long clientId, Date date, boolean excludeClosed) throws ServerArchipelException;

    public DistributionPoint getDistributionPoint(long clientDelNoteId) throws ServerArchipelException;

    /**
     * This form has no collectByClient argument; which value it implies is set by the implementing
     * class, not by this contract.
     */
    public long getClientDelNoteIDInBatch(long clientId, long batchId, int type) throws ServerArchipelException;

    public long getClientDelNoteIDInBatch(long clientId, long batchId, int type, boolean collectByClient)
            throws ServerArchipelException;

    /**
     * Unlike the batch lookups around it, this count takes no batch ID, only a client ID and an
     * int type.
     */
    public int getNumberOfClientDelNotesInBatch(long clientId, int type) throws ServerArchipelException;

    public long getClientDelNoteIDInBulkBatch(long batchId, long productId) throws ServerArchipelException;

    public ArrayList getCollectionForSort(long plantId, long clientId, long sequenceLbl,
                                          int status, int type) throws ServerArchipelException;

    /**
     * The two "highest" queries differ in that the box variant also takes an int type, while the
     * sequence variant takes the batch ID alone.
     */
    public int getHighestSequenceNumberInBatch(long batchId) throws ServerArchipelException;

    public int getHighestBoxNumberInBatch(long batchId, int type) throws ServerArchipelException;

    /**
     * The field to read is chosen by a String name, so the compiler cannot check that the name
     * exists.
     */
    public long getNoteNumber(String fieldName) throws ServerArchipelException;

    public ArrayList<ClientDeliveryNote> getClientDelNotesInBatchForPaterNoster(long batchId)
            throws ServerArchipelException;

    /**
     * rangeFrom and rangeTo are int bounds, and selection is a raw ArrayList whose element type is
     * not checked by the compiler; the result is declared as a List, not an ArrayList.
     */
    public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchId, int rangeFrom, int rangeTo,
                                                                     ArrayList selection, boolean attachSpecCharges)
            throws ServerArchipelException;

    /**
     * Shorter of two overloads: it takes seven filters, and the nine-argument form below adds
     * allowDelayedItems and status.
     */
    public ArrayList getNotInvoicedClientDelNotes(long plantId, long businessUnitId, long clientId, Date fromDate,
                                                  Date toDate, int type, boolean excludeDelNotesWithCredits)
            throws ServerArchipelException;

    public boolean isNoteInvoiced(long clientDelNoteId) throws ServerArchipelException;

    public boolean isNoteAlreadyCorrected(long clientDelNoteId, long clientCreditLineId)
            throws ServerArchipelException;

    public ArrayList getNotInvoicedClientDelNotes(long plantId, long businessUnitId, long clientId, Date fromDate, Date toDate, int type, boolean excludeDelNotesWithCredits, boolean allowDelayedItems, int status)
            throws ServerArchipelException;

    /**
     * The notes arrive in a raw List, so the compiler does not check their element type.
     */
    public void setNotesToInvoiced(List notes) throws ServerArchipelException;

    /**
     * The type argument is a long here, whereas the getClientDelNoteIDInBatch overloads take it as
     * an int.
     */
    public long getAnyClientDelNoteIDInBatch(long clientId, long batchId, long type) throws ServerArchipelException;

    public boolean existsDeliveryHistory(long clientDelNoteId) throws ServerArchipelException;

    public ArrayList getNotesInfo(long clientId, Date fromDate, Date toDate) throws ServerArchipelException;

    public boolean getChangeDelDateInBatch(long batchId) throws ServerArchipelException;

    public void updateDelDateInBatch(long batchId, Date newDeliveryDate) throws ServerArchipelException;

    public Date getMinDeliveryDateInBatch(long batchId) throws ServerArchipelException;

    /**
     * Both direct-invoice methods take the note IDs in a raw ArrayList, so the ID wrapper type is
     * not fixed by the signature.
     */
    public ArrayList getClientDelNotesForDirectInvoice(long plantId, ArrayList clientDelNoteIds)
            throws ServerArchipelException;

    public ArrayList getNotInvoicedClientDelNotesDirect(ArrayList clientDelNoteIds,
                                                        boolean excludeDelNotesWithCredits)
            throws ServerArchipelException;

    public long getClientDelNoteIDInBatchFromOutscan(long clientId, long batchId) throws ServerArchipelException;

    public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientId)
            throws ServerArchipelException;

    /**
     * Although it is named as an update, it returns a raw ArrayList, so callers get a collection
     * back from the write.
     */
    public ArrayList updateCDNForSortDeviceScan(long oldClientDelNoteId, long newClientDelNoteId)
            throws ServerArchipelException;

    public int getSpecialChargeQty(long clientDelNoteId, long specialChargeId, int type)
            throws ServerArchipelException;

    /**
     * Has the same filters as the nine-argument getNotInvoicedClientDelNotes apart from type and
     * status, which it does not take.
     */
    public ArrayList getNotInvoicedClientDelNotesForCappedClient(long plantId, long businessUnitId,
                                                                 long clientId, Date fromDate, Date toDate,
                                                                 boolean excludeDelNotesWithCredits,
                                                                 boolean allowDelayedItems)
            throws ServerArchipelException;

    public boolean exceedsMaxSort(long clientId, long batchId, long maxSort) throws ServerArchipelException;

    public ClientDeliveryNote determineAdditionalClientDeliveryNote(long plantId, long clientId,
                                                                    long batchId) throws ServerArchipelException;

    /**
     * The map is keyed by ClientDeliveryNote objects, so lookups by key depend on that class's
     * equals and hashCode; the values are boxed Long.
     */
    public HashMap<ClientDeliveryNote, Long> getNotFullCDN(long clientId, long productId, long batchId)
            throws ServerArchipelException;

    public long duplicateClientDeliveryNote(long clientDelNoteId, long newBatchId) throws ServerArchipelException;

    public void cancelClientDeliveryNote(long clientDelNoteId) throws ServerArchipelException;

    /**
     * The caller supplies both the SendReportsFromServer instance and the
     * ProcessSaperionPDFArchiving process; the batch is identified only by its long ID.
     */
    public void exportToSaperionPDFArchiving(SendReportsFromServer reportProcess, long batchId, ProcessSaperionPDFArchiving absProcess)
            throws ServerArchipelException;

    public ArrayList<DTOClientDeliveryNote> getClientDelNotesInBatch(long batchId) throws ServerArchipelException;

    public ClientDeliveryNote getClientDelNoteForEmptyBox(long batchId, long rag) throws ServerArchipelException;

    public ArrayList<ResidentialDeliveryNoteLine> getClientDelNoteLinesNotCompletedPN(long packingNoteId, int type) throws ServerArchipelException;

    public ArrayList<ResidentialDeliveryNoteLineWeight> getClientDelNoteWeightLinesNotCompletedPN(long packingNoteId, int type) throws ServerArchipelException;

    /**
     * Eight positional arguments, seven long and only the final rag_rag an int, so the compiler
     * cannot catch two long IDs passed in swapped positions.
     */
    public void setPackingNoteForClientDeliveryNotes(long packingNoteId, long type, long batchId, long rag, long plantId, long userId, long packingNoteToClientDel, int rag_rag) throws ServerArchipelException;

    /**
     * Twelve positional arguments, combining long IDs with an int stopNumber and an int type;
     * stopNumber and stopId are separate arguments, so a caller has to supply both.
     */
    public void setDeliveryDateAndRouteInfoForClientDeliveryNotes(Date deliveryDate, long routeId, int stopNumber, long stopId, long packingNoteId, long batchId, long customerId, long userId, long businessUnitId,
                                                                  long plantId, long clientId, int type) throws ServerArchipelException;

    public void syncDeliveryDateWithResidentialDeliveryNote(long clientDelNoteId, Date deliveryDate) throws ServerArchipelException;

    public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchId, int type) throws ServerArchipelException;

    public void updateDelDateAndRouteInfo(long clientId, Date deliveryDate, long routeId, int stopNumber, long stopId, long userId) throws ServerArchipelException;

    public void updateClosingDate(long clientDelNoteId) throws ServerArchipelException;

    /**
     * This overload puts the packing note ID before the note ID; both are long, so swapping them
     * still compiles.
     */
    public void updateClosingDate(long packingNoteId, long clientDelNoteId) throws ServerArchipelException;

    /**
     * The new route is passed as a RouteControl object, but the old and new stops are passed only
     * as long IDs.
     */
    public void updateClientDeliveryNotesForMoveStop(long oldStopId, long newStopId, RouteControl newRouteControl, int newStopNumber, Date newDeliveryDate) throws ServerArchipelException;

    public void updateClientDeliveryNotesForCancelStop(long stopId) throws ServerArchipelException;

    /**
     * This overload takes a raw ArrayList of notes instead of a stop ID, so the compiler does not
     * check what the list holds.
     */
    public void updateClientDeliveryNotesForCancelStop(ArrayList notes) throws ServerArchipelException;

    public void updateClientDeliveryNotesForStopNumber(long stopId, int stopNumber) throws ServerArchipelException;

    /**
     * Returns an int, while the other updateClientDeliveryNotesFor methods in this interface
     * return void.
     */
    public int updateClientDeliveryNotesForCustomerRouteDate(long customerId, long routeId, Date deliveryDate, long stopId, long userId, int stopNumber, long plantId) throws ServerArchipelException;

    public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl rc) throws ServerArchipelException;

    public void linkCNDToRC(RouteControl rc, ClientDeliveryNote note, Stop newStop) throws ServerArchipelException;

    public void updateAllCDNsBelongingToPN(Stop stop, long stopId) throws ServerArchipelException;

    public boolean existMultipleDeliveryDatesInBatch(long batchId) throws ServerArchipelException;

    public List<String> getPackingNoteStatusForClientDelNotesInBatch(long packingNoteId) throws ServerArchipelException;

    /**
     * Takes a typed list of Stop objects and returns void, whereas
     * updateClientDeliveryNotesForCustomerRouteDate takes one stop's values as separate arguments
     * and returns an int.
     */
    public void batchUpdateClientDeliveryNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException;

    public ClientDeliveryNote getClientDelNoteForResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException;

    /**
     * countType is a plain long code rather than an enum, so the compiler accepts any value.
     */
    public List<ProductCountsDTO> getProductCountsForCDNList(List<Long> ids, long countType) throws ServerArchipelException;

    public int getResidentialInscansForCDNList(List<Long> ids) throws ServerArchipelException;

    public ClientDeliveryNote getClientDelNoteForURI(long uriId) throws ServerArchipelException;

    public void createLinkBetweenMainClientDeliveryNoteAndSecondary(long mainNoteId, long additionalNoteId) throws ServerArchipelException;

    public ClientDeliveryNote getClientDelNoteForExtraBox(long clientId, long batchId, long rag) throws ServerArchipelException;

    public boolean existsCDNForBatch(long batchId) throws ServerArchipelException;

}
