package obvatia.dal.delivery;

import obvatia.bl.scan.UniqueItem;
import java.util.List;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDMatCarryUnitContents of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDMatCarryUnitContents extends IPersistenceDelegate<MatCarryUnitContents> {

  /**
   * The contents of the carry unit belonging to the container.
   */
  public List<MatCarryUnitContents> getMatCarryUnitContentsForContainer(long containerID) throws ServerArchipelException;

  /**
   * The carry unit that holds the mat.
   */
  public Container getMatCarryUnitForUniqueItemID(long uniqueItemId) throws ServerArchipelException;

  /**
   * True when the carry unit holds at least one mat.
   */
  public boolean existsContentsForMatCarryUnit(long iD) throws ServerArchipelException;

  /**
   * True when the mat lies on some carry unit.
   */
  public boolean existsMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException;

  /** The mats on the carry unit (ID code, stop, mat data) for the pallet management app. */
  public List<obvatia.dto.ra.MatCarryUnitContentDTO> getAllConentsForMatCarryUnitID(long iD) throws ServerArchipelException;

  /**
   * The contents row of the mat.
   */
  public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException;

  /**
   * Removes the one mat from the given carry unit.
   */
  public void removeMatFromMatCarryUnit(long iD, long uniqueItemId) throws ServerArchipelException;

  /** True when neither carry unit holds mats. */
  public boolean areBothContainersEmpty(long matCarryUnitAID, long matCarryUnitBID) throws ServerArchipelException;

  /** Moves the mat to another carry unit. */
  public void assignUniqueItemToAnotherMatCarryUnit(long matCarryUnitID, long uniqueItemID) throws ServerArchipelException;

  /** The contents of the carry unit for the mat shipment list (MSL) app. */
  public obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO getMslMatCarryUnitContents(long matCarryUnitID) throws ServerArchipelException;

  /** The mat with the ID code on a carry unit of the bulk-packing line. */
  public UniqueItem getUniqueItemForBPALine(String idCode, long routeControlBulkPackStopID) throws ServerArchipelException;

  /** Moves all mats of one carry unit to another. */
  public void mergeMatCarryUnitContents(long fromMatCarryUnitID, long toMatCarryUnitID) throws ServerArchipelException;

  /** Empties the carry unit. */
  public void removeAllMatsFromCarryUnit(long matCarryUnitID) throws ServerArchipelException;

}
