package obvatia.dal.scan;

import obvatia.bl.scan.RaggedItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * GENERATED-DRAFT
 */
public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem> {

  public RaggedItem getRaggedItem(long primaryID, long id) throws ServerArchipelException;
}
