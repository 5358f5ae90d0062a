/*
 * Extends generic persistence with the server object for a department interface row ID and a text
 * for any PersistentObject subtype passed to getInfo.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.erp.Erp_I_Department;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Erp_I_Department rows; implemented by PDErp_I_Department.
 */
public interface IPDErp_I_Department extends IPersistenceDelegate<Erp_I_Department> {

  public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;
  public <U extends PersistentObject> String getInfo(U d);
}
