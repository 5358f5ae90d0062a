/*
 * Extends the child-object delegate for CustomerServiceCostsPrice with two getActualPrice
 * overloads keyed on a parent ID and a java.sql.Date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer service costs price records.
 */
public interface IPDCustomerServiceCostsPrice extends IPDPOChild<CustomerServiceCostsPrice> {

	/**
	 * This overload adds an int price type, and the next one leaves it out.
	 */
	IPOPrice getActualPrice(long parentID, java.sql.Date date, int priceType) throws ServerArchipelException;
	IPOPrice getActualPrice(long parentID, java.sql.Date date) throws ServerArchipelException;
}
