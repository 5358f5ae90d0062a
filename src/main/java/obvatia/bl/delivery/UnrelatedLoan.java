/*
 * Records one loan of a product in a size to a customer. It holds a delivered quantity, a start
 * date, an expected return date, a reference number and the id of a packing-note line. Fields are
 * set and read through unchecked accessors. No method compares the two dates or checks that the
 * return date falls after the start.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * UnrelatedLoan of the delivery, scanning and plant part, written from its callers.
 */
public class UnrelatedLoan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * int, zero until set; nothing here tracks returned quantities against it.
   */
  private int deliveredQty;
  private Product product;
  private SizeDefinition sizeDefinition;
  private Date startDate;
  /**
   * Held as a bare long id rather than a PackingNoteLine object, unlike StraightEvenReturn, so
   * reading it loads no line. It reads zero until set.
   */
  private long packingNoteLineID;
  private String referenceNumber;
  private Customer customer;
  /**
   * A mutable java.sql.Date shared by reference with the caller; null when no return date has been
   * set.
   */
  private Date expectedReturnDate;

  public UnrelatedLoan() {
  }

  public UnrelatedLoan(long id) {
    setID(id);
  }

  public int getDeliveredQty() {
    return deliveredQty;
  }

  public Product getProduct() {
    return product;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setDeliveredQty(int deliveredQty) {
    this.deliveredQty = deliveredQty;
  }

  public void setPackingNoteLineID(long packingNoteLineID) {
    this.packingNoteLineID = packingNoteLineID;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setReferenceNumber(String referenceNumber) {
    this.referenceNumber = referenceNumber;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setExpectedReturnDate(Date expectedReturnDate) {
    this.expectedReturnDate = expectedReturnDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public long getPackingNoteLineID() {
    return packingNoteLineID;
  }

  public String getReferenceNumber() {
    return referenceNumber;
  }

  public Customer getCustomer() {
    return customer;
  }

  public Date getExpectedReturnDate() {
    return expectedReturnDate;
  }
}
