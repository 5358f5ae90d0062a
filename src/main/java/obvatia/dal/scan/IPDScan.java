/*
 * Declares the storage contract for Scan objects on top of IPersistenceDelegate<Scan>. It adds
 * counts, existence checks, chronological lookups, batch inserts and in-place updates, mostly
 * addressed by long keys. Timestamp parameters and results carry time of day, while java.sql.Date
 * parameters carry only a day. Every member except callImportSoilScan reports failure as
 * ServerArchipelException; that one throws SQLException, so its callers need a separate catch.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDScan
  extends IPersistenceDelegate<Scan>
{
  /**
   * The transaction type is passed as an int while the customer is a long key; the count comes
   * back as a long.
   */
  public long getDayTotal(int transactionTypeID, long customerID)
    throws ServerArchipelException;
  
  public long getNrOfScansPerPlant(long plantID)
    throws ServerArchipelException;
  
  /**
   * Takes five positional criteria of mixed types (a boolean, a plant key, a cut-off day, a
   * transaction type and an int minimum) and returns an int.
   */
  public int callCleanUpProcedure(boolean garmentScan, long plantID, Date upToDate, long transactionTypeID, int minNoScansRemaining)
    throws ServerArchipelException;
  
  /**
   * The min and max int arguments bound a range of transaction types. Unlike most list queries
   * here, the element type is fixed by the generic signature, so no casts are needed.
   */
  public ArrayList<CleanUpScanConfiguration> getCleanUpScanConfigurations(int minTransactionTypeID, int maxTransactionTypeID, long plantID)
    throws ServerArchipelException;
  
  public long getNoOfScansPerCleanroomBatch(long paramLong, String paramString1, String paramString2)
    throws ServerArchipelException;
  
  public long getNoOfUniqueItemNonPoolForReplacementFlag(long paramLong)
    throws ServerArchipelException;
  
  public long getNoOfUniqueItemNonPool_ChargedForLoss(long paramLong)
    throws ServerArchipelException;
  
  /**
   * Declared void and given the Scan itself, so anything it loads can reach the caller only
   * through that passed object.
   */
  public void loadInfoForTreatmentScan(Scan scan)
    throws ServerArchipelException;
  
  public Timestamp getlastScanForUniqueItem(long uniqueItemID)
    throws ServerArchipelException;
  
  /**
   * Both this and the next method take a primitive boolean, so a value must always be given. The
   * later overloads taking a boxed Boolean also accept null.
   */
  public int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, boolean freeExtraGarment)
    throws ServerArchipelException;
  
  public int getNoOfNonUniqueItemForFlag(long wearerInventoryID, boolean freeExtraGarment)
    throws ServerArchipelException;
  
  public void deleteCancelledScanFromOSB(long paramLong)
    throws ServerArchipelException;
  
  /**
   * Returns a raw ArrayList filtered by a long key and an int, so callers must cast the elements.
   */
  public ArrayList getScanHistory(long paramLong, int paramInt)
    throws ServerArchipelException;
  
  public void updateTransactionForLastScan(long paramLong1, long paramLong2, long paramLong3, long paramLong4)
    throws ServerArchipelException;
  
  public TreatmentScan getTreatmentScanInfo(long paramLong)
    throws ServerArchipelException;
  
  public ArrayList getTreatmentScanCharacteristics(long paramLong)
    throws ServerArchipelException;
  
  /**
   * Overloads the single-argument variant above. It mixes two primitive booleans with one boxed
   * Boolean that may be passed as null, so argument position decides which switch is set.
   */
  public long getNoOfUniqueItemNonPoolForReplacementFlag(long paramLong, boolean paramBoolean1, Boolean paramBoolean, boolean paramBoolean2)
    throws ServerArchipelException;
  
  public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean selectionOnDate, Boolean freeExtraGarment)
    throws ServerArchipelException;
  
  public long getNoOfNonUniqueItemForBothReplacementFlag(long wearerInventoryID, boolean selectionOnDate, Boolean freeExtraGarment)
    throws ServerArchipelException;
  
  /**
   * The boxed freeExtraGarment parameter lets callers pass null, unlike the primitive boolean in
   * getNoOfUniqueItemNonPoolForFlag.
   */
  public int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, Boolean freeExtraGarment)
    throws ServerArchipelException;
  
  public boolean isStockInventoryAlreadyScanned(String paramString)
    throws ServerArchipelException;
  
  /**
   * Six positional parameters, including two Strings and three longs. Swapping two arguments of
   * the same type compiles without complaint.
   */
  public void updateScanForOnSiteScan(String paramString1, long paramLong1, Timestamp paramTimestamp, long paramLong2, long paramLong3, String paramString2)
    throws ServerArchipelException;
  
  public long getNoOfNonUniqueItemForReplacementFlag(long paramLong)
    throws ServerArchipelException;
  
  public List<Scan> getCollectionForWNC(long paramLong)
    throws ServerArchipelException;
  
  public boolean ExistsIssueScanPool(long paramLong)
    throws ServerArchipelException;
  
  public String getSortStringFromDB(long paramLong1, long paramLong2, long paramLong3, boolean paramBoolean)
    throws ServerArchipelException;
  
  /**
   * The only member here that throws SQLException instead of ServerArchipelException. It takes a
   * whole Plant object plus a file name as a String.
   */
  public void callImportSoilScan(Plant plant, String fileName)
    throws SQLException;
  
  public void updateBatchNumberForScan(long scanID, String batchNumber)
    throws ServerArchipelException;
  
  /**
   * Takes only the item key. getNextChronologicalScan below also takes a Timestamp as its
   * reference point, and both return a single Scan.
   */
  public Scan getLastChronologicalScan(long uniqueItemID)
    throws ServerArchipelException;
  
  public Scan getNextChronologicalScan(Timestamp scanTimestamp, long uniqueItemID)
    throws ServerArchipelException;
  
  public void updateNextUniqueItemScan(long scanID, long prevStayID)
    throws ServerArchipelException;
  
  /**
   * Takes a typed list of Scan objects plus one long that applies to the whole call rather than to
   * each element.
   */
  public void batchInsertScans(ArrayList<Scan> scans, long paramLong)
    throws ServerArchipelException;
  
  /**
   * Compares against the given Timestamp, so time-of-day precision takes part in the check; only a
   * yes/no comes back.
   */
  public boolean existsLaterScan(long uniqueItemID, Timestamp scanTimestamp)
    throws ServerArchipelException;
  
  /**
   * Returns a typed List<Timestamp>. The signature puts no bound on its size, so callers should
   * check how many entries came back.
   */
  public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueItemID)
    throws ServerArchipelException;
  
  public void createScanForPNContainerContentUIForUnloadScan(long paramLong1, Timestamp paramTimestamp, long paramLong2)
    throws ServerArchipelException;
  
  /**
   * Together with the next two methods, these declared updates take either a pair of long keys or
   * just the packing note key, and return nothing.
   */
  public void updateScansORPacksForCancelPackingNote(long paramLong1, long paramLong2)
    throws ServerArchipelException;
  
  public void updateScansForCancelPackingNote(long paramLong1, long paramLong2)
    throws ServerArchipelException;
  
  public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteID)
    throws ServerArchipelException;
  
  public Customer getLastScannedCustomer(long paramLong, String paramString)
    throws ServerArchipelException;
  
  public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByRouteControlBulkPackingID(long routeControlBulkPackingID)
    throws ServerArchipelException;
  
  public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByUniqueID(long uniqueItemID)
    throws ServerArchipelException;
  
  public long getLastOnSiteSoilScanPDA(long uniqueItemID)
    throws ServerArchipelException;
  
  public void createScanFlagForIDA(long scanID, long flagID)
    throws ServerArchipelException;
  
  /**
   * The item is named by a String plus a long. The following method takes the same pair and adds a
   * Timestamp to pin the check to one scan time.
   */
  public boolean existsInscanAfterLastOutscanForUniqueItem(String paramString, long paramLong)
    throws ServerArchipelException;
  
  public boolean existsInscanForGivenScanTimestamp(String paramString, long paramLong, Timestamp scanTimestamp)
    throws ServerArchipelException;
  
  public boolean isPDASoilTransactionProcessed(long paramLong, String paramString)
    throws ServerArchipelException;
}
