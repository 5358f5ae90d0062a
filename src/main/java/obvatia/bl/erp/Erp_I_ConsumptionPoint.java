/*
 * Carries one consumption-point record for the erp package: its number and previous number, the
 * customer, department, cost-center and delivery-point keys it refers to, a transfer status, an
 * active flag and a description. Four boolean flags record whether each referred key exists.
 * Values pass through plain accessor pairs; the class checks and derives nothing, so each
 * existence flag holds only what a caller set, false until then.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * Erp_I_ConsumptionPoint.
 */
public class Erp_I_ConsumptionPoint extends PersistentObject {

  /**
   * Fixed at 1L so serialized instances stay readable across compatible field changes.
   */
  private static final long serialVersionUID = 1L;

  private long consumptionPointNumber;
  /**
   * A Long rather than long, so null can mark that there is no previous number, whereas the
   * primitive consumptionPointNumber reads 0 until set.
   */
  private Long consumptionPointNumber_old;
  /**
   * Cost center and delivery point are referred to by String codes, customer and department by
   * long numbers; as strings the codes keep leading zeros, so "0042" stays distinct from "42".
   */
  private String costCenterCode;
  private long customerNumber;
  private String deliveryPointCode;
  private long departmentNumber;
  private String legacyDistributionPointNumber;
  /**
   * A raw int with no named values here; it starts at 0 and the setter accepts any int.
   */
  private int transfer_status;
  private boolean active;
  /**
   * Each existence flag is a plain boolean read through a get- rather than is- accessor; a new
   * object reports false for all four until callers set them.
   */
  private boolean costCenterExists;
  private boolean customerExists;
  private boolean deliveryPointExists;
  private boolean departmentExists;

  public Erp_I_ConsumptionPoint() {
    super();
  }

  /**
   * Passes the ID to the PersistentObject constructor; every other field keeps its default.
   */
  public Erp_I_ConsumptionPoint(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public long getConsumptionPointNumber() {
    return consumptionPointNumber;
  }

  public void setConsumptionPointNumber(long consumptionPointNumber) {
    this.consumptionPointNumber = consumptionPointNumber;
  }

  public Long getConsumptionPointNumber_old() {
    return consumptionPointNumber_old;
  }

  public void setConsumptionPointNumber_old(Long consumptionPointNumber_old) {
    this.consumptionPointNumber_old = consumptionPointNumber_old;
  }

  public String getCostCenterCode() {
    return costCenterCode;
  }

  public void setCostCenterCode(String costCenterCode) {
    this.costCenterCode = costCenterCode;
  }

  public long getCustomerNumber() {
    return customerNumber;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public String getDeliveryPointCode() {
    return deliveryPointCode;
  }

  public void setDeliveryPointCode(String deliveryPointCode) {
    this.deliveryPointCode = deliveryPointCode;
  }

  public long getDepartmentNumber() {
    return departmentNumber;
  }

  public void setDepartmentNumber(long departmentNumber) {
    this.departmentNumber = departmentNumber;
  }

  public String getLegacyDistributionPointNumber() {
    return legacyDistributionPointNumber;
  }

  public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
    this.legacyDistributionPointNumber = legacyDistributionPointNumber;
  }

  public int getTransfer_status() {
    return transfer_status;
  }

  public void setTransfer_status(int transfer_status) {
    this.transfer_status = transfer_status;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean getCostCenterExists() {
    return costCenterExists;
  }

  public void setCostCenterExists(boolean costCenterExists) {
    this.costCenterExists = costCenterExists;
  }

  public boolean getCustomerExists() {
    return customerExists;
  }

  public void setCustomerExists(boolean customerExists) {
    this.customerExists = customerExists;
  }

  public boolean getDeliveryPointExists() {
    return deliveryPointExists;
  }

  public void setDeliveryPointExists(boolean deliveryPointExists) {
    this.deliveryPointExists = deliveryPointExists;
  }

  public boolean getDepartmentExists() {
    return departmentExists;
  }

  public void setDepartmentExists(boolean departmentExists) {
    this.departmentExists = departmentExists;
  }


  /**
   * Declared after the accessors, which has no effect on behaviour; it starts null like the other
   * String fields.
   */
  private String description;

  public void setDescription(String description) {
    this.description = description;
  }


  public String getDescription() {
    return description;
  }
}
