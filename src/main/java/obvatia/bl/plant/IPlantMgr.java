/*
 * Each method takes plant data objects and may throw ServerArchipelException.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The plant maintenance that the clients start (PlantMgr).
 */
public interface IPlantMgr {

  public void updatePlant(PersistentObject obj) throws ServerArchipelException;

  /**
   * Besides the business unit, this takes the previous sterile and non-sterile deposit locations
   * and a flag that says whether OR locations are updated too.
   */
  public void updateBusinessUnitAndORDepositLocations(BusinessUnit bu, String oldDepositLocationSterile, String oldDepositLocationNonSterile,
      boolean updatORLocations) throws ServerArchipelException;

  public void lockBUSequence(BusinessUnit bu, String sequenceName) throws ServerArchipelException;

  public void unlockBUSequence(BusinessUnit bu, String sequenceName) throws ServerArchipelException;
}
