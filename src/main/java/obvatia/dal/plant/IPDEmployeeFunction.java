/*
 * Declares data access for EmployeeFunction beyond IPersistenceDelegate. It adds hooks run after
 * create and after store, a mapping from property to column, and lists of related employees.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmployeeFunction, written from its callers and its PD class.
 */
public interface IPDEmployeeFunction extends IPersistenceDelegate<EmployeeFunction> {

  public void actionsAfterCreatePO(final EmployeeFunction ef) throws ServerArchipelException;
  public void actionsAfterStorePO(final EmployeeFunction ef) throws ServerArchipelException;
  public String getDBColumnByProperty(final String property);
  public ArrayList getRelatedEmployees(final long employeeFunctionID) throws ServerArchipelException;
  /**
   * An overload that adds the flag onlyActiveEmployees; both forms return a raw ArrayList.
   */
  public ArrayList getRelatedEmployees(final long employeeFunctionID, final boolean onlyActiveEmployees) throws ServerArchipelException;
}
