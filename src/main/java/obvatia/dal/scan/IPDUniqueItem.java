package obvatia.dal.scan;

import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.billing.RouteControl;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.wof.UniqueItemValidationDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.exceptions.ServerArchipelException;

/**
 * Written from its callers (delivery part).
 */
public interface IPDUniqueItem extends IPersistenceDelegate<UniqueItem> {

  /**
   * Records a web service transaction of webServiceType for the non-pool item and scan, and
   * returns its id.
   */
  public long createWebServiceTransaction(UniqueItemNonPool uniqueItemNonPool, String webServiceType, long scanID) throws ServerArchipelException;

  /**
   * Fills the response with the items and flags of the products and returns the size ids met along
   * the way.
   */
  public java.util.Set<Long> fillAllUniqueItemsAndFlagsAndRetrieveSizeIds(ItemDispenseWebUserDTO responseDTO, List<Long> productIds) throws ServerArchipelException;

  /**
   * matCarryUnitID is typed Object, so callers may pass whatever id form the carry unit uses.
   */
  public List<UniqueItem> getAllUniqueItemsForMatCarryUnit(Object matCarryUnitID) throws ServerArchipelException;

  /**
   * Ranges are inclusive min/max pairs of product and size codes; uniqueItemIDs narrows the result
   * further.
   */
  public ArrayList getInfoForMoveStockWithinStockRoom(long locationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean stockCustRelated, boolean stockCustOwned, long relatedCustomerID, ArrayList uniqueItemIDs, long stockRoomID) throws ServerArchipelException;

  /**
   * The non-pool garment for the web, with texts in the given language.
   */
  public UniqueItemNonPool getNonPoolGarmentForWEB(long uiID, long languageID) throws ServerArchipelException;

  /**
   * The number of flagged unique items on the wearer inventory.
   */
  public int getNumberOfFlaggedUniqueItems(long wearerInvID) throws ServerArchipelException;

  /**
   * The scan history between minDate and maxDate, with texts in the web user's language and the
   * plant's language.
   */
  public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, Date minDate, Date maxDate) throws ServerArchipelException;

  /**
   * flag3, flag4 and flag5 are passed as they stand; searchSecondary also compares the secondary
   * ID code.
   */
  public UniqueItem getUniqueItemByIDCodeCheckForORBU(int businessUnitID, String idCode, boolean searchSecondary, boolean flag3, boolean flag4, boolean flag5) throws ServerArchipelException;

  /**
   * Validates the ID code for an issue and returns the outcome as a DTO rather than throwing.
   */
  public UniqueItemValidationDTO getUniqueItemByIDCodeForIssue(String idCode) throws ServerArchipelException;

  /**
   * The stock* arguments select the items; the change* arguments give the values they are changed
   * to.
   */
  public ArrayList getUniqueItemForProcessUniqueStock(long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean stockCustRelated, boolean stockCustOwned, long stockCustomerNo, boolean overflowLocation, boolean changeStockCustRelated, boolean changeStockCustOwned, long changeCustomerNo) throws ServerArchipelException;

  /**
   * Shorter form of the five-argument lookup below, with only the business unit check chosen by
   * the caller.
   */
  public long getUniqueItemID(String idCode, boolean checkOnBU) throws ServerArchipelException;

  /**
   * ID of the unique item with the ID code; checkOnBU limits the search to the session's business
   * unit, includeInactive also finds items out of circulation, and searchPrimary/searchSecondary
   * say whether the primary and/or the secondary ID code is compared.
   */
  public long getUniqueItemID(String idCode, boolean checkOnBU, boolean includeInactive, boolean searchPrimary,
      boolean searchSecondary) throws ServerArchipelException;

  /**
   * When several items share the ID code, the one with the lowest sequence is returned.
   */
  public long getUniqueItemIdWithMinimumSequence(String idCode) throws ServerArchipelException;

  /**
   * Keyed by unique item id so callers can match the items to the ids they passed.
   */
  public Map<Long,UniqueItem> getUniqueItemsForProcessingCleanAndSoilAssignments(List<Long> uniqueItemIds) throws ServerArchipelException;

  /**
   * Keyed by unique item id; downloadStockRotation adds the stock rotation data.
   */
  public Map<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(long customerID, long webUserID, boolean downloadStockRotation) throws ServerArchipelException;

  public boolean isIDCodeAlreadyScannedForBPA(String idCode) throws ServerArchipelException;

  public boolean isLogoMatQuit(String idCode) throws ServerArchipelException;

  public ArrayList<UniqueItemModification> loadAllModifications(long uniqueItemID) throws ServerArchipelException;

  /**
   * The last argument and the result are untyped Objects and are passed through as the caller
   * supplies them.
   */
  public Object makeCOGFromCompleteSettlement(ArrayList<Long> wearerInvIDs, ReasonCode reasonCode, boolean flag, Object object) throws ServerArchipelException;

  /**
   * Rags the items of the wearer inventories in one run, with the reason code and rag reason.
   */
  public Object ragInBatch(ArrayList<Long> wearerInvIDs, ReasonCode reasonCode, RagReason ragReason, boolean flag, Object object, boolean flag5, int value) throws ServerArchipelException;

  /**
   * Product and size codes, customers and dates are inclusive min/max ranges.
   */
  public void recalculateEndDateForRent(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, long residualvalueschemeID, RecalculateEndDateForRentProcedures recalculateEndDateForRentProcedures) throws ServerArchipelException;

  /**
   * Returns the ids of the flagged non-pool items whose status was changed.
   */
  public List<Long> updateFlaggedUniqueItemNonPoolChargedForLossStatus(long wearerInvID, Date invDate) throws ServerArchipelException;

  /**
   * Puts the item back to the status it had before its current one.
   */
  public void updateStatusToPreviousStatus(long uniqueItemId) throws ServerArchipelException;

  /**
   * updateStay also updates the item's stay.
   */
  public void updateUniqueItemForProcessingCleanAndSoilAssignments(UniqueItem uniqueItem, boolean updateStay) throws ServerArchipelException;

  /**
   * Returns the ids of the non-pool items whose status was set to charged for loss.
   */
  public List<Long> updateUniqueItemNonPoolChargedForLossStatus(long wearerInvID) throws ServerArchipelException;

  public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(long wearerInvID) throws ServerArchipelException;

  public Object getConfiguredLabelLayout(long customerID, long wearerFunctionID, long plpcID, int labelType) throws ServerArchipelException;

  /**
   * primary chooses the primary ID code, otherwise the secondary one, when comparing items between
   * the two business units.
   */
  public ArrayList getIdenticalUniqueItems(long customerId, long fromBUId, long toBUId, boolean primary) throws ServerArchipelException;

  /**
   * min chooses the lowest ID, otherwise the highest; primary chooses which ID code is compared.
   */
  public String getMinMaxID(long customerId, long businessUnitId, boolean primary, boolean min) throws ServerArchipelException;

  /**
   * The packing note still in progress for the item.
   */
  public long getPackingNoteInProgressForUniqueItem(long uniqueItemID) throws ServerArchipelException;

  /**
   * primary chooses the primary ID, otherwise the secondary ID.
   */
  public String getPrimaryOrSecondaryID(long uniqueItemID, boolean primary) throws ServerArchipelException;

  /** The stock room location the unique item is stocked at and its stock room ([location, stock room]), or null. */
  public long[] getStockRoomLocationOfUniqueItem(long uniqueItemID) throws ServerArchipelException;

  public UniqueItem getUniqueItemByCodeForPlant(String idCode, long plantID, long bulkPackingLineID) throws ServerArchipelException;

  public UniqueItem getUniqueItemByIDCode(long businessUnitID, long primaryID) throws ServerArchipelException;

  /** The item known under the ID code (primary or secondary ID) at the business unit; null when none. */
  public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode) throws ServerArchipelException;

  public UniqueItemPool getUniqueItemForScanMatStorage(String primaryID, boolean flag) throws ServerArchipelException;

  public Object getUniqueItemLinkedToSelectedActiveStockLocation(long activeStockLocationID) throws ServerArchipelException;

  public UniqueItemPool getUniqueItemStoredInActiveStockLocation(long activeStockLocationID) throws ServerArchipelException;

  public void insertModificationsFromNonUniqueItemForSmartBarcode(long uniqueItemID, long wearerInvID) throws ServerArchipelException;

  public boolean isUniqueItemStoredInActiveStockLocation(long uniqueItemID) throws ServerArchipelException;

  public void loadInfoForPrintQueue(UniqueItem uniqueItem) throws ServerArchipelException;

  /**
   * Moves the customer's unique items from one business unit to the other.
   */
  public void transferUniqueItemsToNewBU(long customerId, long fromBUId, long toBUId) throws ServerArchipelException;

  public void updateStayStatus(long uniqueItemID, long stayID, boolean flag) throws ServerArchipelException;

  /**
   * The id of the ragged item with the ID code at the business unit.
   */
  public long getRagItemId(String idCode, long businessUnitID) throws ServerArchipelException;

  public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException;

  /** The ids of the garments of the wearer inventories on the route controls (for the Route Assistant). */
  public java.util.ArrayList<obvatia.dto.ra.GarmentIDDTO> getAllGartmentIDsForRA(List<RouteControl> routeControls) throws ServerArchipelException;

  /** The garment ids per wearer inventory on the route controls, as of date (for the Route Assistant). */
  public java.util.ArrayList<obvatia.dto.ra.GarmentIDDTO> getAllGarmentIDsPerWearerInvetoryForRA(List<RouteControl> routeControls, java.util.Date date) throws ServerArchipelException;

  /** The modifications (emblems, alterations) of the unique item. */
  public List<UniqueItemModification> getAllModificationsForUniqueItem(long uniqueItemID) throws ServerArchipelException;

  /** The pool item with the ID code for the bulk-packing line. */
  public UniqueItem getUniqueItemByCodeForBPA(String idCode, long bulkPackingLineID) throws ServerArchipelException;

  /** The item with the ID code packed for the current bulk-pack stop. */
  public UniqueItem getUniqueItemForCurrentBulkPackStop(String idCode, long plantID, RouteControlBulkPackStop bulkPackStop) throws ServerArchipelException;

  /** The mat with the ID code, for the pallet (PAL) app. */
  public UniqueItem getUniqueItemForPAL(String idCode) throws ServerArchipelException;

  /** The mat with the id, for the pallet (PAL) app. */
  public UniqueItem getUniqueItemForPAL(long uniqueItemID) throws ServerArchipelException;

  /** The mat with the ID code with what the pallet app shows about it. */
  public UniqueItem getUniqueItemForPALScanInfo(String idCode) throws ServerArchipelException;

  /** The pool item of the bulk-packing line of a route control. */
  public UniqueItemPool getUniqueItemForRouteControlBulkPacking(long routeControlBulkPackingID) throws ServerArchipelException;

  /** The garment with the ID code for an on-site delivery scan of the customer. */
  public UniqueItemNonPool getUniqueItemInfoForOnsiteDeliveryScan(String idCode, long customerID) throws ServerArchipelException;

  /** Frees the active stock location that the item occupies. */
  public void unlinkUniqueItemFromActiveStockLocation(long uniqueItemID) throws ServerArchipelException;

  /**
   * The pool items of the business unit that came into the plant (their last scan an inscan) and were
   * not scanned since for days days, and do not carry the flag yet: the items lost in the plant.
   */
  public ArrayList<Long> getPoolItemsLostInPlant(long businessUnitID, int days, long flagID) throws ServerArchipelException;

}
