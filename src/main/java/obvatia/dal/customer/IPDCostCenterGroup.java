/*
 * Persistence contract for CostCenterGroup children with a typed list query per customer and a
 * void call that takes a customer id and a customer address id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenterGroup;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDCostCenterGroup extends IPDPOChild<CostCenterGroup> {
    ArrayList<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException;

	void removeInvoiceAddressForCustomer(long customerId, long customerAddressId) throws ServerArchipelException;
}
