/*
 * Extends the generic ShipmentListMat delegate with the operations of mat shipment lists. These
 * are a create-or-store on a caller-given statement, listing, loading and editing through request
 * and response DTOs, closing or completing a list, finding another list where a container id code
 * was scanned, and the list number for a container.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.List;
import obvatia.bl.delivery.ShipmentListMat;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.msl.ShipmentListMatDTO;
import obvatia.dto.msl.reponse.MatShipmentListDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ShipmentListMat, written from its callers and its PD class.
 */
public interface IPDShipmentListMat extends IPersistenceDelegate<ShipmentListMat> {

  /**
   * Declares the broad Exception, so a caller must catch more than ServerArchipelException here.
   */
  public long createOrStore(PreparedStatement stmt, ShipmentListMat shipmentListMat, long sysUserID, boolean createOperation) throws Exception;
  public List<MatShipmentListDTO> getShipmentListMats(MatShipmentListRequestDTO matShipmentListRequestDTO) throws ServerArchipelException;
  public ShipmentListMatDTO loadCreationInfo(ShipmentListMatDTO shipmentListMatDTO) throws ServerArchipelException;
  public ShipmentListMatDTO getShipmentListMatForEditMode(long shipmentListMatDtoID) throws ServerArchipelException;
  public void updateMatShipmentListForMSL(SaveMatShipmentListRequestDTO saveMatShipmentListRequestDTO) throws ServerArchipelException;
  public void updateMatShipmentListMatForCloseOrComplete(long shipmentListMatID, boolean forComplete) throws ServerArchipelException;
  public ShipmentListMat getOtherShipmentListMatWhereContainerWasScanned(long shipmentListMatID, String idCode) throws ServerArchipelException;
  public long getShipmentListNumberForContainer(long containerID) throws ServerArchipelException;
}
