package obvatia.dal.scan;

import java.util.List;
import obvatia.bl.scan.RepairType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RepairType.
 */
public interface IPDRepairType extends IPersistenceDelegate<RepairType> {

  /**
   * The active repair types that can be chosen for a repair pointer (REPAIRTYPEPERPOINTER); -1 gives all
   * active repair types.
   */
  public List<RepairType> getCollectionForRepairPointer(long repairPointerID) throws ServerArchipelException;

}
