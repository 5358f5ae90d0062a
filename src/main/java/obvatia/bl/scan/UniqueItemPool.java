/*
 * Holds a pool item as a UniqueItem with pool-only state: the distribution point it belongs to, an
 * expiration date, its product-list-per-customer entry, its active stock location and the last
 * distribution point link. The class only stores and returns these values and never checks or
 * derives them. The copy constructor turns a general UniqueItem into a pool view, and callers then
 * fill the pool fields through the setters.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.ProductListPerCustomer;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;

/**
 * A pool garment (mat, mop, bundle item) circulating between plant and customers.
 */
public class UniqueItemPool extends UniqueItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private DistributionPoint distributionPoint;
  private Date expirationDate;
  private ProductListPerCustomer plpc;
  private ActiveStockLocation activeStockLocation;
  private DistributionPointLink lastDistributionPointLink;

  /**
   * Unlike the no-arg constructor of UniqueItemNonPool, this one sets no ID, so the ID keeps
   * whatever default the superclass gives it.
   */
  public UniqueItemPool() {
  }

  public UniqueItemPool(long id) {
    setID(id);
  }

  /** A pool item view of the given unique item: same id, status and stay. */
  public UniqueItemPool(UniqueItem uniqueItem) {
    // Only ID, timestamp, status and stay are copied, and the five pool fields start as null. A
    // null uniqueItem throws NullPointerException here.
    setID(uniqueItem.getID());
    setTimestamp(uniqueItem.getTimestamp());
    setStatus(uniqueItem.getStatus());
    setStay(uniqueItem.getStay());
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public ProductListPerCustomer getPlpc() {
    return plpc;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public void setLastDistributionPointLink(DistributionPointLink lastDistributionPointLink) {
    this.lastDistributionPointLink = lastDistributionPointLink;
  }

  public void setExpirationDate(Date expirationDate) {
    this.expirationDate = expirationDate;
  }

  public void setPlpc(ProductListPerCustomer plpc) {
    this.plpc = plpc;
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  public DistributionPointLink getLastDistributionPointLink() {
    return lastDistributionPointLink;
  }
}
