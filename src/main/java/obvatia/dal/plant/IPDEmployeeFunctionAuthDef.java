package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmployeeFunctionAuthDef.
 */
public interface IPDEmployeeFunctionAuthDef extends IPersistenceDelegate<EmployeeFunctionAuthDef> {

  /** Removes the definition lines of an employee-function authorization (before the authorization itself). */
  public void deleteForEmployeeFunctionAuth(long employeeFunctionAuthID) throws ServerArchipelException;

}
