/*
 * Persistence contract for SterilizationRun. It adds targeted updates of a run's approving
 * employee and of its status, both by run ID.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSterilizationRun extends IPersistenceDelegate<SterilizationRun> {

	// e.g. pdSterilizationRun.updateApprovalEmp(sterilizationRunID, employeeID);
	void updateApprovalEmp(long sterilizationRunID, long employeeID) throws ServerArchipelException;

	/**
	 * The status is a plain int code.
	 */
	void updateStatus(long sterilizationRunID, int status) throws ServerArchipelException;
}
