/*
 * Declares child-object persistence for customer-specific container rent prices. It finds the
 * price active for a customer on a date, creates a price under a per-customer billing record, and
 * lists a customer's prices, optionally including expired ones.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.CustomerContainerRentPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public interface IPDCustomerContainerRentPrice extends IPDPOChild<CustomerContainerRentPrice>
{
	CustomerContainerRentPrice getActivePriceFromCustomerSpecific(long customerID, Date date)
			throws ServerArchipelException;

	long createCustomerContainerRentPrice(CustomerContainerRentPrice poChild, long containerBillPerCustomerID) throws SQLException;

	List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID,
			boolean includeExpired) throws ServerArchipelException;
}
