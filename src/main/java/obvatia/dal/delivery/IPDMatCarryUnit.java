/*
 * Extends the generic persistence contract for MatCarryUnit, keyed either by its own id or by a
 * container id. It adds a write step, existence and loaded checks, and updates of usage,
 * used-by-app and loaded status, and returns DTOs for two apps: lists built from route control
 * ids, and scan data and carry units of a shipment list mat id for the MSL side.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.msl.MatCarryUnitScanDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.ra.MatCarryUnitDTO;
import obvatia.dto.ra.MatIDDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of MatCarryUnit, written from its callers and its PD class.
 */
public interface IPDMatCarryUnit extends IPersistenceDelegate<MatCarryUnit> {

  /**
   * The flag chooses insert or update on a statement the caller has prepared; only SQLException is
   * declared.
   */
  public long createOrStore(PreparedStatement stmt, MatCarryUnit matCarryUnit, final long sysUserID, final boolean createOperation) throws SQLException;
  public boolean isPalletLoaded(long containerID) throws ServerArchipelException;
  public void removeMatCarryUnitForContainerID(long containerID) throws ServerArchipelException;
  public boolean existsMatCarryUnitForContainerID(long containerID) throws ServerArchipelException;
  public void changeMatCarryUnitUsage(long matCarryUnitID, int usageValue) throws ServerArchipelException;
  /**
   * Compares two carry units by their ids and returns a single boolean.
   */
  public boolean areContainersUsedAndHaveDifferentUsage(long matCarryUnit1ID, long matCarryUnit2ID) throws ServerArchipelException;
  public void updateLoadedStatus(final long matCarryUnitID, final int statusNumber) throws ServerArchipelException;
  /**
   * Takes a list of route control ids, so one call serves several route controls.
   */
  public List<MatCarryUnitDTO> getMatCarryUnitListDetails(final List<Long> routeControIDsList) throws ServerArchipelException;
  public List<MatIDDTO> getAllMatsThatAreAtCustomer(List<Long> routeControIDsList) throws ServerArchipelException;
  public MatCarryUnit getMatCarryUnitBasedOnContainerID(long containerID) throws ServerArchipelException;
  /**
   * The update is meant for an empty carry unit, as the name says; usage and usedByApp are set in
   * the same call.
   */
  public void changeUsageAndUsedByAppWhenEmpty(long containerID, int usage, int usedByApp) throws ServerArchipelException;
  public MatCarryUnitScanDTO getMatCarryUnitScanInfoForMSL(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException;
  public void updateMatCarryUnitUsageByApp(long containerID, int usedByApp) throws ServerArchipelException;
  /**
   * The fully qualified type is needed because the imported MatCarryUnitDTO is a different class
   * from another package.
   */
  public List<obvatia.dto.msl.MatCarryUnitDTO> getMatCarryUnitsForMSL(long shipmentListMatID) throws ServerArchipelException;
  /**
   * Keyed by the shipment list mat id, not by a carry unit id, so all carry units of that shipment
   * list are affected.
   */
  public void updateMatCarryUnitForClose(long shipmentListMatID) throws ServerArchipelException;
  public void updateMatCarryUnitForComplete(long shipmentListMatID) throws ServerArchipelException;
  /**
   * Sets both values in one call, with the same arguments as changeUsageAndUsedByAppWhenEmpty in
   * reverse order.
   */
  public void changeMatCarryUnitUsedByAppAndUsage(long matCarryUnitID, int usedByApp, int usage) throws ServerArchipelException;
}
