/*
 * Declares the StandardDelivery persistence contract, adding a lookup of a distribution point's
 * standard delivery id and an update of the plant department for one customer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.StandardDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for standard delivery records.
 */
public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	long getDeliveryStandardForDistributionPoint(long distributionPointID) throws ServerArchipelException;
	int updateStandardDeliveryPlantDepartmentForCustomer(long customerID, long plantDepartmentID) throws ServerArchipelException;
}
