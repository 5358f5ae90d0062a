/*
 * Declares generic loading and listing of persistent objects, where each method takes the class
 * object of the type it reads, and the child variants also require IPOChild.
 */
package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic reads every manager offers its callers, through the PD class of the persistent
 * object class given.
 */
public interface IGenericManager {

	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException;

	public <T extends PersistentObject & IPOChild> T genericChildLoad(T obj, Class<T> poClass) throws ServerArchipelException;

	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;

	/**
	 * Returns a raw List, so its elements are not tied to T as they are in genericGetAll; callers
	 * must cast them.
	 */
	public <T extends PersistentObject> List genericGetAllForSearchField(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;

	public <T extends PersistentObject> List genericDynamicGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;

	/**
	 * Lists children under the parent row with parentID; T must implement IPOChild as well as
	 * extend PersistentObject.
	 */
	public <T extends PersistentObject & IPOChild> List<T> genericLoadAll(long parentID, Class<T> poClass) throws ServerArchipelException;

	public <T extends PersistentObject> List genericGetCollectionForGrid(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException;
}
