package obvatia.dal.delivery;

import java.util.List;
import obvatia.bl.delivery.MatSortPosition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of MatSortPosition.
 */
public interface IPDMatSortPosition extends IPersistenceDelegate<MatSortPosition> {

  /** The active sort positions, by code. */

  /** The sort position the container (mat carry unit) stands on, or null. */

  /** The active sort positions, by code. */
  public List<MatSortPosition> getAllMatSortPositions() throws ServerArchipelException;

  /** The sort position the container (mat carry unit) stands on, or null. */
  public MatSortPosition getMatSortPositionForContainerID(long containerID) throws ServerArchipelException;

  /**
   * The sort position with the ID.
   */
  public MatSortPosition getMatSortPositionByID(long matSortPositionID) throws ServerArchipelException;

  /** The sort position with the scanned code, or null. */
  public MatSortPosition getMatSortPositionByIDCode(String code) throws ServerArchipelException;

}
