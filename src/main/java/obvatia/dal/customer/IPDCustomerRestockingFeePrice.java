/*
 * Extends the generic delegate for CustomerRestockingFeePrice with one price lookup that returns
 * IPOPrice.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer restocking fee price records.
 */
public interface IPDCustomerRestockingFeePrice extends IPersistenceDelegate<CustomerRestockingFeePrice> {

	/**
	 * The date argument is named invoiceDate here, while the locker and stock charge lookups name
	 * theirs endDate.
	 */
	IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException;
}
