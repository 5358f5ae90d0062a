/*
 * Declares the storage contract for UniqueItemFlag objects. It extends IPDPOChild<UniqueItemFlag>
 * rather than IPersistenceDelegate directly, which matches the getParentID member taking a
 * PersistentObject. Members load, create, update and remove flags addressed by a unique item ID
 * plus a flag ID, or in bulk through a UniqueItemsSelectFilter or plain long keys. Every member
 * except createUniqueItemFlag reports failure as ServerArchipelException; that one throws
 * SQLException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.dal.IPDPOChild;
import obvatia.dto.id.ItemDispenseUIFlagDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface IPDUniqueItemFlag extends IPDPOChild<UniqueItemFlag>
{
  /**
   * The onlyActive switch narrows the result; the list element type is fixed as UniqueItemFlag.
   */
  public abstract ArrayList<UniqueItemFlag> loadAll(long uniqueItemID, boolean onlyActive)
    throws ServerArchipelException;
  
  public abstract String getFreeTextRepairFlag(long uniqueItemID)
    throws ServerArchipelException;
  
  /**
   * Takes a ProxyCallbackProgressListener, so it can report progress to the caller during a bulk
   * run over the filter. It returns nothing.
   */
  public abstract void setMessagesPutUniqueItemsFlag(ProxyCallbackProgressListener proxyPL, UniqueItemsSelectFilter filter, boolean putFlag, Flag flag, String flagRemark, Date flagDate)
    throws ServerArchipelException;
  
  /**
   * Receives a caller-supplied List<Object> named bindVariables together with the filter, and
   * returns a String rather than items.
   */
  public abstract String getUniqueItemsCollectionExtended(UniqueItemsSelectFilter filter, boolean putFlag, long flagID, List<Object> bindVariables)
    throws ServerArchipelException;
  
  /**
   * Unlike its neighbours, this throws SQLException and returns a long.
   */
  public abstract long createUniqueItemFlag(long uniqueItemID, UniqueItemFlag uniqueItemFlag)
    throws SQLException;
  
  /**
   * Takes the same flag, remark, date, filter and put/remove switch as
   * setMessagesPutUniqueItemsFlag, but only returns a count.
   */
  public abstract long getCountForUniqueItemsFlag(boolean putFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter)
    throws ServerArchipelException;
  
  /**
   * The updateUniqueItemFlagWhenReplaced overloads grow from three arguments to four and then to
   * eight. All return an int.
   */
  public abstract int updateUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt)
    throws ServerArchipelException;
  
  public abstract int updateUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt, boolean paramBoolean)
    throws ServerArchipelException;
  
  /**
   * Lacks the abstract keyword, but as an interface method it is abstract just the same. Its
   * java.sql.Date parameter is the same type as the imported Date used elsewhere.
   */
  public int updateUniqueItemFlagWhenReplaced(long uniqueItemID, long defaultWearerInventoryID, int defaultFlagValue, boolean useDefaultFlagValue, int flagID, java.sql.Date startDate, boolean ignoreFutureChanges, boolean ignoreWearerInv)
    throws ServerArchipelException;
  
  public abstract List<UniqueItemFlag> loadAllForWEB(long uniqueItemID, long languageID)
    throws ServerArchipelException;
  
  public abstract UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID)
    throws ServerArchipelException;
  
  /**
   * Overload of the two-argument lookup with an onlyActive switch added.
   */
  public abstract UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID, boolean onlyActive)
    throws ServerArchipelException;
  
  public abstract int activateUniqueItemFlagForSubstitute(long uniqueItemID, long paramLong2, int typeSubstitute)
    throws ServerArchipelException;
  
  public abstract int updateUniqueItemFlagWhenSubstitute(long uniqueItemID, int typeSubstitute)
    throws ServerArchipelException;
  
  /**
   * Item IDs arrive as a raw ArrayList, so the compiler does not check their type.
   */
  public abstract void createUniqueItemFlagWhenMakeCOG(ArrayList uniqueItemIDs, long newWearerInventoryID, Date dateWhenMakeCOG)
    throws ServerArchipelException;
  
  public abstract long getParentID(PersistentObject po)
    throws ServerArchipelException;
  
  /**
   * The remove methods here differ in scope: by item and flag, by item only, by flag
   * (removeUniqueItemFlagForFlag), or by wearer inventory.
   */
  public abstract void removeUniqueItemFlag(long uniqueItemID, long flagID)
    throws ServerArchipelException;
  
  public abstract void createUniqueItemFlagWhenForReplacedItems(long paramLong1, long paramLong2, Date paramDate)
    throws ServerArchipelException;
  
  public abstract void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long paramLong, Date paramDate)
    throws ServerArchipelException;
  
  /**
   * The four createOrUpdateUniqueItemFlag overloads build on one another. The first takes one long
   * and a Date, the next adds two more longs, then a String, then a raw ArrayList.
   */
  public abstract void createOrUpdateUniqueItemFlag(long paramLong, Date paramDate)
    throws ServerArchipelException;
  
  public abstract void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate)
    throws ServerArchipelException;
  
  public abstract void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate, String paramString)
    throws ServerArchipelException;
  
  public abstract void createOrUpdateUniqueItemFlag(long paramLong1, long paramLong2, long paramLong3, Date paramDate, String paramString, ArrayList paramArrayList)
    throws ServerArchipelException;
  
  public abstract void removeUniqueItemFlag(long uniqueItemID)
    throws ServerArchipelException;
  
  /**
   * This and removeUniqueItemFlagForPLPC take the same four long keys; only the create side also
   * takes a start date.
   */
  public abstract void createOrUpdateUniqueItemFlagForPLPC(long paramLong1, long paramLong2, long paramLong3, long paramLong4, Date startDate)
    throws ServerArchipelException;
  
  public abstract void removeUniqueItemFlagForPLPC(long paramLong1, long paramLong2, long paramLong3, long paramLong4)
    throws ServerArchipelException;
  
  public abstract void updateUniqueItemFlagForWS(UniqueItemFlag uniqueItemFlag)
    throws ServerArchipelException;
  
  public abstract void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID)
    throws ServerArchipelException;
  
  public abstract ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID)
    throws ServerArchipelException;
  
  public abstract void removeForTreatmentTypeIDs(long paramLong, ArrayList treatmentTypeIDs)
    throws ServerArchipelException;
  
  public abstract void deleteUPUCRemovableFlags(long paramLong)
    throws ServerArchipelException;
  
  /**
   * Returns a Set<Long>, so any duplicates are collapsed in the returned keys.
   */
  public abstract Set<Long> removeUniqueItemFlagWhenReplaced(long paramLong1, long paramLong2, int paramInt, boolean paramBoolean)
    throws ServerArchipelException;
  
  public abstract String getFreeTextReplacementFlagFutureDate(long uniqueItemID)
    throws ServerArchipelException;
  
  public abstract ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria sc)
    throws ServerArchipelException;
  
  /**
   * The automatic flag kind is passed as an int code, and the result is only a yes/no.
   */
  public abstract boolean existsAutomaticFlagForUnique(int autoFlagType, long uniqueItemID)
    throws ServerArchipelException;
  
  public abstract void removeUniqueItemFlagsForWearerInv(long paramLong1, long paramLong2)
    throws ServerArchipelException;

 
  public abstract boolean existsFlagForUniqueItem(long uniqueItemID, long flagID)
    throws ServerArchipelException;
  
  public abstract void addUniqueItemFlagRA(long uniqueItemID, long flagID, Date startDate, String remark)
    throws ServerArchipelException;
  
  public abstract String getStartDateForUniqueItemAutomaticFlag(int autoFlagType, long uniqueItemID)
    throws ServerArchipelException;

  /**
   * Returns a typed list of ItemDispenseUIFlagDTO for one plant key.
   */
  public abstract List<ItemDispenseUIFlagDTO> getAllUniqueItemFlagsForItemDispense(long plantID)
    throws ServerArchipelException;
  
  public abstract void removeFlagForUniqueItemsPerFabricCharge(List<UniqueItemPool> uniqueItemPools, long paramLong)
		    throws ServerArchipelException;
  
  /**
   * Returns a map keyed by Long, with each value a list of Integer, for the given WearerInventory
   * list.
   */
  public abstract Map<Long, ArrayList<Integer>> getNoOfUniqueItemNonPoolForReplacementFlag(List<WearerInventory> wearerInventories, long paramLong)
		    throws ServerArchipelException;
  
  /**
   * Returns a String rather than a count or ID, built from the plant, customer, wearer and
   * free-text arguments.
   */
  public abstract String createLostItemFlagForWearerGarments(long plantID, long customerID, long wearerID, String garmentsFreeText)
		    throws ServerArchipelException;
  
  public abstract void removeUniqueItemFlagsWhenLostItemIsFound(UniqueItemFlag uniqueItemFlag, long paramLong)
		    throws ServerArchipelException;
  
  public abstract long getWearerForUniqueItemFlag(long uniqueItemID, long flagID)
		    throws ServerArchipelException;
  
  /**
   * Takes a typed list of UniqueItemFlag objects together with a plant key and returns nothing.
   */
  public abstract void storeAllFlags(long plantID, List<UniqueItemFlag> itemFlags)
		    throws ServerArchipelException;
  
  /**
   * Like the service-flag removal below, this lacks the abstract keyword yet is abstract as an
   * interface method. Its parameters match the createOrUpdateUniqueItemFlagForPLPC signature but
   * are named here.
   */
  public void createOrUpdateUniqueItemServiceFlagForPLPC(long plantID, long customerID, long serviceID, long productListID, Date startDate)
	    throws ServerArchipelException;
  
  public void removeUniqueItemServiceFlagForPLPC(long plantID, long customerID, long serviceID, long productListID)
	    throws ServerArchipelException;
}
