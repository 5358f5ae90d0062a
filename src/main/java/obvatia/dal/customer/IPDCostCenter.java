/*
 * Declares the cost center lookups that go beyond the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for cost center records.
 */
public interface IPDCostCenter extends IPersistenceDelegate<CostCenter> {

	/**
	 * Takes both a distribution point link id and a customer id; the raw ArrayList leaves the
	 * element type to the implementation.
	 */
	ArrayList getHistoryCostCenter(long distributionPointLinkID, long customerID) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerID) throws ServerArchipelException;
}
