/*
 * Declares persistence for per-customer container billing records: it looks up the active record's
 * id by customer, packing supplier and delivery date, and lists a customer's active records on a
 * date.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

public interface IPDContainerBillPerCustomer extends IPersistenceDelegate<ContainerBillPerCustomer>
{
	long getActiveContainerBillPerCustomerIDForDistributionPoint(long customerID, long packingSupplierID,
			Date deliveryDate) throws ServerArchipelException;

	List<ContainerBillPerCustomer> getActiveContainerBillPerCustomerList(long customerID, Date date)
			throws ServerArchipelException;
}
