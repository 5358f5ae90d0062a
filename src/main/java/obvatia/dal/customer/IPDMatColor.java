/*
 * Extends the child-object delegate for MatColor with one lookup of a single record.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MatColor;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for mat color records.
 */
public interface IPDMatColor extends IPDPOChild<MatColor> {

	/**
	 * The key is three values taken together: a product list per customer ID, an int type and a
	 * sequence number.
	 */
	MatColor getUnique(long productListPerCustomerID, int matColorType, int sequenceNumber) throws ServerArchipelException;
}
