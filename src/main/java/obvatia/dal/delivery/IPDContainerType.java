package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.dal.IPersistenceDelegate;

/**
 * GENERATED-DRAFT-PD
 */
public interface IPDContainerType extends IPersistenceDelegate<ContainerType> {

  public String getDBColumnByProperty(String property);
}
