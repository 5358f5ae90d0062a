package obvatia.dal.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the lines of the delivery loads (DELIVERYLOADDETAIL), one a wearer inventory.
 */
public interface IPDDeliveryLoadDetail extends IPersistenceDelegate<DeliveryLoadDetail> {

  /** The line for the wearer inventory in the load deliveryLoadDetailID (TemporaryAssignPoolProcess passes the load), or null. */
  public DeliveryLoadDetail getDeliveryLoadDetailForWearerInventory(long deliveryLoadDetailID, long wearerInventoryID) throws ServerArchipelException;
}
