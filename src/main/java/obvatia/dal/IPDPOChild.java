package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence of child objects, stored and loaded per parent (see PDPOChild).
 */
public interface IPDPOChild<T extends PersistentObject & IPOChild> extends IPersistenceDelegate<T> {

	/**
	 * Stores each object by its db flag: 'D' removed, 'U' updated, 'I' inserted.
	 */
	public void storeAll(long parentID, List<T> objectList) throws ServerArchipelException;

	/**
	 * As storeAll; with onlyInfo the before/after actions are skipped.
	 */
	public void storeAll(long parentID, List<T> objectList, boolean onlyInfo) throws ServerArchipelException;

	public ArrayList<T> loadAll(long parentID) throws ServerArchipelException;

	public void remove(T po) throws ServerArchipelException;

	public void removeAll(long parentID) throws ServerArchipelException;

	/**
	 * With throwNoDataFound false a parent without children is no error.
	 */
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException;
}
