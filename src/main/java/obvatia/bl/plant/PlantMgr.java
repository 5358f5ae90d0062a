/*
 * Exposes the IPlantMgr operations as a prototype-scoped Spring service by handing each call on to
 * PlantService. The two update methods look up a PlantService bean through Main.getBean and carry
 * AbsTransactional with doCommit = true. The lock and unlock calls go to static PlantService
 * methods and carry only the class-level AbsTransactional.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Manager of the plant maintenance for the clients: plants, business units with their OR deposit
 * locations, and the locks of the business units' sequences (PlantService).
 */
@Service
@AbsTransactional
@Scope("prototype")
public class PlantMgr extends GenericManager implements IPlantMgr {

  @Override
  @AbsTransactional(doCommit = true)
  public void updatePlant(PersistentObject obj) throws ServerArchipelException {
    // A fresh bean is fetched on every call rather than held in a field.
    Main.getBean(PlantService.class).updatePlant(obj);
  }

  @Override
  @AbsTransactional(doCommit = true)
  public void updateBusinessUnitAndORDepositLocations(BusinessUnit bu, String oldDepositLocationSterile, String oldDepositLocationNonSterile,
      boolean updatORLocations) throws ServerArchipelException {
    Main.getBean(PlantService.class).updateBusinessUnitAndORDepositLocations(bu, oldDepositLocationSterile, oldDepositLocationNonSterile,
        updatORLocations);
  }

  @Override
  public void lockBUSequence(BusinessUnit bu, String sequenceName) throws ServerArchipelException {
    PlantService.lockBUSequence(bu, sequenceName);
  }

  @Override
  public void unlockBUSequence(BusinessUnit bu, String sequenceName) throws ServerArchipelException {
    PlantService.unlockBUSequence(bu, sequenceName);
  }
}
