/*
 * The persisted header of a multi-read scan batch. It records which system user scanned, when, at
 * which workstation and for which business unit. Each MultiReadScanBatchContents points back to
 * its batch, while the batch keeps no list of its contents.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

/**
 * Written from its callers (delivery part).
 */
public class MultiReadScanBatch extends PersistentObject implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The user is kept as a plain ID, while the workstation and business unit are kept as objects.
   */
  private long systemUserID;
  private Timestamp timestamp;
  private Workstation workstation;
  private BusinessUnit businessUnit;

  public MultiReadScanBatch() {
  }

  /**
   * Sets only the ID. The user ID stays 0 and the other fields stay null until set.
   */
  public MultiReadScanBatch(long id) {
    setID(id);
  }

  public void setSystemUserID(long systemUserID) {
    this.systemUserID = systemUserID;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public void setWorkstation(Workstation workstation) {
    this.workstation = workstation;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public long getSystemUserID() {
    return systemUserID;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }

  public Workstation getWorkstation() {
    return workstation;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }
}
