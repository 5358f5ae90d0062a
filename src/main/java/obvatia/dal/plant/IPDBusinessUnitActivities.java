/*
 * Declares data access for BusinessUnitActivities as children of a parent through IPDPOChild. It
 * covers loading all children by parent id, loading one by activity and business unit id, storing
 * and removing by parent id, and listing by business unit. It also checks whether a business unit
 * and activity pair exists.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BusinessUnitActivities, written from its callers and its PD class.
 */
public interface IPDBusinessUnitActivities extends IPDPOChild<BusinessUnitActivities> {

  public ArrayList<BusinessUnitActivities> loadAll(long parentID) throws ServerArchipelException;
  public PersistentObject loadBUA(long activityId, long buID) throws ServerArchipelException;
  public void storeBusinessUnitActivities(BusinessUnitActivities po, long parentID) throws ServerArchipelException;
  public void removeBusinessUnitActivities(long parentID, long activityID) throws ServerArchipelException;
  /**
   * Returns a raw ArrayList, so callers must cast the elements themselves.
   */
  public ArrayList getAllBusinessUnitActivities(long businessUnitID) throws ServerArchipelException;
  public boolean existsBUActivityForBUandActivity(long businessUnitID, long activityID) throws ServerArchipelException;
}
