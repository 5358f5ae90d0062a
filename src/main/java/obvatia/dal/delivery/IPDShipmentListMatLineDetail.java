package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import obvatia.bl.delivery.ShipmentListMatLineDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the detail lines (single items) of a mat shipment-list line.
 */
public interface IPDShipmentListMatLineDetail extends IPDPOChild<ShipmentListMatLineDetail> {

  /**
   * Declares SQLException rather than ServerArchipelException, so callers handle the database
   * error themselves.
   */
  public long createOrStore(PreparedStatement stmt, ShipmentListMatLineDetail shipmentListMatLineDetail, long sysUserID, boolean createOperation) throws SQLException;
}
