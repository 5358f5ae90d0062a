/*
 * Holds a business unit id, an item count, one customer product line and a total amount in one
 * serializable holder. Callers fill it through the setters and read it back through the getters.
 * No value is checked or derived here.
 */
package obvatia.bl.invgen.line;

import java.io.Serializable;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * DTOUniqeItemPoolLossInvoicingInfo.
 */
public class DTOUniqeItemPoolLossInvoicingInfo implements Serializable {

  /**
   * Fixes the serialized form's version. Changing it makes instances serialized before the change
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private long businessUnitId;
  private int numberOfItems;
  /**
   * Null until setPlpc is called. The getter returns the same reference it was given.
   */
  private ProductListPerCustomer plpc;
  private double totalAmount;

  public long getBusinessUnitId() {
    return businessUnitId;
  }

  public void setBusinessUnitId(long businessUnitId) {
    this.businessUnitId = businessUnitId;
  }

  public int getNumberOfItems() {
    return numberOfItems;
  }

  public void setNumberOfItems(int numberOfItems) {
    this.numberOfItems = numberOfItems;
  }

  public ProductListPerCustomer getPlpc() {
    return plpc;
  }

  public void setPlpc(ProductListPerCustomer plpc) {
    this.plpc = plpc;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

}
