/*
 * Holds one stop: customer, delivery point, route stop and its code, route control, route list
 * instructions, an int status, a stop number, a list of GPS readings and two links to other Stop
 * objects (moveOutStop, moveToStop). Apart from plain accessors, it offers makeCopy. That method
 * clones the stop by writing it to a byte array with Java serialization and reading it back.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;

/**
 * Stop.
 */
public class Stop extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private obvatia.bl.customer.Customer customer;
  private DeliveryPoint deliveryPoint;
  private Stop moveOutStop;
  private RouteControl routeControl;
  private String routeListInstructions;
  private obvatia.bl.delivery.RouteStop routeStop;
  private int status;
  /**
   * Starts empty, so getStopGPSDataList does not return null until a setter is given null. The
   * getter hands out the live list, and adding a StopGPSData to it does not call that record's
   * setStop.
   */
  private ArrayList stopGPSDataList = new ArrayList();
  private int stopNumber;
  private Stop moveToStop;

  public Stop() {
    super();
  }

  public Stop(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public obvatia.bl.customer.Customer getCustomer() {
    return customer;
  }

  public void setCustomer(obvatia.bl.customer.Customer customer) {
    this.customer = customer;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public Stop getMoveOutStop() {
    return moveOutStop;
  }

  public void setMoveOutStop(Stop moveOutStop) {
    this.moveOutStop = moveOutStop;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public String getRouteListInstructions() {
    return routeListInstructions;
  }

  public void setRouteListInstructions(String routeListInstructions) {
    this.routeListInstructions = routeListInstructions;
  }

  public obvatia.bl.delivery.RouteStop getRouteStop() {
    return routeStop;
  }

  public void setRouteStop(obvatia.bl.delivery.RouteStop routeStop) {
    this.routeStop = routeStop;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public ArrayList getStopGPSDataList() {
    return stopGPSDataList;
  }

  public void setStopGPSDataList(ArrayList stopGPSDataList) {
    this.stopGPSDataList = stopGPSDataList;
  }

  public int getStopNumber() {
    return stopNumber;
  }

  public void setStopNumber(int stopNumber) {
    this.stopNumber = stopNumber;
  }

  public Stop getMoveToStop() {
    return moveToStop;
  }

  public void setMoveToStop(Stop moveToStop) {
    this.moveToStop = moveToStop;
  }


  private String routeStopCode;

  public String getRouteStopCode() {
    return routeStopCode;
  }

  public void setRouteStopCode(String routeStopCode) {
    this.routeStopCode = routeStopCode;
  }



  /** A deep copy (through serialization) with the same field values, the id included. */
  public Stop makeCopy() {
    try {
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      // Closing the stream at the end of this block flushes its buffered data into bytes; calling
      // toByteArray before that could yield an incomplete stream.
      try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
        // Serializes the whole graph reachable from this stop, including customer, route control
        // and the linked stops. If any of them is not serializable, writeObject throws
        // NotSerializableException, an IOException caught below.
        out.writeObject(this);
      }
      try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
        // Shared references come back shared. If moveToStop points back to this stop, the copy's
        // moveToStop points to the copy, not to the original, because the stream writes each
        // object once.
        return (Stop) in.readObject();
      }
    } catch (java.io.IOException | ClassNotFoundException e) {
      // Checked serialization errors are rethrown unchecked with the cause attached, so callers
      // need no throws clause.
      throw new IllegalStateException("Cannot copy " + getClass().getSimpleName(), e);
    }
  }
}
