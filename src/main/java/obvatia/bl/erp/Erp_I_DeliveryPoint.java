/*
 * Carries one delivery-point record for the erp package: its code and previous code, the customer
 * number, two address lines, city, zip code, a second zip code field, a transfer status, a flag
 * for whether the customer exists, and a description. Values pass through plain accessor pairs;
 * nothing is checked or computed here.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

/**
 * Erp_I_DeliveryPoint.
 */
public class Erp_I_DeliveryPoint extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private String address;
  private String address2;
  private String city;
  private long customerNumber;
  private String deliveryPointCode;
  /**
   * Held beside deliveryPointCode so a changed code and its former value can travel together; both
   * start null.
   */
  private String deliveryPointCode_old;
  private int transfer_status;
  /**
   * The two zip fields are independent: setting one does not touch the other, so they agree only
   * when callers set both.
   */
  private String zipCode;
  /**
   * Plain boolean, false until a caller sets it.
   */
  private boolean customerExists;
  private String zipCodeNotNull;

  public Erp_I_DeliveryPoint() {
    super();
  }

  /**
   * Passes the ID to the PersistentObject constructor; other fields keep their defaults.
   */
  public Erp_I_DeliveryPoint(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress2() {
    return address2;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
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

  public String getDeliveryPointCode_old() {
    return deliveryPointCode_old;
  }

  public void setDeliveryPointCode_old(String deliveryPointCode_old) {
    this.deliveryPointCode_old = deliveryPointCode_old;
  }

  public int getTransfer_status() {
    return transfer_status;
  }

  public void setTransfer_status(int transfer_status) {
    this.transfer_status = transfer_status;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public boolean getCustomerExists() {
    return customerExists;
  }

  public void setCustomerExists(boolean customerExists) {
    this.customerExists = customerExists;
  }

  public String getZipCodeNotNull() {
    return zipCodeNotNull;
  }

  public void setZipCodeNotNull(String zipCodeNotNull) {
    this.zipCodeNotNull = zipCodeNotNull;
  }


  private String description;

  public void setDescription(String description) {
    this.description = description;
  }


  public String getDescription() {
    return description;
  }
}
