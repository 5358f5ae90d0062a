/*
 * Child record that ties one SafetyCheck to one Truck and keeps the date that check was last done
 * for that truck. All three fields are plain, so every pairing and date is set by callers.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;

/**
 * SafetyCheckPerTruck.
 */
public class SafetyCheckPerTruck extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * A java.sql.Date, the JDBC type for an SQL DATE, so it holds a day without a time of day. It is
   * null until set.
   */
  private Date lastCheckDate;
  private SafetyCheck safetyCheck;
  private Truck truck;

  public SafetyCheckPerTruck() {
    super();
  }

  public SafetyCheckPerTruck(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public Date getLastCheckDate() {
    return lastCheckDate;
  }

  public void setLastCheckDate(Date lastCheckDate) {
    this.lastCheckDate = lastCheckDate;
  }

  public SafetyCheck getSafetyCheck() {
    return safetyCheck;
  }

  public void setSafetyCheck(SafetyCheck safetyCheck) {
    this.safetyCheck = safetyCheck;
  }

  public Truck getTruck() {
    return truck;
  }

  public void setTruck(Truck truck) {
    this.truck = truck;
  }

}
