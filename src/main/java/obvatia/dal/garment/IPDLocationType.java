/*
 * Persistence delegate contract for LocationType that adds nothing to the inherited
 * IPersistenceDelegate operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LocationType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLocationType extends IPersistenceDelegate<LocationType> {

}
