package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT
 */
public interface IPDDistrict extends IPersistenceDelegate<District> {

}
