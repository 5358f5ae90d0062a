/*
 * Generic persistence of DeliveredQtyPerInventory, with no operations of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDeliveredQtyPerInventory extends IPersistenceDelegate<DeliveredQtyPerInventory> {

}
