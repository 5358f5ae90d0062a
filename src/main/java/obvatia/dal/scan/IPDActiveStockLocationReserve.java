/*
 * Declares how active stock location reservations are persisted, with one extra query: whether a
 * reservation exists for a given stock location id.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocationReserve;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ActiveStockLocationReserve rows.
 */
public interface IPDActiveStockLocationReserve extends IPersistenceDelegate<ActiveStockLocationReserve> {

  public boolean existsReservationForSelectedStockLocation(long iD) throws ServerArchipelException;
}
