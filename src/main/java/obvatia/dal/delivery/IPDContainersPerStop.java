/*
 * Extends the generic persistence contract for ContainersPerStop with a write step and with
 * queries per distribution point, per stop and per packing note.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContainersPerStop, written from its callers and its PD class.
 */
public interface IPDContainersPerStop extends IPersistenceDelegate<ContainersPerStop> {

  /**
   * The flag chooses insert or update on a statement the caller has prepared; any Exception may
   * escape.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public ArrayList getAllContainersPerStopForGrid(long distributionPointID) throws ServerArchipelException;
  public List<ContainersPerStop> getContainersPerStopNotLinkedToPN(long stopID, long distribPointID) throws ServerArchipelException;
  /**
   * Returns a long count for one stop, distribution point and packing note.
   */
  public long getNumberOfColliLinkedToPN(long stopID, long distribPointID, long pnID) throws ServerArchipelException;
}
