/*
 * Declares how scans on delivery load detail lines are persisted: binding into a caller's
 * statement for insert or update, and checking whether a unique item is already scanned on a
 * delivery load.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of DeliveryLoadDetailScan, written from its callers and its PD class.
 */
public interface IPDDeliveryLoadDetailScan extends IPersistenceDelegate<DeliveryLoadDetailScan> {

  public long createOrStore(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID, boolean createOperation) throws SQLException;
  public boolean isItemAlreadyScannedOnDeliveryLot(long uniqueItemID, long deliveryLoadID) throws ServerArchipelException;
}
