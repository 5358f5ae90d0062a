/*
 * Persistence contract for OrderedUsedORPack. It adds a web listing that takes selection criteria
 * together with a Language, alongside the generic operations.
 */
package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDOrderedUsedORPack extends IPersistenceDelegate<OrderedUsedORPack> {

	// e.g. return pdOrderedUsedORPack.getCollectionForWeb(sc, language);
	ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException;

}
