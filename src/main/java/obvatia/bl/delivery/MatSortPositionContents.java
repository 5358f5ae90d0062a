/*
 * Links a sort position to the container standing on it and to a ready-for-shipment flag, as plain
 * fields with direct accessors. The flag defaults to false and can be set whether or not the
 * container or the position is set.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * The mat carry unit (container) that stands on a sort position (MATSORTPOSITIONCONTENTS), and whether it is ready for shipment.
 */
public class MatSortPositionContents extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private MatSortPosition matSortPosition;
  private boolean readyForShipment;
  /**
   * Null until setContainer runs; the position object keeps no reference back to this contents
   * object.
   */
  private Container container;

  public MatSortPositionContents() {
  }

  public MatSortPositionContents(long id) {
    setID(id);
  }

  public void setContainer(Container container) {
    this.container = container;
  }

  public Container getContainer() {
    return container;
  }

  public MatSortPosition getMatSortPosition() {
    return matSortPosition;
  }

  public void setMatSortPosition(MatSortPosition matSortPosition) {
    this.matSortPosition = matSortPosition;
  }

  public boolean isReadyForShipment() {
    return readyForShipment;
  }

  public void setReadyForShipment(boolean readyForShipment) {
    this.readyForShipment = readyForShipment;
  }
}
