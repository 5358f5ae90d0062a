/*
 * Record holding two extra values, a tax status and a quote batch id, behind plain getters and
 * setters; fillDefaultValues leaves both at 0.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * RouteControlExtraInfo.
 */
public class RouteControlExtraInfo extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double taxStatus;
  /**
   * A long id that reads 0 until set.
   */
  private long vertexQuoteBatchId;

  public RouteControlExtraInfo() {
    super();
  }

  public RouteControlExtraInfo(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getTaxStatus() {
    return taxStatus;
  }

  public void setTaxStatus(double taxStatus) {
    this.taxStatus = taxStatus;
  }

  public long getVertexQuoteBatchId() {
    return vertexQuoteBatchId;
  }

  public void setVertexQuoteBatchId(long vertexQuoteBatchId) {
    this.vertexQuoteBatchId = vertexQuoteBatchId;
  }

}
