/*
 * Refers to its parent activity only by numeric ID. Both business units, the one the activity
 * belongs to and the one working internally, are object references. BusinessUnitActivities holds a
 * list of these entries, so the parent link exists as a list on one side and as an ID on the
 * other.
 */
package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * An activity of a business unit that is done internally for another business unit (table
 * INTERNALBUACTIVITIES): a child of the business unit's activity.
 */
public class InternalBUActivities extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * This is 0 until set, as a primitive long.
   */
  private long businessUnitActivitiesID;
  private BusinessUnit businessUnit;
  private BusinessUnit internalBusinessUnit;

  public InternalBUActivities() {
  }

  public InternalBUActivities(long id) {
    setID(id);
  }

  public long getBusinessUnitActivitiesID() {
    return businessUnitActivitiesID;
  }

  public void setBusinessUnitActivitiesID(long businessUnitActivitiesID) {
    this.businessUnitActivitiesID = businessUnitActivitiesID;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public BusinessUnit getInternalBusinessUnit() {
    return internalBusinessUnit;
  }

  public void setInternalBusinessUnit(BusinessUnit internalBusinessUnit) {
    this.internalBusinessUnit = internalBusinessUnit;
  }
}
