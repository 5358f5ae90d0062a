/*
 * Carries a packing note with the customer it belongs to, that customer's email addresses as one
 * string, and the contanctPersonExists and podInfoExists flags. Fields are exposed through plain
 * accessors; nothing is checked or computed.
 */
package obvatia.dto.delivery;

/**
 * DTOPackingNotePOD of the delivery, scanning and plant part, written from its callers.
 */
public class DTOPackingNotePOD {

  private long customerId;
  private String customerName;
  private long customerNumber;
  /**
   * This is one String, not a list, so any splitting into several addresses is left to the code
   * that sets or reads it.
   */
  private String emailAddresses;
  private long iD;
  private long noteNumber;
  /**
   * Both flags default to false, so a caller cannot tell a flag that was never set from one set to
   * false.
   */
  private boolean contanctPersonExists;
  private boolean podInfoExists;

  public DTOPackingNotePOD() {
  }

  public DTOPackingNotePOD(long id) {
    this.iD = id;
  }

  public long getCustomerId() {
    return customerId;
  }

  public String getCustomerName() {
    return customerName;
  }

  public long getCustomerNumber() {
    return customerNumber;
  }

  public String getEmailAddresses() {
    return emailAddresses;
  }

  public long getID() {
    return iD;
  }

  public long getNoteNumber() {
    return noteNumber;
  }

  public boolean isContanctPersonExists() {
    return contanctPersonExists;
  }

  public boolean isPodInfoExists() {
    return podInfoExists;
  }

  public void setContanctPersonExists(boolean contanctPersonExists) {
    this.contanctPersonExists = contanctPersonExists;
  }

  public void setCustomerId(long customerId) {
    this.customerId = customerId;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public void setEmailAddresses(String emailAddresses) {
    this.emailAddresses = emailAddresses;
  }

  public void setNoteNumber(long noteNumber) {
    this.noteNumber = noteNumber;
  }

  public void setPodInfoExists(boolean podInfoExists) {
    this.podInfoExists = podInfoExists;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
