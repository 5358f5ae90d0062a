/*
 * Records one reference weighing: the customer, weighing category, date and weight, plus a raw
 * list of detail rows, all held through plain accessors.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.WeighingCategory;

/**
 * ReferenceWeighing of the delivery, scanning and plant part, written from its callers.
 */
public class ReferenceWeighing extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Customer customer;
  /**
   * A raw ArrayList, so element types are not checked at compile time. It is null until set, and
   * the getter returns this same list, not a copy.
   */
  private ArrayList referenceWeighingDetails;
  private WeighingCategory weighingCategory;
  private Date weighingDate;
  /**
   * One double for the whole weighing; nothing here sums it from the detail rows.
   */
  private double weight;

  public ReferenceWeighing() {
  }

  /**
   * Sets only the inherited id; the detail list stays null rather than empty.
   */
  public ReferenceWeighing(long id) {
    setID(id);
  }

  public Customer getCustomer() {
    return customer;
  }

  public ArrayList getReferenceWeighingDetails() {
    return referenceWeighingDetails;
  }

  public WeighingCategory getWeighingCategory() {
    return weighingCategory;
  }

  public Date getWeighingDate() {
    return weighingDate;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeighingDate(Date weighingDate) {
    this.weighingDate = weighingDate;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setReferenceWeighingDetails(ArrayList referenceWeighingDetails) {
    this.referenceWeighingDetails = referenceWeighingDetails;
  }

  public void setWeighingCategory(WeighingCategory weighingCategory) {
    this.weighingCategory = weighingCategory;
  }
}
