/*
 * Persistence delegate contract for PurchaseRequisition that adds nothing to the inherited
 * IPersistenceDelegate operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseRequisition extends IPersistenceDelegate<PurchaseRequisition> {

}
