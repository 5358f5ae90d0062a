/*
 * Declares persistence for DialogFlexFields as a child object through IPDPOChild, adding loads by
 * user and mnemonic, by several parent IDs at once, by user, work order and object, a removal by
 * user and object, and a fill for route stops.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDDialogFlexFields 
  extends IPDPOChild <DialogFlexFields> {

  public ArrayList<DialogFlexFields> loadAll (long sysUserID, String mnemonic)
    throws ServerArchipelException;

  /**
   * Returns a map from each parent ID to its list, loading many parents in one call.
   */
  public Map<Long, List<DialogFlexFields>> loadAllForMultipleParents(List<Long> parentIDs, String dialogCode)
    throws ServerArchipelException;
    
  public void removeAllDialogFlexFields (long sysUserID, long objectID)
    throws ServerArchipelException;

  public DialogFlexFields loadDialogFlexField (long sysUserID, long woID, long objectID)
    throws ServerArchipelException;

  /**
   * Returns nothing, so its results can only reach the caller through the passed route stops.
   */
  public void loadFlexFieldsForRouteStops (List<RouteStop> routeStops)
    throws ServerArchipelException;
    
}
