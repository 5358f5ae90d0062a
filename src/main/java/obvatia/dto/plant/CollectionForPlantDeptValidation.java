/*
 * Plain holder of five long ids: activity, customer, department, internal business unit and
 * processing business unit. Unlike the DTOs around it, it does not implement Serializable, so it
 * cannot go through Java serialization on its own.
 */
package obvatia.dto.plant;

/**
 * CollectionForPlantDeptValidation of the delivery, scanning and plant part, written from its callers.
 */
public class CollectionForPlantDeptValidation {

  /**
   * Primitive longs, so every id starts at 0. The setters are declared in a different order from
   * the fields, and no call order is required.
   */
  private long activityID;
  private long customerID;
  private long departmentID;
  private long internalBuID;
  private long processingBuID;

  public long getActivityID() {
    return activityID;
  }

  public long getCustomerID() {
    return customerID;
  }

  public long getDepartmentID() {
    return departmentID;
  }

  public long getInternalBuID() {
    return internalBuID;
  }

  public long getProcessingBuID() {
    return processingBuID;
  }

  public void setActivityID(long activityID) {
    this.activityID = activityID;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public void setProcessingBuID(long processingBuID) {
    this.processingBuID = processingBuID;
  }

  public void setInternalBuID(long internalBuID) {
    this.internalBuID = internalBuID;
  }

  public void setDepartmentID(long departmentID) {
    this.departmentID = departmentID;
  }
}
