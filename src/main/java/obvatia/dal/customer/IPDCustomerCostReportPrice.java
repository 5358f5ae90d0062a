package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer cost report price records.
 */
public interface IPDCustomerCostReportPrice extends IPDPOChild<CustomerCostReportPrice> {

	/**
	 * Takes the parent record's ID and a date, and returns the price as an IPOPrice.
	 */
	IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException;
}
