/*
 * Extends generic persistence with the server object for a delivery-point interface row ID and a
 * text for any PersistentObject subtype passed to getInfo.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.erp.Erp_I_DeliveryPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Erp_I_DeliveryPoint rows; implemented by PDErp_I_DeliveryPoint.
 */
public interface IPDErp_I_DeliveryPoint extends IPersistenceDelegate<Erp_I_DeliveryPoint> {

  public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;
  public <U extends PersistentObject> String getInfo(U d);
}
