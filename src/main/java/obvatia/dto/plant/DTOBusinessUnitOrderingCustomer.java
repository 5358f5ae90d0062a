/*
 * Holds one row that pairs a business unit ID with a customer. For the customer it keeps the name,
 * number, active flag and inactive date. It also keeps two contact-person groups, fail... and
 * ok..., each with an ID, name, number and e-mail, plus an import file name, a system user ID, a
 * timestamp and its own ID. Every member is a plain setter or getter with no checks. Unset numbers
 * read 0, the flag reads false and object fields read null. The class does not implement
 * Serializable.
 */
package obvatia.dto.plant;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * DTOBusinessUnitOrderingCustomer of the delivery, scanning and plant part, written from its callers.
 */
public class DTOBusinessUnitOrderingCustomer {

  private long businessUnitID;
  /**
   * Defaults to false, so an instance from either constructor reports the customer as inactive
   * until setCustomerActive(true) is called.
   */
  private boolean customerActive;
  /**
   * A java.sql.Date, which maps to an SQL DATE. It is null until set, and the class does not tie
   * it to customerActive in either direction.
   */
  private Date customerDateInactive;
  private long customerID;
  private String customerName;
  private long customerNumber;
  /**
   * The fail... group (ID, name, number, e-mail) and the ok... group below are independent sets.
   * Setting a field in one leaves the other untouched.
   */
  private long failContactPersonID;
  private String failContactPersonName;
  private long failContactPersonNumber;
  private String failEmailContactPerson;
  private String importFileName;
  private long okContactPersonID;
  private String okContactPersonName;
  private long okContactPersonNumber;
  private String okEmailContactPerson;
  private long systemUserID;
  /**
   * Null until set. setTimestamp keeps the passed reference and getTimestamp returns that same
   * object, so changing it from outside changes this DTO.
   */
  private Timestamp timestamp;

  /**
   * Declared apart from the other fields but still an ordinary long. The one-argument constructor
   * sets it, and the no-argument constructor leaves it 0.
   */
  private long iD;
  public DTOBusinessUnitOrderingCustomer() {
  }

  /**
   * Sets only the ID; every other field keeps its default value.
   */
  public DTOBusinessUnitOrderingCustomer(long id) {
    this.iD = id;
  }

  public void setBusinessUnitID(long businessUnitID) {
    this.businessUnitID = businessUnitID;
  }

  public void setCustomerActive(boolean customerActive) {
    this.customerActive = customerActive;
  }

  /**
   * Stores the reference as given, and null is accepted.
   */
  public void setCustomerDateInactive(Date customerDateInactive) {
    this.customerDateInactive = customerDateInactive;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public void setFailContactPersonID(long failContactPersonID) {
    this.failContactPersonID = failContactPersonID;
  }

  public void setFailContactPersonName(String failContactPersonName) {
    this.failContactPersonName = failContactPersonName;
  }

  public void setFailContactPersonNumber(long failContactPersonNumber) {
    this.failContactPersonNumber = failContactPersonNumber;
  }

  public void setFailEmailContactPerson(String failEmailContactPerson) {
    this.failEmailContactPerson = failEmailContactPerson;
  }

  public void setImportFileName(String importFileName) {
    this.importFileName = importFileName;
  }

  public void setOkContactPersonID(long okContactPersonID) {
    this.okContactPersonID = okContactPersonID;
  }

  public void setOkContactPersonName(String okContactPersonName) {
    this.okContactPersonName = okContactPersonName;
  }

  public void setOkContactPersonNumber(long okContactPersonNumber) {
    this.okContactPersonNumber = okContactPersonNumber;
  }

  public void setOkEmailContactPerson(String okEmailContactPerson) {
    this.okEmailContactPerson = okEmailContactPerson;
  }

  public void setSystemUserID(long systemUserID) {
    this.systemUserID = systemUserID;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }

  public long getBusinessUnitID() {
    return businessUnitID;
  }

  public boolean isCustomerActive() {
    return customerActive;
  }

  public Date getCustomerDateInactive() {
    return customerDateInactive;
  }

  public long getCustomerID() {
    return customerID;
  }

  public String getCustomerName() {
    return customerName;
  }

  public long getCustomerNumber() {
    return customerNumber;
  }

  public long getFailContactPersonID() {
    return failContactPersonID;
  }

  public String getFailContactPersonName() {
    return failContactPersonName;
  }

  public long getFailContactPersonNumber() {
    return failContactPersonNumber;
  }

  public String getFailEmailContactPerson() {
    return failEmailContactPerson;
  }

  public String getImportFileName() {
    return importFileName;
  }

  public long getOkContactPersonID() {
    return okContactPersonID;
  }

  public String getOkContactPersonName() {
    return okContactPersonName;
  }

  public long getOkContactPersonNumber() {
    return okContactPersonNumber;
  }

  public String getOkEmailContactPerson() {
    return okEmailContactPerson;
  }

  public long getSystemUserID() {
    return systemUserID;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }
}
