/*
 * Declares child-object persistence for container rent prices from general price lists. It loads a
 * list's prices filtered by criteria, finds the price active on a date for a list and container
 * type, and lists the prices that apply to a customer.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.GeneralContainerRentPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.List;

public interface IPDGeneralContainerRentPrice extends IPDPOChild<GeneralContainerRentPrice>
{
	List<GeneralContainerRentPrice> loadAll(long priceListID, SelectionCriteria sc) throws ServerArchipelException;

	GeneralContainerRentPrice getActivePriceFromGeneralPriceList(long generalPriceListID, long containerTypeID, Date date)
			throws ServerArchipelException;

	List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean includeExpired)
			throws ServerArchipelException;
}
