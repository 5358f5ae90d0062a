/*
 * Extends the generic persistence contract for BagTag with lookups by primary id, ID code, stop,
 * route control and workstation, with the scan, receive, confirm and sort steps that take a
 * BagTagScanInfo, and with bulk updates for packing notes, stop moves and driving dates. Print
 * queries take SelectionCriteria.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of BagTag, written from its callers and its PD class.
 */
public interface IPDBagTag extends IPersistenceDelegate<BagTag> {

  public String getDBColumnByProperty(String property);
  /**
   * The flag chooses between insert and update on the statement the caller has prepared; the
   * method may throw any Exception, not only ServerArchipelException.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public BagTag getBagTag(String primaryId) throws ServerArchipelException;
  public void updateBagTagOnDeliveryNoteProcessing(PersistentObject packingNote) throws ServerArchipelException;
  /**
   * Returns an int, so the caller gets a count back rather than the moved tags.
   */
  public int moveBagTags(long fromCustomerId, long toDistributionPointId) throws ServerArchipelException;
  /**
   * The raw ArrayList leaves the element type to the implementation; callers must cast.
   */
  public ArrayList getAllForBagTagStatusControl(SelectionCriteria sc) throws ServerArchipelException;
  public void updateBagTagsForMoveStop(Stop fromStop, Stop toStop) throws ServerArchipelException;
  public void updateDrivingDate(long routeControlID) throws ServerArchipelException;
  public BagTagScanInfo getBagTagScanInfo(String IDCode) throws ServerArchipelException;
  public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;
  public PersistentObject getBagTagDetail(long bagTagId) throws ServerArchipelException;
  public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;
  /**
   * Like getAllForBagTagStatusControl, a raw list filtered by the selection criteria.
   */
  public ArrayList getCollectionForPrint(SelectionCriteria sc) throws ServerArchipelException;
  public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException;
  /**
   * Takes a workstation and a date, and returns a count rather than the scanned tags.
   */
  public int getNumberOfScannedBags(long workstationID, Date lastScanDate) throws ServerArchipelException;
  public DTOBagTag getLastBagTagForPrint(SelectionCriteria sc) throws ServerArchipelException;
  public void processScanConfirmBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException;
  public void updateBagTagsDeliveryDate(PersistentObject packingNote) throws ServerArchipelException;
  public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException;
  public void updateSortedBagTag(long bagTagID) throws ServerArchipelException;
}
