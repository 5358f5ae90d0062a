package obvatia.dal.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDDistrictPlant of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDDistrictPlant extends IPersistenceDelegate<DistrictPlant> {

}
