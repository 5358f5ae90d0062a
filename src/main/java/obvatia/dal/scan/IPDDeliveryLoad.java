package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the delivery loads (DELIVERYLOAD): a load of pool garments prepared for the
 * temporary assignment to wearers, with one detail line per wearer inventory.
 */
public interface IPDDeliveryLoad extends IPersistenceDelegate<DeliveryLoad> {

  /** True when every detail line of the load has all its garments scanned. */
  public boolean isDeliveryLoadCompleted(long deliveryLoadID) throws ServerArchipelException;

  /** Sets the status of the load from its lines: completed (2) when all are scanned, otherwise in progress (1). */
  public void updateDeliveryLoadStatus(long deliveryLoadID) throws ServerArchipelException;
}
