/*
 * Records three long quantities held in a Truck (standard, variation and virtual) for one Product
 * in one SizeDefinition. It also carries an int base-line type and a base-line table link id typed
 * Object. Accessors store and return values as given. No total of the three quantities is kept, so
 * any sum, such as 10 + 2 + 1 = 13, is the caller's to compute.
 */
package obvatia.bl.delivery;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * TruckReload of the delivery, scanning and plant part, written from its callers.
 */
public class TruckReload extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Product product;
  private SizeDefinition sizeDefinition;
  /**
   * The three quantities default to zero and accept negative values without complaint.
   */
  private long standardQtyInTruck;
  private long variationQtyInTruck;
  private long virtualQtyInTruck;
  /**
   * Typed Object, so any value can be stored and readers must cast it. A wrong cast fails with
   * ClassCastException in the caller, not here.
   */
  private Object baseLineTableLinkID;
  private int baseLineType;
  private Truck truck;

  public TruckReload() {
  }

  public TruckReload(long id) {
    setID(id);
  }

  public long getStandardQtyInTruck() {
    return standardQtyInTruck;
  }

  public long getVariationQtyInTruck() {
    return variationQtyInTruck;
  }

  public long getVirtualQtyInTruck() {
    return virtualQtyInTruck;
  }

  public void setBaseLineTableLinkID(Object baseLineTableLinkID) {
    this.baseLineTableLinkID = baseLineTableLinkID;
  }

  public void setBaseLineType(int baseLineType) {
    this.baseLineType = baseLineType;
  }

  public void setVirtualQtyInTruck(long virtualQtyInTruck) {
    this.virtualQtyInTruck = virtualQtyInTruck;
  }

  public void setStandardQtyInTruck(long standardQtyInTruck) {
    this.standardQtyInTruck = standardQtyInTruck;
  }

  public void setTruck(Truck truck) {
    this.truck = truck;
  }

  public void setVariationQtyInTruck(long variationQtyInTruck) {
    this.variationQtyInTruck = variationQtyInTruck;
  }

  public Object getBaseLineTableLinkID() {
    return baseLineTableLinkID;
  }

  public int getBaseLineType() {
    return baseLineType;
  }

  public Truck getTruck() {
    return truck;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }
}
