/*
 * Extends the child-object delegate for CustomerExchangeCharge with a dated price lookup that
 * returns IPOPrice and a removal keyed on a customer ID.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer exchange charge records.
 */
public interface IPDCustomerExchangeCharge extends IPDPOChild<CustomerExchangeCharge> {

	/**
	 * Keyed on a parent ID, while the removal below takes a customer ID.
	 */
	IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException;
	void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException;
}
