/*
 * Extends the child-object delegate for CustomerLabelLayoutPrice. It adds four overloads of a
 * dated price lookup that return IPOPrice, two loadAll overloads, a removal per customer and a
 * dated collection for invoicing.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer label layout price records.
 */
public interface IPDCustomerLabelLayoutPrice extends IPDPOChild<CustomerLabelLayoutPrice> {

	/**
	 * This is the fullest getActualPrice overload, taking the parent ID, the date, the type, a
	 * second type and a labelLayoutNull flag. The three shorter overloads below each leave out
	 * some of these arguments.
	 */
	IPOPrice getActualPrice(long parentID, Date date, int type, int secondType, boolean labelLayoutNull) throws ServerArchipelException;
	/**
	 * Filters by type only, and the next overload adds secondType.
	 */
	List<CustomerLabelLayoutPrice> loadAll(long parentID, int type) throws ServerArchipelException;
	List<CustomerLabelLayoutPrice> loadAll(long parentID, int type, int secondType) throws ServerArchipelException;
	IPOPrice getActualPrice(long parentID, Date date, int type) throws ServerArchipelException;
	/**
	 * Keeps the labelLayoutNull flag but leaves out secondType.
	 */
	IPOPrice getActualPrice(long parentID, Date date, int type, boolean labelLayoutNull) throws ServerArchipelException;
	IPOPrice getActualPrice(long parentID, Date date, int type, int secondType) throws ServerArchipelException;
	void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException;
	/**
	 * Returns a List, like loadAll, while the price lookups each return a single IPOPrice.
	 */
	List<CustomerLabelLayoutPrice> getCollectionForInvoice(long customerID, Date date) throws ServerArchipelException;
}
