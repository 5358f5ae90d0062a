/*
 * Declares child persistence of StopGPSData under a parent id. It covers loading all rows of a
 * parent, loading the rows of one stop, a void call that takes a whole list of stops, and the
 * parent id of a persistent object.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopGPSData;
import obvatia.dal.IPDPOChild;
import obvatia.dal.customer.*;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of StopGPSData rows; implemented by PDStopGPSData.
 */
public interface IPDStopGPSData extends IPDPOChild<StopGPSData> {

  public ArrayList<StopGPSData> loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public List<StopGPSData> loadStopGPSData(long stopID) throws ServerArchipelException;
  public void loadStopGPSDataForStops(List<Stop> stops) throws ServerArchipelException;
}
