/*
 * Declares persistence for ProductListPerDistributionPoint rows, mostly addressed by a
 * distribution point id together with product, size or size-definition, and finishing-method ids.
 * The operations cover row lookups and existence checks, norm-stock and count queries, and
 * count-sequence maintenance including row swaps and a locking select. They also cover
 * internet-order and web listings, soil counting and transfer, LA listings and planned-data
 * updates. Dates are java.sql.Date according to the imports. Each method declares
 * ServerArchipelException, except one changeCountSequenceForDistribPoint overload that declares
 * plain Exception.
 */
package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {
    /**
     * Returns a raw ArrayList, so callers cast each element.
     */
    ArrayList getAllProductListPerDistributionPoint(long distributionPointId, boolean thisAll) throws ServerArchipelException;

    /**
     * Returns an int, while getMaxCountSequence returns a short for the same distribution point
     * id.
     */
    int getMaxSequenceForDistributionPoint(long distributionPointId) throws ServerArchipelException;

    /**
     * Takes the row as a generic PersistentObject and the day number as a long.
     */
    int getTotalAmountForDay(PersistentObject po, long dayNumber) throws ServerArchipelException;

    PersistentObject getNormStockForDipAndProduct(long distributionPointId, long productId) throws ServerArchipelException;

    /**
     * getLastPLPDP, getPLPD and getUnique each take a distribution point id, a product id, a size
     * or size-definition id and a finishing-method id, all as longs. getPLPDPID returns only the
     * long id for that key.
     */
    ProductListPerDistributionPoint getLastPLPDP(long distributionPointId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException;

    long getPLPDPID(long distributionPointId, long productId, long productSizeId, long finishingMethodId) throws ServerArchipelException;

    /**
     * The swap overloads take two or three row ids and return a POUpdateInfo.
     */
    POUpdateInfo swapRows(long poForModificationIdLong, long poForModificationForDeleteIdLong) throws ServerArchipelException;

    POUpdateInfo swapRows(long poForModificationIdLong, long poForModificationForDeleteIdLong, long poForModificationForDeleteId2Long) throws ServerArchipelException;

    ArrayList<ProductListPerDistributionPoint> getAllPLPDP(long productSizeId, long finishingMethodId, long sizeDefId, long wearerId) throws ServerArchipelException;

    /**
     * Each internet-order overload extends the one before it: the second adds canBeOrdered, and
     * the third adds a product id and a size id. Because availableDateIndex is an array, the
     * callee can change its elements and the caller sees the change.
     */
    ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex) throws ServerArchipelException;

    ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex, boolean canBeOrdered) throws ServerArchipelException;

    ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionPointId, long customerId, Date date, boolean isMove, boolean fullInfo, int[] availableDateIndex, boolean canBeOrdered, long productId, long sizeId) throws ServerArchipelException;

    int getNormStockAmount(long productSizeId, long finishingMethodId, long sizeDefId, long wearerId, int constantFullStockDay) throws ServerArchipelException;

    int getNoOfDependentSDL(long distributionPointId) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList for one distribution point and an int day number.
     */
    ArrayList getAllProductsForExportToEasyMobiDik(long distributionPointId, int dayNumber) throws ServerArchipelException;

    /**
     * Takes ten long arguments and one String. Since most arguments are long, the compiler cannot
     * catch swapped ids.
     */
    ArrayList changeFinishingMethod(long transactionDate, long productId, long sizeId, long finishingMethodId, long wearerId, String productCode, long countSequence, long country, long closedOrder, long closedUser) throws ServerArchipelException;

    ArrayList getLinesToRecordLostCustomer(long distributionPointId, Date bookDate) throws ServerArchipelException;

    /**
     * This existence check takes a combined product size id. Its overload further down takes a
     * separate product id and size id.
     */
    boolean existsProductListPerDistributionPoint(long distributionPointId, long productSizeId, long finishingMethodId) throws ServerArchipelException;

    short getMaxCountSequence(long distributionPointId) throws ServerArchipelException;

    long getFirstFinishingMethod(long distributionPointId, long productId, long productSizeId) throws ServerArchipelException;

    ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date date, long plplProductIdLong, long plplProductSizeIdLong, long plplDistributionPointIdLong) throws ServerArchipelException;

    int getSeqPLPDP_PDA(long distributionPointId, long plantId, long orderId, long productSizeId) throws ServerArchipelException;

    /**
     * Unlike the other overloads, this one declares java.lang.Exception, so callers must catch or
     * declare Exception itself.
     */
    void changeCountSequenceForDistribPoint(long distributionPointId, int newCountSequence, int oldCountSequence, int customerIdInt) throws Exception;

    ArrayList getProdsForSoilCount(long customerId, long distributionPointId, long languageId, Date countDate) throws ServerArchipelException;

    /**
     * Takes seventeen arguments, mostly long or int, so arguments in the wrong order still
     * compile. The count date arrives as epoch millis plus a separate String time, and the result
     * is an int.
     */
    int transferSoil(long customerId, long productId, long sizeDefId, long finishingMethodId, long distributionPointId, long deliveryPointId, long plpcId, long plpdId, int delayedEvenExchange, long deliverySchemeId, int typeOfMerchandise, int lightFrameCount, int keyPadCount, int abUsedCount, long userId, long countDateMillis, String countTime) throws ServerArchipelException;

    /**
     * Takes an offset and a first free position, whereas the overload above takes a new and an old
     * sequence plus a customer id.
     */
    void changeCountSequenceForDistribPoint(long distributionPointId, int offset, int firstFreePosition) throws ServerArchipelException;

    void selectWithLockCountSequenceForDistribPoint(long oldPLPDP_distributionPointId) throws ServerArchipelException;

    /**
     * Returns a typed list for one distribution point in one language.
     */
    ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long languageId) throws ServerArchipelException;

    long getDepartmentFromPLPD(long distributionPointId) throws ServerArchipelException;

    ProductListPerDistributionPoint getPLPD(long distributionPointId, long productId, long sizeDefId, long finishingMethodId) throws ServerArchipelException;

    /**
     * Returns typed LA DTOs for a whole customer rather than for one distribution point.
     */
    ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long customerId) throws ServerArchipelException;

    /**
     * Returns void, so any loaded sum can reach the caller only through the LACountTransactionDTO
     * it passes in.
     */
    void loadSumOfOnSiteQty(LACountTransactionDTO laCountTransactionDTO) throws ServerArchipelException;

    /**
     * Combines a SelectionCriteria with a distribution point id and returns a raw ArrayList.
     */
    ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria selectionCriteria, long distributionPointId) throws ServerArchipelException;

    ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long distributionPointId) throws ServerArchipelException;

    /**
     * Applies a batch of sequence changes. countSequenceOrOffset and wholePoints control how the
     * batch is applied.
     */
    void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> sequenceChanges, int countSequenceOrOffset, boolean wholePoints) throws ServerArchipelException;

    int getNormStockQtyForPLPD(long wearerId, long productId) throws ServerArchipelException;

    /**
     * Planned-data updates come in two scopes: per distribution point, or per customer in the
     * method that follows.
     */
    void updatePLPDForPlannedData(long distributionPointId) throws ServerArchipelException;

    void updatePLPDForPlannedDataByCustomer(long customerId) throws ServerArchipelException;

    ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long customerId, ArrayList<Long> emptyCustomerId, Date distributionPointId, Date emptyDistributionPointId, ArrayList<Long> emptyDistributionPointId1, ArrayList<Long> productCustomerProduct, ArrayList<Long> productSizeLabel2, ArrayList<Long> ofProductId, ArrayList<Long> employmentIds, ArrayList<Long> errorMessageBuilder) throws ServerArchipelException;

    ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long productId, long arrayList, long wearerId, long productSizeId, long forceReloadProduct) throws ServerArchipelException;

    ProductListPerDistributionPoint getUnique(long distributionPointId, long productId, long sizeDefId, long finishingMethodId) throws ServerArchipelException;

    /**
     * Returns an int count for a java.sql.Date, a distribution point and a stock count schedule
     * id.
     */
    int getNoOfProductsNotAllocated(Date date, long distributionPointId, long stockCountScheduleId) throws ServerArchipelException;

    /**
     * Sets int billing and delivery percentages on a single row identified by its id.
     */
    void updatePLPDForBillingAndDeliveryPercentage(long plpdId, int billingPercentage, int deliveryPercentage) throws ServerArchipelException;

    ProductListPerDistributionPoint loadOrderingMethodForPLPD(long notToDeleteCabinet) throws ServerArchipelException;

    /**
     * Returns a boolean for an employee, product, size and distribution point on a java.sql.Date.
     */
    boolean isFreeOfChargePeriodFrequency(long employeeId, long productId, long sizeId, long distributionPointId, Date date) throws ServerArchipelException;

    /**
     * Returns a Map from Long to Long, so lookups with a primitive long autobox the key.
     */
    Map<Long, Long> getProductAllSizesListPerDistributionPoint(long distributionPointId, long PLPDP1_employeeId) throws ServerArchipelException;

    /**
     * Returns a boolean like the three-id overload above, but takes separate product and size ids.
     */
    boolean existsProductListPerDistributionPoint(long distributionPointId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

    ProductListPerDistributionPoint loadProductSizeFMForPLPD(long plpdp2_productSizeIdLong) throws ServerArchipelException;

    /**
     * Returns a typed List<DTOProductForConsNote>, unlike the raw ArrayList results elsewhere in
     * this interface.
     */
    List<DTOProductForConsNote> getProductsForConsignmentNote(long distributionPointId) throws ServerArchipelException;

    /**
     * Keyed by a barcode id together with product, size and size-definition ids.
     */
    ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long productBarcodeId, long productId, long productSizeId, long productSizeDefId) throws ServerArchipelException;
}
