/*
 * Persistence contract for CustomerExtraInfo with three boolean checks keyed by a customer id and
 * a void setter that stores a boolean isMerchandiseBuyoutCharge for a customer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerExtraInfo extends IPersistenceDelegate<CustomerExtraInfo> {
	boolean isCustomerUsingMerchandiseBuyoutCharge(long customerId) throws ServerArchipelException;
	boolean existsCustomerInCustomerExtraInfo(long customerId) throws ServerArchipelException;
	void setMBYOCustomerExtraInfoDetails(long customerId, boolean isMerchandiseBuyoutCharge) throws ServerArchipelException;
	boolean isCustomerUsingExchangeCharge(long customerId) throws ServerArchipelException;
}
