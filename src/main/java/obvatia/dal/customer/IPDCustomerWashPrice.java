/*
 * Extends the generic delegate for CustomerWashPrice with two boolean checks and one copy between
 * plpc IDs. Both checks take a plpc, product, size and finishing method ID.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer wash price records.
 */
public interface IPDCustomerWashPrice extends IPersistenceDelegate<CustomerWashPrice> {

	boolean isOnlyCOGWashPrice(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	/**
	 * Takes the old plpc ID first and the new one second, as the wash discount copy does.
	 */
	List<CustomerWashPrice> copyCustomerWashPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException;
	/**
	 * The int priceType comes second, before productID, so calls must not reuse the argument order
	 * of isOnlyCOGWashPrice.
	 */
	boolean isWashPriceType(long plpcID, int priceType, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
}
