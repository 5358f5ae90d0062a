/*
 * Extends the generic delegate for CustomerLockerPrice with one dated price lookup that returns
 * IPOPrice.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer locker price records.
 */
public interface IPDCustomerLockerPrice extends IPersistenceDelegate<CustomerLockerPrice> {

	/**
	 * Keyed on a customer ID, an end date and an int price type.
	 */
	IPOPrice getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException;
}
