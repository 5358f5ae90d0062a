package obvatia.dal.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDDistrictPlant extends IPersistenceDelegate<DistrictPlant> {

}
