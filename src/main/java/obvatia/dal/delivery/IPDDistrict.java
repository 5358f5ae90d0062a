package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.IPersistenceDelegate;

/**
 * IPDDistrict of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDDistrict extends IPersistenceDelegate<District> {

}
