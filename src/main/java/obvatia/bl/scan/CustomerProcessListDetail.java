/*
 * Ties one batch job content to a customer process list and adds a count of new batches, a
 * user-instruction flag, a text naming another workstation and a list of route stops. Each field
 * is set and read on its own, with no checks and no derived values, so callers keep any link
 * between them.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.RouteStop;

/**
 * CustomerProcessListDetail of the delivery, scanning and plant part, written from its callers.
 */
public class CustomerProcessListDetail extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private BatchJobContent batchJobContent;
  private CustomerProcessList customerProcessList;
  /**
   * A plain count that reads 0 until set, and negative values are not rejected.
   */
  private int newBatches;
  private boolean userInstruction;
  /**
   * Free text with no check against any workstation record. It stays null until set.
   */
  private String otherWS;
  /**
   * Stored as given, not copied. The getter returns that same list, or null if none was set.
   */
  private ArrayList<RouteStop> routeStops;

  public CustomerProcessListDetail() {
  }

  public CustomerProcessListDetail(long id) {
    setID(id);
  }

  public BatchJobContent getBatchJobContent() {
    return batchJobContent;
  }

  public CustomerProcessList getCustomerProcessList() {
    return customerProcessList;
  }

  public void setBatchJobContent(BatchJobContent batchJobContent) {
    this.batchJobContent = batchJobContent;
  }

  public void setCustomerProcessList(CustomerProcessList customerProcessList) {
    this.customerProcessList = customerProcessList;
  }

  public void setNewBatches(int newBatches) {
    this.newBatches = newBatches;
  }

  public void setUserInstruction(boolean userInstruction) {
    this.userInstruction = userInstruction;
  }

  public void setOtherWS(String otherWS) {
    this.otherWS = otherWS;
  }

  public void setRouteStops(ArrayList<RouteStop> routeStops) {
    this.routeStops = routeStops;
  }

  public int getNewBatches() {
    return newBatches;
  }

  public boolean isUserInstruction() {
    return userInstruction;
  }

  public String getOtherWS() {
    return otherWS;
  }

  public ArrayList<RouteStop> getRouteStops() {
    return routeStops;
  }
}
