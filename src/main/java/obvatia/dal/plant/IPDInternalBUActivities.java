package obvatia.dal.plant;

import java.util.List;

import obvatia.bl.plant.InternalBUActivities;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the internal business-unit activities (INTERNALBUACTIVITIES) of a business unit's
 * activity.
 */
public interface IPDInternalBUActivities extends IPersistenceDelegate<InternalBUActivities> {

  /**
   * The internal activities of one business-unit activity; a businessUnitID of -1 selects them for
   * every business unit.
   */

  public List<InternalBUActivities> getAllInternalBUActivitiesForActivityAndBU(long businessUnitActivitiesID, long businessUnitID) throws ServerArchipelException;

}
