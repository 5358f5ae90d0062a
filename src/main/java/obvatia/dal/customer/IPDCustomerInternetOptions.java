/*
 * Extends the generic delegate for CustomerInternetOptions with three additions: a loader driven
 * by a statement, an existence check per customer and an int lookup per customer.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer internet options records.
 */
public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {

	/**
	 * Takes an already prepared JDBC statement and the object to fill. It declares the broad
	 * Exception instead of ServerArchipelException.
	 */
	void loadInfo(PreparedStatement stmt, CustomerInternetOptions cio) throws Exception;
	boolean existsInternetOptionsForCustomer(long customerID) throws ServerArchipelException;
	/**
	 * Returns a primitive int, so the result is never null.
	 */
	int getLockerFeedScan(long customerId) throws ServerArchipelException;
}
