/*
 * Persistence contract for Address objects that adds a boolean zip-code check driven by a
 * SelectionCriteria and a String zip-code lookup keyed by a business unit id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAddress extends IPersistenceDelegate<Address> {

	boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException;

	String getZipCodeBasedOnBusinessUnit(long businessUnitID) throws ServerArchipelException;

}
