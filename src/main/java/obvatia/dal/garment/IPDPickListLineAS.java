/*
 * Persistence delegate contract for PickListLineAS that adds nothing to the inherited operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineAS;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPickListLineAS extends IPersistenceDelegate<PickListLineAS> {

}
