/*
 * Extends generic persistence with two ERP lookups: the server object for an interface row ID, and
 * a text for any PersistentObject subtype passed to the generic getInfo.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.erp.Erp_I_ConsumptionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Erp_I_ConsumptionPoint rows; implemented by PDErp_I_ConsumptionPoint.
 */
public interface IPDErp_I_ConsumptionPoint extends IPersistenceDelegate<Erp_I_ConsumptionPoint> {

  public <U extends PersistentObject>String getInfo(U d);
  public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;
}
