package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatSortPositionContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of MatSortPositionContents.
 */
public interface IPDMatSortPositionContents extends IPersistenceDelegate<MatSortPositionContents> {

  /** Marks every carry unit on a sort position as ready for shipment. */


  /** The carry unit on the sort position, or null when the position is free. */

  /** Marks every carry unit on a sort position as ready for shipment. */
  public void markAllReadyForShipment() throws ServerArchipelException;

  /**
   * True when a carry unit stands on the sort position.
   */
  public boolean existsContentForMatSortPosition(long matSortPositionID) throws ServerArchipelException;

  /** The carry unit on the sort position, or null when the position is free. */
  public Container getContainerForMatSortPositionID(long matSortPositionID) throws ServerArchipelException;

  /** Marks the carry unit on one sort position as ready for shipment. */
  public void markReadyForShipment(long matSortPositionID) throws ServerArchipelException;

}
