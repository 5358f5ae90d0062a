/*
 * Billing-info contract typed to ClientBillingInfo. Its two debtor queries return Client lists for
 * a client id, where the shown calls pass -1L. loadDetailsForFibu returns nothing, so any data it
 * loads lands in the Client passed in.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {

	// e.g. clients = pdClientBillingInfo.getAllDebtorsForBookkeeppingFibu(-1L);
	ArrayList<Client> getAllDebtorsForBookkeeppingFibu(long clientID) throws ServerArchipelException;

	// e.g. clients = pdClientBillingInfo.getAllDebtorsForBookkeeppingSystem(-1L);
	ArrayList<Client> getAllDebtorsForBookkeeppingSystem(long clientID) throws ServerArchipelException;

	// e.g. pdClientBillingInfo.loadDetailsForFibu(arTransClient);
	void loadDetailsForFibu(Client client) throws ServerArchipelException;

}
