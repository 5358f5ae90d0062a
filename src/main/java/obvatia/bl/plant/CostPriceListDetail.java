/*
 * Holds one cost price entry: the product, size definition and finishing method it prices, the
 * price, the date from which it applies, and the cost price list that owns it.
 */
package obvatia.bl.plant;

import java.sql.Date;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A cost price of a product, size and finishing method in a cost price list, valid from its start date (COSTPRICELISTDETAIL).
 */
public class CostPriceListDetail extends PersistentObject implements Serializable, IPOChild {

  /**
   * The class declares Serializable itself, so changing this fixed value would stop instances
   * serialized earlier from deserializing.
   */
  private static final long serialVersionUID = 1L;

  private Product product;
  private SizeDefinition sizeDefinition;
  private FinishingMethod finishingMethod;
  /**
   * The price is a double stored exactly as passed, with no rounding or sign check, and it is 0
   * until set.
   */
  private double price;
  /**
   * Only a start date is kept, and this class never compares dates, so it does not itself decide
   * which detail applies on a given day.
   */
  private Date startDate;
  private CostPriceList costPriceList;

  public CostPriceListDetail() {
  }

  public CostPriceListDetail(long id) {
    setID(id);
  }

  /**
   * This only sets the back-reference; it does not add the detail to anything the list holds.
   */
  public void setCostPriceList(CostPriceList costPriceList) {
    this.costPriceList = costPriceList;
  }

  public CostPriceList getCostPriceList() {
    return costPriceList;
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

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }
}
