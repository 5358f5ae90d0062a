package obvatia.dal.delivery;

import java.util.List;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDMatCarryUnitContents of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDMatCarryUnitContents extends IPersistenceDelegate<MatCarryUnitContents> {

  public List<MatCarryUnitContents> getMatCarryUnitContentsForContainer(long containerID) throws ServerArchipelException;

  public Container getMatCarryUnitForUniqueItemID(long uniqueItemId) throws ServerArchipelException;

  public boolean existsContentsForMatCarryUnit(long iD) throws ServerArchipelException;

  public boolean existsMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException;

  public long getAllConentsForMatCarryUnitID(long iD) throws ServerArchipelException;

  public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException;

  public void removeMatFromMatCarryUnit(long iD, long uniqueItemId) throws ServerArchipelException;
}
