package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * The allocation status of a consumption point (distribution point) for a delivery date and replenishment
 * schedule: whether the counted products were allocated (status), how the record came about (origin) and the
 * web user that last changed it.
 */
public class AllocationStatus extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Date deliveryDate;
  private long replenishmentScheduleID;
  private long consumptionPointID;
  /**
   * 2 means allocated, as AllocationProcessor sets it. Status starts at 0 until it is set.
   */
  private int status;
  /**
   * 1 means the web portal and 2 the Linen Assistant, matching ORIGIN_WEB and ORIGIN_LA in
   * AllocationProcessor.
   */
  private int origin;
  /**
   * The user who created the record, replaced by updateAllocationStatus on every status change.
   */
  private long webUserID;

  public AllocationStatus() {
  }

  public AllocationStatus(long id) {
    setID(id);
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public long getReplenishmentScheduleID() {
    return replenishmentScheduleID;
  }

  public void setReplenishmentScheduleID(long replenishmentScheduleID) {
    this.replenishmentScheduleID = replenishmentScheduleID;
  }

  public long getConsumptionPointID() {
    return consumptionPointID;
  }

  public void setConsumptionPointID(long consumptionPointID) {
    this.consumptionPointID = consumptionPointID;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getOrigin() {
    return origin;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public long getWebUserID() {
    return webUserID;
  }

  public void setWebUserID(long webUserID) {
    this.webUserID = webUserID;
  }
}
