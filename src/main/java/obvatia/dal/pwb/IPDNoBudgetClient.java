/*
 * Basic, untyped delegate whose one call updates clients from a CustomerBudgetDefinition and
 * returns nothing.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDNoBudgetClient extends IPersistenceDelegateBasic {

	// e.g. pdNoBudgetClient.updateClientsAfterNewCustomerBudgetDefinition(cbd);
	void updateClientsAfterNewCustomerBudgetDefinition(CustomerBudgetDefinition cbd) throws ServerArchipelException;

}
