/*
 * Declares data access for FlexibleStorageLocation as children of a parent through IPDPOChild. It
 * adds loading by parent id, create-or-store with an explicit parent id, parent-id and
 * error-message lookups, and a mapping from property to column. It also has checks and lists keyed
 * by plant department, by unique id string, by cleanroom batch and by distribution point.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.FlexibleStorageCleanroomBatch;
import obvatia.bl.plant.FlexibleStorageLocation;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of FlexibleStorageLocation, written from its callers and its PD class.
 */
public interface IPDFlexibleStorageLocation extends IPDPOChild<FlexibleStorageLocation> {

  public ArrayList<FlexibleStorageLocation> loadAll(long parentID) throws ServerArchipelException;
  /**
   * Takes the parent id explicitly and declares only SQLException, unlike the service-level
   * methods of this interface.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, FlexibleStorageLocation flexiblestoragelocation, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public boolean existsFlexStorageLocationForPlantDep(long plantDepID) throws ServerArchipelException;
  public String getDBColumnByProperty(String property);
  /**
   * The location is looked up by a String unique id, not by a numeric key.
   */
  public FlexibleStorageLocation getFlexibleLocationForUniqueID(String uniqueId) throws ServerArchipelException;
  public List<FlexibleStorageLocation> getFlexibleStorageForCleanroomBatch(long cleanroomBatchID, long plantDeptID) throws ServerArchipelException;
  public List<FlexibleStorageLocation> getCollectionForCleanroomBatchAndDistribPoint(long cleanroomBatchID, long plantDeptID, long distribPointID) throws ServerArchipelException;
  public List<FlexibleStorageLocation> getCollectionForDistribPoint(long distribPointID) throws ServerArchipelException;
  public boolean existsFSLForDistribPointAndPlantDep(long distribPointID) throws ServerArchipelException;
  /**
   * Same keys as getFlexibleStorageForCleanroomBatch, but returns FlexibleStorageCleanroomBatch
   * objects instead of locations.
   */
  public List<FlexibleStorageCleanroomBatch> getFlexibleStorageCleanroomBatch(long cleanroomBatchID, long plantDeptID) throws ServerArchipelException;
  /**
   * Like existsFSLForDistribPointAndPlantDep, this takes only a distribution point id despite the
   * plant department in its name.
   */
  public List<FlexibleStorageLocation> getFSLForDistribPointAndPlantDep(long distribPointID) throws ServerArchipelException;
}
