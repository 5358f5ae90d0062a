/*
 * Persistence contract for PlantProdSettingsBM6 objects, adding nothing to the inherited
 * operations.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.PlantProdSettingsBM6;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPlantProdSettingsBM6 extends IPersistenceDelegate<PlantProdSettingsBM6> {

}
