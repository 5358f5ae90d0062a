/*
 * Persistence delegate contract for IPOLineSDOLine that adds one lookup, from a long work order
 * line ID to a PurchaseOrderLine object.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOLineSDOLine;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDIPOLineSDOLine extends IPersistenceDelegate<IPOLineSDOLine> {

	PurchaseOrderLine getIPOLine(long workOrderLineID) throws ServerArchipelException;
}
