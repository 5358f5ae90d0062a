/*
 * Declares one extra write on customer billing info, besides the generic delegate operations.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer billing info records.
 */
public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	/**
	 * Keyed by customer id rather than by the billing info record's own id.
	 */
	void updateStatementCutOffDate(long customerID, Date cutOffDate) throws ServerArchipelException;
}
