/*
 * Records one entry of a carry unit: the unit it belongs to, a unique item link, a route control
 * bulk-pack stop, a billing stop and a mat id code. The accessors only store and return
 * references, so linking an entry to a unit does not change the unit, which holds no list of its
 * entries. The references and the code stay null until set.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.billing.Stop;
import obvatia.bl.scan.UniqueItemLink;

/**
 * MatCarryUnitContents of the delivery, scanning and plant part, written from its callers.
 */
public class MatCarryUnitContents extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private MatCarryUnit matCarryUnit;
  private UniqueItemLink uniqueItemLink;
  private RouteControlBulkPackStop routeControlBulkPackStop;
  /**
   * Stored exactly as given; both null and an empty string are accepted.
   */
  private String matIdCode;
  private Stop stop;

  public MatCarryUnitContents() {
  }

  public MatCarryUnitContents(long id) {
    setID(id);
  }

  public MatCarryUnit getMatCarryUnit() {
    return matCarryUnit;
  }

  public UniqueItemLink getUniqueItemLink() {
    return uniqueItemLink;
  }

  public void setRouteControlBulkPackStop(RouteControlBulkPackStop routeControlBulkPackStop) {
    this.routeControlBulkPackStop = routeControlBulkPackStop;
  }

  public void setMatCarryUnit(MatCarryUnit matCarryUnit) {
    this.matCarryUnit = matCarryUnit;
  }

  public void setMatIdCode(String matIdCode) {
    this.matIdCode = matIdCode;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
    this.uniqueItemLink = uniqueItemLink;
  }

  public RouteControlBulkPackStop getRouteControlBulkPackStop() {
    return routeControlBulkPackStop;
  }

  public String getMatIdCode() {
    return matIdCode;
  }

  public Stop getStop() {
    return stop;
  }
}
