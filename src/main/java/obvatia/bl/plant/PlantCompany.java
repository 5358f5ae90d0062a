/*
 * Holds a plant company's record as a mutable bean: code, name, phone, fax and e-mail, VAT number,
 * address, country, the owning Plant and an active flag. Each field is read and written only
 * through its own getter and setter, with no checks, so null strings and references pass straight
 * through and new instances start with null fields and active false.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

/**
 * PlantCompany of the delivery, scanning and plant part, written from its callers.
 */
public class PlantCompany extends PersistentObject implements Serializable, IPOChild {

  /**
   * Keeps the serialized form's version fixed at 1, so an instance written before a compatible
   * field change still deserializes.
   */
  private static final long serialVersionUID = 1L;

  private Address address;
  private String code;
  private Country country;
  private String eMail;
  private String faxNo;
  private String name;
  private String phoneNo;
  private Plant plant;
  private String vatNumber;
  /**
   * Defaults to false, so a company is inactive until setActive(true) is called.
   */
  private boolean active;

  public PlantCompany() {
  }

  /**
   * Assigns the given id through the inherited setID and leaves every other field null or false.
   */
  public PlantCompany(long id) {
    setID(id);
  }

  public Address getAddress() {
    return address;
  }

  public String getCode() {
    return code;
  }

  public Country getCountry() {
    return country;
  }

  public String getEMail() {
    return eMail;
  }

  public String getFaxNo() {
    return faxNo;
  }

  public String getName() {
    return name;
  }

  public String getPhoneNo() {
    return phoneNo;
  }

  public Plant getPlant() {
    return plant;
  }

  public String getVatNumber() {
    return vatNumber;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public void setEMail(String eMail) {
    this.eMail = eMail;
  }

  public void setFaxNo(String faxNo) {
    this.faxNo = faxNo;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPhoneNo(String phoneNo) {
    this.phoneNo = phoneNo;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public void setVatNumber(String vatNumber) {
    this.vatNumber = vatNumber;
  }
}
