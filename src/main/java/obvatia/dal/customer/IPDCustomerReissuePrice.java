/*
 * Extends the child-object delegate for CustomerReissuePrice with one dated lookup.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer reissue price records.
 */
public interface IPDCustomerReissuePrice extends IPDPOChild<CustomerReissuePrice> {

	/**
	 * Unlike the other price delegates here, it returns the CustomerReissuePrice record itself and
	 * not an IPOPrice.
	 */
	CustomerReissuePrice getActualPrice(long pPriceListPerCustomerId, Date date) throws ServerArchipelException;
}
