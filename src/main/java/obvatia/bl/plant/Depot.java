/*
 * Describes a depot that belongs to a plant: code, description, address, and phone and fax
 * numbers, as a child object (IPOChild). Phone and fax are strings, so their format is kept
 * exactly as set.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;

/**
 * Depot of the delivery, scanning and plant part, written from its callers.
 */
public class Depot extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private Address address;
  private String code;
  private String description;
  private String faxNo;
  private String phoneNo;
  /**
   * The owning plant is held as an object reference, not an ID, so after setPlant the depot and
   * the caller share that instance.
   */
  private Plant plant;

  public Depot() {
  }

  public Depot(long id) {
    setID(id);
  }

  public Address getAddress() {
    return address;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getFaxNo() {
    return faxNo;
  }

  public String getPhoneNo() {
    return phoneNo;
  }

  public Plant getPlant() {
    return plant;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFaxNo(String faxNo) {
    this.faxNo = faxNo;
  }

  public void setPhoneNo(String phoneNo) {
    this.phoneNo = phoneNo;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }
}
