/*
 * Declares data access for EmployeeFunctionAuth beyond IPersistenceDelegate. It adds
 * create-or-store on a given statement, a mapping from property to column, a lookup per employee
 * and order type, and hooks run after create and after store.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmployeeFunctionAuth, written from its callers and its PD class.
 */
public interface IPDEmployeeFunctionAuth extends IPersistenceDelegate<EmployeeFunctionAuth> {

  /**
   * Declares the broad Exception type, so callers must catch more than ServerArchipelException.
   */
  public long createOrStore(final PreparedStatement stmt, final EmployeeFunctionAuth employeefunctionauth, final long sysUserID, final boolean createOperation) throws Exception;
  public String getDBColumnByProperty(final String property);
  public EmployeeFunctionAuth getAuthPerEmplOrderType(final long employeeID, final int orderType) throws ServerArchipelException;
  public void actionsAfterStorePO(final EmployeeFunctionAuth efa) throws ServerArchipelException;
  public void actionsAfterCreatePO(final EmployeeFunctionAuth efa) throws ServerArchipelException;
}
