package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * ContainerScan of the delivery, scanning and plant part, written from its callers.
 */
public class ContainerScan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String scanStation;
  private ShipmentListMat shipmentListMat;

  public ContainerScan() {
  }

  public ContainerScan(long id) {
    setID(id);
  }

  public void setScanStation(String scanStation) {
    this.scanStation = scanStation;
  }

  public void setShipmentListMat(ShipmentListMat shipmentListMat) {
    this.shipmentListMat = shipmentListMat;
  }

  public String getScanStation() {
    return scanStation;
  }

  public ShipmentListMat getShipmentListMat() {
    return shipmentListMat;
  }
}
