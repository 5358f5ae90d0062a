package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Status.
 */
public interface IPDStatus extends IPersistenceDelegate<Status> {

  /** Loads the status by its unique key, status type and code (both set on status); fills its id. */
  public void loadByUniqueIndex(Status status) throws ServerArchipelException;

}
