package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * A quantity of a product (size, finishing method) allocated to a consumption point (distribution point) for a
 * delivery date: reallocated from another point, delivered in emergency or returned, by a web user (Linen Assistant
 * or web portal).
 */
public class AllocationTransaction extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Date allocationDate;
  /**
   * type starts at 0, which is none of the codes 3, 6 and 7 listed on getType; nothing here
   * rejects other values.
   */
  private int type;
  /**
   * Every ID starts at -1, the value the getter comments use for none, so a field left unset reads
   * as no schedule, point, product, size, finishing method or web user instead of 0.
   */
  private long stockCountScheduleID = -1;
  private long fromDistributionPointID = -1;
  private long toDistributionPointID = -1;
  private long productID = -1;
  private long sizeDefinitionID = -1;
  private long finishingMethodID = -1;
  /**
   * quantity starts at 0 and is not checked for sign.
   */
  private int quantity;
  private long webUserID = -1;

  public AllocationTransaction() {
  }

  public AllocationTransaction(long id) {
    // Sets the ID only; every other field keeps its default.
    setID(id);
  }

  /** The date of the delivery the quantity is allocated to. */
  public Date getAllocationDate() {
    return allocationDate;
  }

  public void setAllocationDate(Date allocationDate) {
    this.allocationDate = allocationDate;
  }

  /** 3 = reallocated, 6 = emergency delivery, 7 = returned (the Linen Assistant's transaction types). */
  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /** The replenishment (stock-count) schedule, -1 when none. */
  public long getStockCountScheduleID() {
    return stockCountScheduleID;
  }

  public void setStockCountScheduleID(long stockCountScheduleID) {
    this.stockCountScheduleID = stockCountScheduleID;
  }

  /** The consumption point the quantity is taken from when reallocated, -1 when none. */
  public long getFromDistributionPointID() {
    return fromDistributionPointID;
  }

  public void setFromDistributionPointID(long fromDistributionPointID) {
    this.fromDistributionPointID = fromDistributionPointID;
  }

  /** The consumption point the quantity is allocated to. */
  public long getToDistributionPointID() {
    return toDistributionPointID;
  }

  public void setToDistributionPointID(long toDistributionPointID) {
    this.toDistributionPointID = toDistributionPointID;
  }

  public long getProductID() {
    return productID;
  }

  public void setProductID(long productID) {
    this.productID = productID;
  }

  public long getSizeDefinitionID() {
    return sizeDefinitionID;
  }

  public void setSizeDefinitionID(long sizeDefinitionID) {
    this.sizeDefinitionID = sizeDefinitionID;
  }

  public long getFinishingMethodID() {
    return finishingMethodID;
  }

  public void setFinishingMethodID(long finishingMethodID) {
    this.finishingMethodID = finishingMethodID;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public long getWebUserID() {
    return webUserID;
  }

  public void setWebUserID(long webUserID) {
    this.webUserID = webUserID;
  }
}
