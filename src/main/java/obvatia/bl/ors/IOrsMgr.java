/*
 * Client-facing contract of the ORS manager, implemented by OrsMgr. The three sterilisation calls
 * match IConfirmSterilizationProcessing one to one. printLabels and approveCharge return lists of
 * PrintQueue entries, and cancelPacks returns nothing.
 */
package obvatia.bl.ors;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote interface of the ORS manager: sterilisation, OR labels and pack cancelling, as the client
 * starts them.
 */
public interface IOrsMgr {

	long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID)
			throws ServerArchipelException;

	long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID)
			throws ServerArchipelException;

	long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID)
			throws ServerArchipelException;

	ArrayList<PrintQueue> printLabels(CallbackObject co, List<Long> ids, long workstation, long employeeID, int noOfORLW) throws ServerArchipelException;

	ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID, boolean cleanRoomCharge, long employeeID)
			throws ServerArchipelException;

	/**
	 * ids is a list of untyped lists, so this interface does not fix the shape or types of each
	 * inner list.
	 */
	void cancelPacks(CallbackObject co, List<List<Object>> ids, long reasonCodeID, long employeeID, int cancellingType) throws ServerArchipelException;
}
