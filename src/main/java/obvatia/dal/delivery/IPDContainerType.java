package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of ContainerType, written from its callers and its PD class.
 */
public interface IPDContainerType extends IPersistenceDelegate<ContainerType> {

  /**
   * Maps a property name to its column, for building selection criteria.
   */
  public String getDBColumnByProperty(String property);
}
