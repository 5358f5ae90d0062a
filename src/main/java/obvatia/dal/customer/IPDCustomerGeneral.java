/*
 * Persistence contract for CustomerGeneral that adds one void update taking a boolean parameter
 * named b and a crAddressId.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGeneral;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerGeneral extends IPersistenceDelegate<CustomerGeneral> {
	void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean b, long crAddressId) throws ServerArchipelException;

}
