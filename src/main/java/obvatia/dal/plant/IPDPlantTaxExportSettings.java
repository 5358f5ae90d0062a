package obvatia.dal.plant;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of the tax-export settings (online invoice reporting) of a plant.-PD
 */
public interface IPDPlantTaxExportSettings extends IPersistenceDelegate<PlantTaxExportSettings> {

  /**
   * The sequence number comes first and the settings id second; swapping them still compiles.
   */
  public void updateReqSeqNo(long requestSequenceNR, long plantTaxExportSettingsID) throws ServerArchipelException;
}
