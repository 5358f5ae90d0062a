/*
 * Persistence contract for StockType entities; it adds nothing to the generic delegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockType extends IPersistenceDelegate<StockType> {

}
