/*
 * Persistence contract for TemporaryGarmentRentStop entities; it adds nothing to the generic
 * delegate interface.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.TemporaryGarmentRentStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTemporaryGarmentRentStop extends IPersistenceDelegate<TemporaryGarmentRentStop> {

}
