/*
 * Extends the generic TruckReload delegate with route-control lookups (a raw list and a truck's
 * standard location), a load by unique index that fills the given object, and a truck quantity per
 * stock room, product, size, ownership, customer and stock-room location.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDTruckReload of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDTruckReload extends IPersistenceDelegate<TruckReload> {

  public ArrayList getSelectedRouteControl(long routeControlID) throws ServerArchipelException;

  public Truck getTruckStdLocationPerRouteControl(long routeControlID) throws ServerArchipelException;

  public void loadByUniqueIndex(TruckReload trl) throws ServerArchipelException;

  public int getTruckQty(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerID, long stockRoomLocationID) throws ServerArchipelException;
}
