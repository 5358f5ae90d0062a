package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer interface records.
 */
public interface IPDCustomerInterface extends IPersistenceDelegateBasic {

	/**
	 * Takes the plant code as a String and the customer number, not IDs.
	 */
	void updatePlantForCustomer(String plantCode, long customerNumber) throws ServerArchipelException;
}
