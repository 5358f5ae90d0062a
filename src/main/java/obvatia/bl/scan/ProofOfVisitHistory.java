/*
 * Holds one proof-of-visit record as a persistent object: the scanned barcode, whether it was
 * scanned, the stop and distribution point link it belongs to, and the visit moment, with no logic
 * beyond its accessors.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPointLink;

/**
 * ProofOfVisitHistory of the delivery, scanning and plant part, written from its callers.
 */
public class ProofOfVisitHistory extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String barcode;
  /**
   * False by default, so a record made by either constructor counts as not scanned until
   * setScanned(true) is called.
   */
  private boolean scanned;
  private Stop stop;
  private Timestamp visitDateTime;
  private DistributionPointLink distributionPointLink;

  public ProofOfVisitHistory() {
  }

  /**
   * Builds a record that refers to an existing row by its ID only; every other field stays null or
   * false until its setter is called.
   */
  public ProofOfVisitHistory(long id) {
    setID(id);
  }

  public void setBarcode(String barcode) {
    this.barcode = barcode;
  }

  public void setScanned(boolean scanned) {
    this.scanned = scanned;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public void setVisitDateTime(Timestamp visitDateTime) {
    this.visitDateTime = visitDateTime;
  }

  public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
    this.distributionPointLink = distributionPointLink;
  }

  public String getBarcode() {
    return barcode;
  }

  public boolean isScanned() {
    return scanned;
  }

  public Stop getStop() {
    return stop;
  }

  public Timestamp getVisitDateTime() {
    return visitDateTime;
  }

  public DistributionPointLink getDistributionPointLink() {
    return distributionPointLink;
  }
}
