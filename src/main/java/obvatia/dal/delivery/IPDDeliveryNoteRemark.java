/*
 * Extends the generic persistence contract for DeliveryNoteRemark with a write step, a check for
 * linked packing notes, and date-range rules per plant: overlap detection, deactivating the other
 * remarks, and finding the active remark for a delivery date.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of DeliveryNoteRemark, written from its callers and its PD class.
 */
public interface IPDDeliveryNoteRemark extends IPersistenceDelegate<DeliveryNoteRemark> {

  public long createOrStore(PreparedStatement stmt, DeliveryNoteRemark deliveryNoteRemark, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
  public boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException;
  /**
   * dnrID is the remark that is excluded, so the remark being saved is left as it is.
   */
  public void inactivateAllOtherDeliveryNoteRemarks(long plantID, Date newDateInactive, long dnrID) throws ServerArchipelException;
  /**
   * dnrID is passed so the remark being checked is not compared with itself.
   */
  public boolean existsOverlappingDeliveryNoteRemark(long plantID, Date dateActive, Date dateInactive, long dnrID) throws ServerArchipelException;
  /**
   * Returns an id as a long, not the remark object.
   */
  public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate) throws ServerArchipelException;
}
