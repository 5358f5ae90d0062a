/*
 * Extends the generic delegate for PLPCExtraInfo with one int lookup per product list per customer
 * ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PLPCExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for plpcextra info records.
 */
public interface IPDPLPCExtraInfo extends IPersistenceDelegate<PLPCExtraInfo> {

	/**
	 * Returns a primitive int and not a PLPCExtraInfo.
	 */
	int getSpecificBulkPackingType(long productListPerCustomerID) throws ServerArchipelException;
}
