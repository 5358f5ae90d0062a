package obvatia.dal.plant;

import obvatia.bl.plant.PlantDepartmentFinMethod;
import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PlantDepartmentFinMethod rows.
 */
public interface IPDPlantDepartmentFinMethod extends IPersistenceDelegate<PlantDepartmentFinMethod> {

  /** The finishing methods of the plant department that the workstation belongs to. */
  public List<FinishingMethod> getAllBusinessUnitFinishingMethodsForWorkstation(long workstationID) throws ServerArchipelException;

}
