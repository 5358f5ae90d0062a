/*
 * Carries one packing note's identifiers between layers: its note number and own iD, plus the
 * number and description of the customer, department and distribution point it belongs to. Every
 * property is a plain getter and setter pair, with no validation and no derived values.
 */
package obvatia.dto.delivery;

/**
 * DTOPackingNote of the delivery, scanning and plant part, written from its callers.
 */
public class DTOPackingNote {

  private String customerName;
  private long customerNumber;
  private String departmentDescription;
  private long departmentNumber;
  private String distributionPointDescription;
  private long distributionPointNumber;
  private long noteNumber;
  private long iD;

  /**
   * Leaves every field at its Java default: the numbers, iD included, are 0 and the three text
   * fields are null until they are set.
   */
  public DTOPackingNote() {
  }

  /**
   * Sets only iD; the note number and all customer, department and distribution point fields stay
   * 0 or null.
   */
  public DTOPackingNote(long id) {
    this.iD = id;
  }

  public String getCustomerName() {
    return customerName;
  }

  public long getCustomerNumber() {
    return customerNumber;
  }

  public String getDepartmentDescription() {
    return departmentDescription;
  }

  public long getDepartmentNumber() {
    return departmentNumber;
  }

  public String getDistributionPointDescription() {
    return distributionPointDescription;
  }

  public long getDistributionPointNumber() {
    return distributionPointNumber;
  }

  public long getNoteNumber() {
    return noteNumber;
  }

  public long getID() {
    return iD;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public void setDepartmentDescription(String departmentDescription) {
    this.departmentDescription = departmentDescription;
  }

  public void setDepartmentNumber(long departmentNumber) {
    this.departmentNumber = departmentNumber;
  }

  public void setDistributionPointDescription(String distributionPointDescription) {
    this.distributionPointDescription = distributionPointDescription;
  }

  public void setDistributionPointNumber(long distributionPointNumber) {
    this.distributionPointNumber = distributionPointNumber;
  }

  public void setNoteNumber(long noteNumber) {
    this.noteNumber = noteNumber;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
