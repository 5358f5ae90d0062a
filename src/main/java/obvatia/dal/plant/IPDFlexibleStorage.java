package obvatia.dal.plant;

import obvatia.bl.plant.FlexibleStorage;
import obvatia.dal.IPDPOChild;

/**
 * Persistence of the distribution points stored on a flexible storage location (FLEXIBLESTORAGE).
 */
public interface IPDFlexibleStorage extends IPDPOChild<FlexibleStorage> {
}
