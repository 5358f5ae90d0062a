/*
 * Declares persistence for route assistant transactions kept as children of a parent. It extends
 * the child contract with updates addressed by transaction ID and with lookups that feed stop
 * changes.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RouteAssistantTransaction rows; implemented by PDRouteAssistantTransaction.
 */
public interface IPDRouteAssistantTransaction extends IPDPOChild<RouteAssistantTransaction> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject obj);
  /**
   * Takes a raw ArrayList of transaction IDs, so many transactions are cancelled in one call.
   */
  public void cancelRouteAssistantTransactions(ArrayList ratIDs) throws ServerArchipelException;
  public void updateRouteAssistantTransaction(long routeAssistantTrans_id, PersistentObject obj) throws ServerArchipelException;
  /**
   * Passes the new status as an int code rather than an object.
   */
  public void changeStatusOfRouteAssistantTransaction(long routeAssistantTrans_id, int newRatStatus) throws ServerArchipelException;
  public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException;
  /**
   * Selects the stops of one route by the date on which they are active.
   */
  public ArrayList getRouteStops(long route_ID, Date dateActive) throws ServerArchipelException;
}
