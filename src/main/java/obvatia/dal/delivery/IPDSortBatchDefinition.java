package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of SortBatchDefinition, written from its callers and its PD class.
 */
public interface IPDSortBatchDefinition extends IPersistenceDelegate<SortBatchDefinition> {

  public String getDBColumnByProperty(String property);
  /**
   * True when at least one sort-batch definition exists.
   */
  public boolean existsSortBatchDefinitions() throws ServerArchipelException;
}
