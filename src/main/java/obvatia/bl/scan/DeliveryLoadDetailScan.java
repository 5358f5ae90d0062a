/*
 * Records one scan against a delivery load detail: the detail it belongs to, the scanned unique
 * item, a scan type and a timestamp. The fields are set and read individually with no checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * DeliveryLoadDetailScan of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryLoadDetailScan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private DeliveryLoadDetail deliveryLoadDetail;
  /**
   * A primitive long, like the delivery date of a load. It reads 0 until set, and callers decide
   * its unit.
   */
  private long scanTimestamp;
  /**
   * An int code whose values are not defined in this class. It reads 0 until set.
   */
  private int scanType;
  private UniqueItem uniqueItem;

  public DeliveryLoadDetailScan() {
  }

  public DeliveryLoadDetailScan(long id) {
    setID(id);
  }

  public DeliveryLoadDetail getDeliveryLoadDetail() {
    return deliveryLoadDetail;
  }

  public long getScanTimestamp() {
    return scanTimestamp;
  }

  public int getScanType() {
    return scanType;
  }

  public UniqueItem getUniqueItem() {
    return uniqueItem;
  }

  public void setScanTimestamp(long scanTimestamp) {
    this.scanTimestamp = scanTimestamp;
  }

  public void setScanType(int scanType) {
    this.scanType = scanType;
  }

  public void setUniqueItem(UniqueItem uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public void setDeliveryLoadDetail(DeliveryLoadDetail deliveryLoadDetail) {
    this.deliveryLoadDetail = deliveryLoadDetail;
  }
}
