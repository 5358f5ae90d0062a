/*
 * Holds an employee of a plant: number, name and search name, email, phone, fax and mobile
 * numbers, a workspot, a remark, a relief-driver flag, and the dates the employee became active
 * and inactive. It also links to a mobile device and to an EmployeeFunction, which in turn carries
 * lists of authorizations and dialogs. Every member reads or writes one field, with no checks.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

/**
 * Employee of the delivery, scanning and plant part, written from its callers.
 */
public class Employee extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * This field is spelled java.sql.Date while the next field uses the imported Date; both name the
   * same type.
   */
  private java.sql.Date dateActive;
  /**
   * A null value means no inactive date was set. Nothing here checks that this date falls after
   * dateActive.
   */
  private Date dateInactive;
  private String email;
  private EmployeeFunction employeeFunction;
  private long employeeNumber;
  /**
   * Phone, fax and mobile numbers are longs, so only digits are held, and an unset number reads as
   * 0.
   */
  private long faxNo;
  private MobileDevice mobileDevice;
  private long mobileNo;
  private String name;
  private long phoneNo;
  private Plant plant;
  private String remark;
  private String searchName;
  /**
   * The workspot is a bare number, 0 until set. This class does not resolve what it refers to.
   */
  private long workspot;
  /**
   * This is false on a fresh instance until setReliefDriver(true) is called.
   */
  private boolean reliefDriver;

  public Employee() {
  }

  public Employee(long id) {
    setID(id);
  }

  public java.sql.Date getDateActive() {
    return dateActive;
  }

  public Date getDateInactive() {
    return dateInactive;
  }

  public String getEmail() {
    return email;
  }

  public EmployeeFunction getEmployeeFunction() {
    return employeeFunction;
  }

  public long getEmployeeNumber() {
    return employeeNumber;
  }

  public long getFaxNo() {
    return faxNo;
  }

  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }

  public long getMobileNo() {
    return mobileNo;
  }

  public String getName() {
    return name;
  }

  public long getPhoneNo() {
    return phoneNo;
  }

  public Plant getPlant() {
    return plant;
  }

  public String getRemark() {
    return remark;
  }

  public String getSearchName() {
    return searchName;
  }

  public long getWorkspot() {
    return workspot;
  }

  public boolean isReliefDriver() {
    return reliefDriver;
  }

  public void setEmployeeNumber(long employeeNumber) {
    this.employeeNumber = employeeNumber;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setDateActive(java.sql.Date dateActive) {
    this.dateActive = dateActive;
  }

  public void setDateInactive(Date dateInactive) {
    this.dateInactive = dateInactive;
  }

  public void setEmployeeFunction(EmployeeFunction employeeFunction) {
    this.employeeFunction = employeeFunction;
  }

  public void setFaxNo(long faxNo) {
    this.faxNo = faxNo;
  }

  public void setMobileDevice(MobileDevice mobileDevice) {
    this.mobileDevice = mobileDevice;
  }

  public void setMobileNo(long mobileNo) {
    this.mobileNo = mobileNo;
  }

  public void setPhoneNo(long phoneNo) {
    this.phoneNo = phoneNo;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setSearchName(String searchName) {
    this.searchName = searchName;
  }

  public void setWorkspot(long workspot) {
    this.workspot = workspot;
  }

  public void setReliefDriver(boolean reliefDriver) {
    this.reliefDriver = reliefDriver;
  }
}
