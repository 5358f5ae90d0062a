/*
 * Holds one line of a shipment list: its owning ShipmentListMat, a Container, a container primary
 * id string, an int completion status and a receive timestamp. Setters store values unchecked, so
 * the string id and the Container reference are kept separately and can disagree.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * ShipmentListMatLine of the delivery, scanning and plant part, written from its callers.
 */
public class ShipmentListMatLine extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Plain int defaulting to zero; no named values or range are defined for it here.
   */
  private int completionStatus;
  private Container container;
  private String containerPrimaryID;
  /**
   * java.sql.Timestamp adds nanosecond precision to Date and is mutable. It stays null until set,
   * so readers must allow for a line not yet received.
   */
  private Timestamp receiveTimestamp;
  private ShipmentListMat shipmentListMat;

  public ShipmentListMatLine() {
  }

  public ShipmentListMatLine(long id) {
    setID(id);
  }

  public int getCompletionStatus() {
    return completionStatus;
  }

  public Container getContainer() {
    return container;
  }

  public String getContainerPrimaryID() {
    return containerPrimaryID;
  }

  public Timestamp getReceiveTimestamp() {
    return receiveTimestamp;
  }

  public ShipmentListMat getShipmentListMat() {
    return shipmentListMat;
  }

  public void setCompletionStatus(int completionStatus) {
    this.completionStatus = completionStatus;
  }

  public void setContainer(Container container) {
    this.container = container;
  }

  public void setContainerPrimaryID(String containerPrimaryID) {
    this.containerPrimaryID = containerPrimaryID;
  }

  public void setReceiveTimestamp(Timestamp receiveTimestamp) {
    this.receiveTimestamp = receiveTimestamp;
  }

  public void setShipmentListMat(ShipmentListMat shipmentListMat) {
    this.shipmentListMat = shipmentListMat;
  }
}
