/*
 * Declares the data-access contract for DeliveryScan records on top of
 * IPersistenceDelegate<DeliveryScan>. It adds lookups, existence checks, counts, inserts, updates
 * and deletes, and most of them select rows by long IDs such as business unit, plant, customer,
 * product, packing note, delivery note, unique item or multi-read batch. The interface holds no
 * state and sets no required call order, because it only declares signatures and leaves the SQL to
 * its implementation. Every method declares ServerArchipelException, so a persistence failure
 * reaches callers as that single checked type.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan>
{   
    /**
     * This is one of three setDeliveryScansToProcess overloads, and this one selects by business
     * unit, plant, customer, product, size and batch. The other two take either a packing note ID
     * alone, or a packing note ID with delivery note, product, size and a java.sql.Date delivery
     * date.
     */
    void setDeliveryScansToProcess(long businessUnitID,long plantID, long customerID, long productID, long size, long batchID) throws ServerArchipelException;
    
    /**
     * Takes 22 positional arguments, and many of them are plain long IDs or booleans, so swapping
     * two of the same type still compiles, and callers must keep the exact order. The delivery
     * date is a java.sql.Date, offset and limit are ints, and the stock item IDs come as
     * ArrayList<Long>.
     */
    List<DeliveryScan> getDeliveryScansForDeliveryNote(long businessUnitID, long plantID, long customerID, long deliveryNoteID, long productID, long size, boolean isForReport, boolean isByBatch, boolean showCancelled, long batchID, boolean hideStopedPackingNotes, Date formatedDeliveryDate, long locationID, long lockerID, int offset, int limit, ArrayList<Long> uniqueItemIdsFromStock, boolean isFromStock, long wearerImmendorfInvId, SelectionCriteria criteria, boolean showOnlyNotReturned, long userId) throws ServerArchipelException;
    
    /**
     * The first of three deleteAllDeliveryScansConectedToUniqueItem overloads, keyed by the unique
     * item alone. The later forms add a packing note ID, and then also a hideStopedPackingNotes
     * flag.
     */
    void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID)throws ServerArchipelException;
    
    void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long packingNoteID)throws ServerArchipelException;

    /**
     * Returns a raw ArrayList, so the element type is not declared here and callers must cast each
     * element.
     */
    ArrayList getDeliveryScansStatusNotAssigned(long businessUnitID,long plantID, long customerID, long productID, long batchID) throws ServerArchipelException;
    
    PersistentObject getDeliveryScanInfoForDispatchCards(long packingNoteID, long deliveryNoteID) throws ServerArchipelException;
    
    int getNoOfGarmentsInLocker(long deliveryNoteID) throws ServerArchipelException;
    
    int getNoOfLockers(long deliveryNoteID) throws ServerArchipelException;
    
    int restoreAllForCancelPackingNote(long userID, long packingNoteID) throws ServerArchipelException;

    void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException;

    /**
     * The uniqueItemIds argument is a raw List, so the compiler does not check its element type.
     */
    int getRealDeliveredQty(long businessUnitId, long plantId, long batchId, long productId, long customerId , boolean includeAvailableForReuse, List uniqueItemIds) throws ServerArchipelException;

    ArrayList getOutstandingRecords(long customerId, long businessUnitId) throws ServerArchipelException;
    
    /**
     * The scan time is a java.sql.Timestamp, and the scan type is an int code whose values this
     * interface does not define.
     */
    void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long multiReadBatchId, Timestamp scanTime, int scanType) throws ServerArchipelException;
    
    ArrayList getDeliveryScansPerWearerToInvoice(ArrayList wearerInvIDs, long plantID, Customer customer) throws ServerArchipelException;
    
    List<DeliveryScan> getDeliveryScansForWorkOrder(long workOrderOffenceID, long customerID, boolean includeCancelled) throws ServerArchipelException;

    void setDeliveryScansToProcess(long businessUnitId, long plantId, long packingNoteId) throws ServerArchipelException;

    ArrayList getOutstandingRecordsForRouteControl(long businessUnitId) throws ServerArchipelException;

    void updateRouteControlOnly(DeliveryScan deliveryScan) throws ServerArchipelException;

    void cleanUpDeliveryScans(PlantProcess plantProcess, int scanTypeMark) throws ServerArchipelException;

    List<DeliveryScan> getAllDeliveryScansForRestoreORPacks(long plantId, int scanType) throws ServerArchipelException;

    void createOrUpdateDeliveryScansFromOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException;

    long getDeliveryScanCountForNoDeliveryReason(long noDeliveryReasonId, long packingNoteId) throws ServerArchipelException;
    
    /**
     * This overload selects by a return order ID, and the one after it takes a raw ArrayList of
     * scans instead. Both take the same returnOrderIdResult value.
     */
    void updateDeliveryScansForCancelOrMoveStop(long returnOrderId, long returnOrderIdResult) throws ServerArchipelException;
    
    void updateDeliveryScansForCancelOrMoveStop(ArrayList deliveryScans, long returnOrderIdResult) throws ServerArchipelException;

    int updateDeliveryScansForRejectedOutscanSortBatch(UniqueItem uniqueItem, DeliveryScan deliveryScan) throws ServerArchipelException;

    void setDeliveryScansToProcess(long businessUnitId, long plantId, long packingNoteId, long deliveryNoteId, long productId, long size, Date formatedDeliveryDate) throws ServerArchipelException;

    void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long multiReadBatchId, int serviceId, long plantId) throws ServerArchipelException;

    void updatePNDeliveryScans(ArrayList loggedInEmployeeCustomers, long userId, boolean showCancelled) throws ServerArchipelException;

    DeliveryScan makeDeliveryScan(UniqueItem uniqueItem) throws ServerArchipelException;
    
    Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long deliveryNoteId, long plantId) throws ServerArchipelException;

    void removeDeliveryScanNoPackingNote(long uniqueItemId) throws ServerArchipelException;

    /**
     * Takes the delivery date as a long rather than a Date, unlike most date arguments here. The
     * expected encoding is fixed by the implementation.
     */
    void deleteDeliveryscanDuplicates(long deliveryDate, long plantId) throws ServerArchipelException;

    boolean existsDeliveryScanforProduct(long businessUnitId, long warehouseId, long customerId, long productId) throws ServerArchipelException;
    
    ArrayList getCollectionForGDTransSendToGD(SelectionCriteria criteria) throws ServerArchipelException;

    boolean isUniqueItemDelivered(long nonUniqueItemId, long plantId) throws ServerArchipelException;

    DeliveryScan getOldestDSnotOnDN(String barcode, long customerId, Date deliveryDate) throws ServerArchipelException;

    /**
     * The two date arguments have different types: deliveryDate is a java.sql.Timestamp and
     * deliveryDate2 is an int.
     */
    void updateDS_Outscannodelivery(long customerId, long productId, Timestamp deliveryDate, int deliveryDate2) throws ServerArchipelException;

    boolean existsDeliveryScanForPackingNoteAndUniqueItem(long deliveryNoteId, String barcode) throws ServerArchipelException;
    
    /**
     * The second argument is a java.sql.Timestamp, whereas the neighbouring exists methods take a
     * String barcode.
     */
    boolean existsDeliveryScanForFreeCleanChange(long deliveryNoteId, Timestamp barcode) throws ServerArchipelException;

    void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemId, long packingNoteId, boolean hideStopedPackingNotes) throws ServerArchipelException;

    boolean isFromStock(long uniqueItemId) throws ServerArchipelException;

    /**
     * Takes an ArrayList<DeliveryScan>, which is typed, unlike the raw lists accepted by several
     * other methods here.
     */
    void batchInsertDeliveryScans(ArrayList<DeliveryScan> deliveryScans) throws ServerArchipelException;

    boolean existsWearerEmploymentForDeliveryScan(long wearerId, long ringNo) throws ServerArchipelException;

    /**
     * This overload has no cancelled-packing-note flag. The next overload adds
     * showCancelledPackingnotes as a fourth argument.
     */
    ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long plantId, long multiReadBatchId, long stopId) throws ServerArchipelException;

    ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long plantId, long multiReadBatchId, long stopId, boolean showCancelledPackingnotes) throws ServerArchipelException;

    DeliveryScan getDeliveryScanForPackingNoteAndUniqueItem(long multiReadBatchId, long uniqueItemId) throws ServerArchipelException;

    boolean existsDeliveryScanForChildCustomerPackingNotes(long linkedCustomerId, int scanTypeId) throws ServerArchipelException;

    boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long multiReadBatchId, String barcode) throws ServerArchipelException;

    /**
     * Returns DTODeliveryScan transfer objects rather than DeliveryScan entities. The leading int
     * is a scan type code that is passed alongside the SelectionCriteria.
     */
    ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int multiReadScanTypeNormalOutscan, SelectionCriteria criteria) throws ServerArchipelException;

    ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int multiReadScanTypeNormalOutscanSlaByDue, SelectionCriteria criteria) throws ServerArchipelException;

    void deleteDeliveryScanForBatch(long multiReadScanBatchId, String barcode) throws ServerArchipelException;

    /**
     * Takes a subset of the getDeliveryScansForDeliveryNote filters, with the same offset and
     * limit ints. The stock item IDs here are a List<Long> rather than an ArrayList<Long>.
     */
    List<DeliveryScan> getDeliveryScansForGarmentDN(long businessUnitID, long plantID, long customerID, long deliveryNoteID, long productID, Date formatedDeliveryDate, long locationID, long lockerID, int offset, int limit, List<Long> uniqueItemIdsFromStock) throws ServerArchipelException;

    void deleteDuplicateNotProcessedDeliveryScans(long uniqueItemId) throws ServerArchipelException;

    boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long deliveryNoteId, String barcode) throws ServerArchipelException;

    /**
     * Selects by a String barcode and returns a DTORouteDeliveryDateInfo, not a DeliveryScan.
     */
    DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String barcode) throws ServerArchipelException;   
        
    void deleteDeliveryScansForCancelPackingNote(long orderId) throws ServerArchipelException;
    
    ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long uniqueItemId) throws ServerArchipelException;

    boolean existsScanRecordProduct(long businessUnitId, long warehouseId, long productId) throws ServerArchipelException;
    
    DeliveryScan getDeliveryScanWithNoExtraInfo(long plantId, long uniqueItemId) throws ServerArchipelException;
    
    /**
     * The single argument, named fromContainer, is a long ID, and the result is a list of unique
     * item IDs.
     */
    ArrayList<Long> getUniqueItemIdForDeliveryScanPackingNote(long fromContainer) throws ServerArchipelException;
    
}
