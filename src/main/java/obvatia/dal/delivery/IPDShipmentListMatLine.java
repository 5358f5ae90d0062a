/*
 * Extends the generic ShipmentListMatLine delegate with the line operations of a mat shipment
 * list. These are a create-or-store on a caller-given statement, the lines not yet received,
 * marking a line received and undoing that, removing a list's line for a container, the lines for
 * one-by-one receiving, and the number of lines to receive.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.List;
import obvatia.bl.delivery.ShipmentListMatLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.msl.reponse.ReceiveShipmentListMatLineDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ShipmentListMatLine, written from its callers and its PD class.
 */
public interface IPDShipmentListMatLine extends IPersistenceDelegate<ShipmentListMatLine> {

  public long createOrStore(PreparedStatement stmt, ShipmentListMatLine shipmentListMatLine, long sysUserID, boolean createOperation) throws Exception;
  public List<ShipmentListMatLine> getAllShipmentListMatLineNotReceived(long shipmentListMatID) throws ServerArchipelException;
  public void updateMatShipmentListLineForReceive(long shipmentListMatLineiD) throws ServerArchipelException;
  public boolean hasShipmentListMatLines(long shipmentListMatID, int usage) throws ServerArchipelException;
  public void removeShipmentListMatLine(long shipmentListMatID, long containerID) throws ServerArchipelException;
  public List<ReceiveShipmentListMatLineDTO> getShipmentListMatLinesForReceiveOneByOne(long shipmentListMatID) throws ServerArchipelException;
  public ShipmentListMatLine getReceiveShipmentListMatLines(long shipmentListMatID, long containerID) throws ServerArchipelException;
  /**
   * The counterpart of updateMatShipmentListLineForReceive; it takes the same line id.
   */
  public void updateMatShipmentListLineForUndoReceive(long shipmentListMatLineiD) throws ServerArchipelException;
  public int getTotalNumberToReceive(long shipmentListMatID) throws ServerArchipelException;
}
