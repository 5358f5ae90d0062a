/*
 * Persistence contract for PlantPGSettingsBM6 objects, adding nothing to the inherited operations.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.PlantPGSettingsBM6;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPlantPGSettingsBM6 extends IPersistenceDelegate<PlantPGSettingsBM6> {

}
