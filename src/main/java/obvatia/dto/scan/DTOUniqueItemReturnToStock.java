/*
 * Bundles a UniqueItem with a replacement price, an age in weeks, a residual value percentage and
 * a ProductListPerCustomer, as plain read-write properties with no derived values.
 */
package obvatia.dto.scan;

import java.io.Serializable;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.scan.UniqueItem;

/**
 * DTOUniqueItemReturnToStock of the delivery, scanning and plant part, written from its callers.
 */
public class DTOUniqueItemReturnToStock implements Serializable {

  private static final long serialVersionUID = 1L;

  private double replacementPrice;
  /**
   * Held by reference. Serializing this object also serializes the referenced UniqueItem and
   * ProductListPerCustomer, and throws NotSerializableException if either is non-null and not
   * serializable.
   */
  private ProductListPerCustomer residualPlpc;
  private UniqueItem uniqueItem;
  private int ageInWeeks;
  /**
   * A double with no range or scale fixed here; this class neither checks it nor combines it with
   * replacementPrice or ageInWeeks.
   */
  private double residualValuePercentage;

  public double getReplacementPrice() {
    return replacementPrice;
  }

  public ProductListPerCustomer getResidualPlpc() {
    return residualPlpc;
  }

  public UniqueItem getUniqueItem() {
    return uniqueItem;
  }

  public void setAgeInWeeks(int ageInWeeks) {
    this.ageInWeeks = ageInWeeks;
  }

  public void setReplacementPrice(double replacementPrice) {
    this.replacementPrice = replacementPrice;
  }

  public void setResidualPlpc(ProductListPerCustomer residualPlpc) {
    this.residualPlpc = residualPlpc;
  }

  public void setResidualValuePercentage(double residualValuePercentage) {
    this.residualValuePercentage = residualValuePercentage;
  }

  public void setUniqueItem(UniqueItem uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public int getAgeInWeeks() {
    return ageInWeeks;
  }

  public double getResidualValuePercentage() {
    return residualValuePercentage;
  }
}
