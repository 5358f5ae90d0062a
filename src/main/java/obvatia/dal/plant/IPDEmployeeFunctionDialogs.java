/*
 * Declares data access for EmployeeFunctionDialogs beyond IPersistenceDelegate. It adds
 * create-or-store on a given statement, a mapping from property to column, filling the dialogs of
 * an employee function, and listing dialogs for a new employee function.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmployeeFunctionDialogs, written from its callers and its PD class.
 */
public interface IPDEmployeeFunctionDialogs extends IPersistenceDelegate<EmployeeFunctionDialogs> {

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
  /**
   * Returns void, so its effect is only what it writes, not a value handed back.
   */
  public void fillDialogsPerEmployeeFunctionTable(long employeeFunctionID) throws ServerArchipelException;
  public ArrayList getDialogsForNewEmployeeFunction(long employeeFunctionID) throws ServerArchipelException;
}
