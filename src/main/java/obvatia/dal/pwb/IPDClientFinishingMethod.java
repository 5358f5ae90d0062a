/*
 * Finishing method look-up for clients; it extends the basic delegate, so it has no typed CRUD and
 * only lists FinishingMethod objects per customer, product, language and client.
 */
package obvatia.dal.pwb;

import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientFinishingMethod extends IPersistenceDelegateBasic {

	// e.g. List<FinishingMethod> clientFinishingMethodList = pdClientFinishingMethod.getFinishingMethodsPerClient(customerID, productID, languageID, clientID);
	List<FinishingMethod> getFinishingMethodsPerClient(long customerID, long productID, long languageID, long clientID) throws ServerArchipelException;

}
