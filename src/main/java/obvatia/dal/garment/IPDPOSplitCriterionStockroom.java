/*
 * Persistence delegate contract for POSplitCriterionStockroom that declares no methods beyond
 * those inherited from IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPOSplitCriterionStockroom extends IPersistenceDelegate<POSplitCriterionStockroom> {

}
