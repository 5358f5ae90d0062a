package obvatia.dal.garment;

import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Only remove is added to the generic StandardInventory delegate operations.
 */
public interface IPDStandardInventory extends IPersistenceDelegate<StandardInventory> {

	/** Removes the standardInventory (callers hold the object, not only its ID). */
	void remove(StandardInventory po) throws ServerArchipelException;


}
