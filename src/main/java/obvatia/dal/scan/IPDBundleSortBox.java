/*
 * Declares how bundle sort boxes are persisted. It finds the box for a scanned unique item and the
 * first available box number, loads boxes with their contents, and updates or deletes box content
 * when a box or an item is removed. setPlantID stores a plant id on the delegate instance, so that
 * id is not passed on each call.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BundleSortBox;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BundleSortBox, written from its callers and its PD class.
 */
public interface IPDBundleSortBox extends IPersistenceDelegate<BundleSortBox> {

  public BundleSortBox getBundleSortBoxForScan(UniqueItem ui, long specificBoxID) throws ServerArchipelException;
  public int getFirstAvailableBoxNumber() throws ServerArchipelException;
  /**
   * The four-argument form takes no loadContents flag. Use the five-argument form below to choose
   * whether contents are loaded.
   */
  public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID) throws ServerArchipelException;
  public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID, boolean loadContents) throws ServerArchipelException;
  public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException;
  public void updateUIWhenRemoveBundleSortBox(long id) throws ServerArchipelException;
  public void deleteBundleSortBoxContentForRag(long uniqueItemID) throws ServerArchipelException;
  public String getDBColumnByProperty(String property);
  public void setPlantID(long plantID);
}
