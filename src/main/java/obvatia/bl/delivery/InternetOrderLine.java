/*
 * Holds one line of a web order: the product with its size definition and finishing method, the
 * quantity, a type code, a delivery variation id, a norm stock amount, a standard delivery amount
 * and a fixed-amount flag. Each accessor reads or writes a single field with no validation, so
 * nothing here ties the quantity to the stock or standard amounts. Unset ints read 0, the flag
 * false and references null.
 */
package obvatia.bl.delivery;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * InternetOrderLine of the delivery, scanning and plant part, written from its callers.
 */
public class InternetOrderLine extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private SizeDefinition sizeDefinition;
  private FinishingMethod finishingMethod;
  /**
   * Kept as a plain int id rather than an object reference, so finding the variation itself is up
   * to the caller.
   */
  private int deliveryVariationID;
  private boolean fixedAmount;
  private int normStockAmount;
  private Product product;
  private int quantity;
  private int standardDeliveryAmount;
  private int type;

  public InternetOrderLine() {
  }

  /**
   * Creates a line that carries only its persistent id, through the inherited setID, for callers
   * that fill the other fields afterwards.
   */
  public InternetOrderLine(long id) {
    setID(id);
  }

  public void setDeliveryVariationID(int deliveryVariationID) {
    this.deliveryVariationID = deliveryVariationID;
  }

  public void setFixedAmount(boolean fixedAmount) {
    this.fixedAmount = fixedAmount;
  }

  public void setNormStockAmount(int normStockAmount) {
    this.normStockAmount = normStockAmount;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public void setStandardDeliveryAmount(int standardDeliveryAmount) {
    this.standardDeliveryAmount = standardDeliveryAmount;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getDeliveryVariationID() {
    return deliveryVariationID;
  }

  public boolean isFixedAmount() {
    return fixedAmount;
  }

  public int getNormStockAmount() {
    return normStockAmount;
  }

  public Product getProduct() {
    return product;
  }

  public int getQuantity() {
    return quantity;
  }

  public int getStandardDeliveryAmount() {
    return standardDeliveryAmount;
  }

  public int getType() {
    return type;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }
}
