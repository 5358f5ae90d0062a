/*
 * Customer residential settings persistence, with one int look-up per customer id.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {

	// e.g. int clientFilter = pdCustomerResidentialSettings.getClientFilterAssignProductForCustomer(customerID);
	int getClientFilterAssignProductForCustomer(long customerID) throws ServerArchipelException;

}
