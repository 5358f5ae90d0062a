package obvatia.dal.scan;

import obvatia.bl.scan.RaggedItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDRaggedItem of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem> {

  /**
   * Looks up the ragged item by its primary ID within the given business unit.
   */
  public RaggedItem getRaggedItem(long primaryID, long businessUnitID) throws ServerArchipelException;
}
