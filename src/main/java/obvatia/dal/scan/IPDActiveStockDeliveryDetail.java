/*
 * Declares the persistence operations for ActiveStockDeliveryDetail as a child record. It extends
 * IPDPOChild with loads by parent id, a combined create-or-store bind, parent-id and error-message
 * lookups, an emergency-detail count, and removal by primary id and active-stock id.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.ActiveStockDeliveryDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ActiveStockDeliveryDetail, written from its callers and its PD class.
 */
public interface IPDActiveStockDeliveryDetail extends IPDPOChild<ActiveStockDeliveryDetail> {

  public ArrayList<ActiveStockDeliveryDetail> loadAll(long parentID) throws ServerArchipelException;
  public ArrayList<ActiveStockDeliveryDetail> loadAll(long parentID, boolean quitMats) throws ServerArchipelException;
  /**
   * Takes a prepared statement and a create-or-store flag in one method, and throws SQLException
   * rather than ServerArchipelException.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public int getNoOfEmergencyDetails(long parentID) throws ServerArchipelException;
  public void removeActiveStockDetail(String primaryID, long activeStockID) throws ServerArchipelException;
}
