/*
 * Declares data access for ServiceTeam as children of a parent through IPDPOChild. It adds loading
 * by parent id, a mapping from property to column, and team lookups by plant and by a customer's
 * business unit.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.ServiceTeam;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ServiceTeam, written from its callers and its PD class.
 */
public interface IPDServiceTeam extends IPDPOChild<ServiceTeam> {

  /**
   * Returns an untyped ArrayList, though the interface itself is typed by ServiceTeam.
   */
  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public String getDBColumnByProperty(String property);
  public PersistentObject getFirstTeamForPlant(long plantId) throws ServerArchipelException;
  public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException;
}
