/*
 * Holds, as a persistent, serializable record, a sticker count and a remark for a stop, a
 * distribution point and a transport article. The accessors only store and return these fields,
 * with no checks.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;

/**
 * ContainersPerStop of the delivery, scanning and plant part, written from its callers.
 */
public class ContainersPerStop extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private DistributionPoint distributionPoint;
  /**
   * A long count stored as given; it is zero on a new instance, and negative values are not
   * rejected.
   */
  private long numberStickers;
  private String remark;
  private Stop stop;
  /**
   * Stop, distribution point and transport article are separate references; setting one does not
   * fill in or check the others.
   */
  private TransportArticle transportArticle;

  public ContainersPerStop() {
  }

  public ContainersPerStop(long id) {
    setID(id);
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public long getNumberStickers() {
    return numberStickers;
  }

  public String getRemark() {
    return remark;
  }

  public Stop getStop() {
    return stop;
  }

  public TransportArticle getTransportArticle() {
    return transportArticle;
  }

  public void setNumberStickers(long numberStickers) {
    this.numberStickers = numberStickers;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public void setTransportArticle(TransportArticle transportArticle) {
    this.transportArticle = transportArticle;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }
}
