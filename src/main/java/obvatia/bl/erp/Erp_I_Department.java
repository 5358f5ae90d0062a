/*
 * Carries one department record for the erp package: the department number and previous number,
 * its customer number and cost-center code, a transfer status, flags for whether the cost center
 * and customer exist, and a description. All values pass through plain accessor pairs with no
 * checks or derived values.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * Erp_I_Department.
 */
public class Erp_I_Department extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String costCenterCode;
  private long customerNumber;
  private long departmentNumber;
  /**
   * A Long, so null can mean no previous number, while the primitive departmentNumber reads 0
   * until set.
   */
  private Long departmentNumber_old;
  private int transfer_status;
  /**
   * Both existence flags start false and change only when a caller sets them; nothing here
   * performs a lookup.
   */
  private boolean costCenterExists;
  private boolean customerExists;

  public Erp_I_Department() {
    super();
  }

  /**
   * Passes the ID to the PersistentObject constructor; other fields keep their defaults.
   */
  public Erp_I_Department(long id) {
    super(id);
  }

  public void fillDefaultValues() {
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

  public long getDepartmentNumber() {
    return departmentNumber;
  }

  public void setDepartmentNumber(long departmentNumber) {
    this.departmentNumber = departmentNumber;
  }

  public Long getDepartmentNumber_old() {
    return departmentNumber_old;
  }

  public void setDepartmentNumber_old(Long departmentNumber_old) {
    this.departmentNumber_old = departmentNumber_old;
  }

  public int getTransfer_status() {
    return transfer_status;
  }

  public void setTransfer_status(int transfer_status) {
    this.transfer_status = transfer_status;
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


  private String description;

  public void setDescription(String description) {
    this.description = description;
  }


  public String getDescription() {
    return description;
  }
}
