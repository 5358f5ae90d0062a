/*
 * Ragged residential item persistence; only the typed base operations.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRaggedResidentialItem extends IPersistenceDelegate<RaggedResidentialItem> {

}
