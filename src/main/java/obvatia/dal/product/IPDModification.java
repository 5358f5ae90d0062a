/*
 * Extends the IPersistenceDelegate contract for Modification with a check of whether a
 * modification belongs to a modification group, with both given by id.
 */
package obvatia.dal.product;

import obvatia.bl.product.Modification;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDModification extends IPersistenceDelegate<Modification> {

	// e.g. if(!pdModification.existsModificationCodeInModificationGroup(modificationGroupID, modificationID)){
	boolean existsModificationCodeInModificationGroup(long modificationGroupID, long modificationID) throws ServerArchipelException;

}
