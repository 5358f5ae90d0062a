/*
 * Declares the operations on cost center special charges, a child type (IPDPOChild), mostly keyed
 * by parent or cost center ids.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenterSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for cost center special charge records.
 */
public interface IPDCostCenterSpecialCharge extends IPDPOChild<CostCenterSpecialCharge> {

	ArrayList getCostCenterSpecialCharges(long parentID) throws ServerArchipelException;
	/**
	 * Removes by three ids (cost center, customer and special charge), not by a single row id.
	 */
	void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialchargeID) throws ServerArchipelException;
	ArrayList loadAll(SelectionCriteria sc, long parentID) throws ServerArchipelException;
	ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException;
	/**
	 * Checks whether one special charge exists on one cost center.
	 */
	boolean existsCostCenterSpecialCharges(long costCenterID, long specialChargeID) throws ServerArchipelException;
}
