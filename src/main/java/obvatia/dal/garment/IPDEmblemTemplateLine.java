package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmblemTemplateLine rows, which also declares removal by object.
 */
public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {

	/** Removes the emblemTemplateLine (callers hold the object, not only its ID). */
	void remove(EmblemTemplateLine po) throws ServerArchipelException;


}
