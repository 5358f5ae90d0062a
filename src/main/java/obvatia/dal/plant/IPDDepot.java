/*
 * Declares data access for Depot as children of a parent through IPDPOChild. It adds loads by
 * parent, by system user, by business unit, by plant, by day and by route. It also has an
 * existence check per plant and single lookups of a depot's id, code or description and address by
 * route id.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.Depot;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Depot, written from its callers and its PD class.
 */
public interface IPDDepot extends IPDPOChild<Depot> {

  public ArrayList<Depot> loadAll(long parentID) throws ServerArchipelException;
  /**
   * Raw ArrayList, like getAllDepotsPerBU and getAllDepotsForDay, so elements need a cast.
   */
  public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException;
  public ArrayList getAllDepotsPerBU(long selectedBusinessUnit_ID) throws ServerArchipelException;
  public boolean existDepotsForPlant(long plantId) throws ServerArchipelException;
  public ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException;
  public ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException;
  public Depot getDescAndAddressIDByRoute(long routeID) throws ServerArchipelException;
  public List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException;
  /**
   * Two lookups by route id: one returns the depot id as a long, the next returns the depot code
   * as a String.
   */
  public long getDepotIDForRouteID(long routeID) throws ServerArchipelException;
  public String getDepotCodeForRouteID(long routeID) throws ServerArchipelException;
}
