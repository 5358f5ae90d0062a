/*
 * Persistence contract for StockValueAvgpp entities; it adds nothing to the generic delegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockValueAvgpp extends IPersistenceDelegate<StockValueAvgpp> {

}
