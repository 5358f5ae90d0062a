package obvatia.dal.customer;

import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for standard delivery amnt details records.
 */
public interface IPDStandardDeliveryAmntDetails extends IPersistenceDelegate<StandardDeliveryAmntDetails> {

	/**
	 * The amount is a double, so it is subject to floating-point rounding.
	 */
	double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException;
}
