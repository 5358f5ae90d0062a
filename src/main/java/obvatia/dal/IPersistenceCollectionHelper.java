package obvatia.dal;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * The collection reads that the generic managers offer the client: for search fields, for grids
 * and the dynamic (visible-columns) select.
 */
public interface IPersistenceCollectionHelper {

	public List getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	public List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException;

	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
}
