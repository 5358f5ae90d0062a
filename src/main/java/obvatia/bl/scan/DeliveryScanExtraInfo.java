/*
 * Adds scan details to a unique item link: the mobile device used, an on-site scan time, a second
 * scan time and the business unit. It has no reference to a DeliveryScan, so callers must match it
 * to one through the shared item link or the times.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.MobileDevice;
import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * DeliveryScanExtraInfo of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryScanExtraInfo extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private MobileDevice mobileDevice;
  /**
   * Two separate timestamps are kept, each null until set. Nothing here orders them or requires
   * both. The getters return the stored Timestamp objects themselves, so changes made to a
   * returned value alter this record.
   */
  private Timestamp onSiteScanTimestamp;
  private BusinessUnit businessUnit;
  private Timestamp scanTimeStamp;
  private UniqueItemLink uniqueItemLink;

  public DeliveryScanExtraInfo() {
  }

  public DeliveryScanExtraInfo(long id) {
    setID(id);
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setScanTimeStamp(Timestamp scanTimeStamp) {
    this.scanTimeStamp = scanTimeStamp;
  }

  public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
    this.uniqueItemLink = uniqueItemLink;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public Timestamp getScanTimeStamp() {
    return scanTimeStamp;
  }

  public UniqueItemLink getUniqueItemLink() {
    return uniqueItemLink;
  }

  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }

  public void setMobileDevice(MobileDevice mobileDevice) {
    this.mobileDevice = mobileDevice;
  }

  public Timestamp getOnSiteScanTimestamp() {
    return onSiteScanTimestamp;
  }

  public void setOnSiteScanTimestamp(Timestamp onSiteScanTimestamp) {
    this.onSiteScanTimestamp = onSiteScanTimestamp;
  }
}
