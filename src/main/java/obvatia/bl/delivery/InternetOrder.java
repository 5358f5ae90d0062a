/*
 * Holds one web order as plain state: a status code, the order date, the distribution point and
 * web user it belongs to, and, once loaded, its lines. Each accessor reads or writes one field
 * with no checks, so callers fill the object field by field. Ints read 0 and references null until
 * set.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;

/**
 * InternetOrder of the delivery, scanning and plant part, written from its callers.
 */
public class InternetOrder extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private int status;
  private Date date;
  private DistributionPoint distributionPoint;
  private WEBUser webUser;
  private java.util.ArrayList<InternetOrderLine> lines;

  public InternetOrder() {
  }

  /**
   * Builds an order that carries only its id, through the inherited setID; every other field keeps
   * its default.
   */
  public InternetOrder(long id) {
    setID(id);
  }

  /** The lines of the order, when loaded (PDInternetOrder.loadInternetOrderLineReferenceDetails). */
  public java.util.ArrayList<InternetOrderLine> getLines() {
    // Returns the stored list itself, not a copy, so a caller's changes show in the order; it is
    // null until setLines runs.
    return lines;
  }

  public void setLines(java.util.ArrayList<InternetOrderLine> lines) {
    this.lines = lines;
  }

  public int getStatus() {
    return status;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setWebUser(WEBUser webUser) {
    this.webUser = webUser;
  }

  public Date getDate() {
    return date;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public WEBUser getWebUser() {
    return webUser;
  }
}
