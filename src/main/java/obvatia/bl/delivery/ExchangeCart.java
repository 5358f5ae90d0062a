package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * ExchangeCart of the delivery, scanning and plant part, written from its callers.
 */
public class ExchangeCart extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Held by ID only, unlike the distribution point, which is held as an object; 0 until set.
   */
  private long containerID;
  private obvatia.bl.customer.DistributionPoint distributionPoint;

  public ExchangeCart() {
  }

  /**
   * Only the ID is set; container and distribution point stay unset.
   */
  public ExchangeCart(long id) {
    setID(id);
  }


  /** The container (cart) that is the exchange cart. */
  public long getContainerID() {
    return containerID;
  }

  public void setContainerID(long containerID) {
    this.containerID = containerID;
  }

  /** The distribution point whose products the cart carries. */
  public obvatia.bl.customer.DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public void setDistributionPoint(obvatia.bl.customer.DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }
}
