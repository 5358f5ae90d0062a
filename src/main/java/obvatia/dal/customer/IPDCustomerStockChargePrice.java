/*
 * Extends the generic delegate for CustomerStockChargePrice with one dated price lookup that
 * returns IPOPrice.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer stock charge price records.
 */
public interface IPDCustomerStockChargePrice extends IPersistenceDelegate<CustomerStockChargePrice> {

	/**
	 * Takes only the customer ID and an end date, without the price type the locker price lookup
	 * has.
	 */
	IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException;
}
