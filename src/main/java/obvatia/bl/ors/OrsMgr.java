/*
 * Transactional facade for the ORS client calls. Every method is marked to commit and hands its
 * arguments to a bean that Main.getBean fetches at call time. The sterilisation calls forward in a
 * single step to IConfirmSterilizationProcessing. Printing, charge approval and pack cancelling
 * take two steps on a PrintLabelsExecutor or CancelPacksJob bean: initialize runs first, then the
 * work method.
 */
package obvatia.bl.ors;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the ORS jobs: each method makes the prototype bean of the
 * job and calls it with the client's arguments.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class OrsMgr extends GenericManager implements IOrsMgr {

	@Override
	@AbsTransactional(doCommit = true)
	public long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID)
			throws ServerArchipelException {
		// The bean is looked up on every call rather than held in a field, and the long it returns
		// goes back to the client unchanged.
		return Main.getBean(IConfirmSterilizationProcessing.class).confirmSterilization(carts, characteristics, sterilizerID, chargeNr, treatmentTypeID, employeeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID)
			throws ServerArchipelException {
		return Main.getBean(IConfirmSterilizationProcessing.class).rejectSterilizationCancelPacks(carts, sterilizerID, chargeNr, treatmentTypeID, employeeID,
				rejectReasonCodeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID)
			throws ServerArchipelException {
		return Main.getBean(IConfirmSterilizationProcessing.class).rejectSterilizationResterilize(carts, sterilizerID, chargeNr, treatmentTypeID, employeeID,
				rejectReasonCodeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<PrintQueue> printLabels(CallbackObject co, List<Long> ids, long workstation, long employeeID, int noOfORLW) throws ServerArchipelException {
		PrintLabelsExecutor executor = Main.getBean(PrintLabelsExecutor.class);
		// initialize must come before printLabels, because that is the only way the executor
		// receives the callback, ids, workstation, employee and noOfORLW.
		executor.initialize(co, ids, workstation, employeeID, noOfORLW);
		return executor.printLabels();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID, boolean cleanRoomCharge, long employeeID)
			throws ServerArchipelException {
		// The executor is initialised with no callback, no ids and a count of zero, so the charge
		// data reaches it only through the approveCharge call that follows.
		PrintLabelsExecutor executor = Main.getBean(PrintLabelsExecutor.class);
		// the clean-room labels go to the label printers of the client's workstation
		executor.initialize(null, null, getSession().getWorkstation().getID(), employeeID, 0);
		// employeeID is passed twice: once to initialize and again to approveCharge.
		return executor.approveCharge(sterilizationRunID, chargeNumber, treatmentTypeID, cleanRoomCharge, employeeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cancelPacks(CallbackObject co, List<List<Object>> ids, long reasonCodeID, long employeeID, int cancellingType) throws ServerArchipelException {
		CancelPacksJob job = Main.getBean(CancelPacksJob.class);
		// Printing follows the same order. initialize receives the callback, ids, reason code,
		// employee and cancellingType before cancelPacks runs, and because nothing is returned,
		// the caller learns of a failure only through ServerArchipelException.
		job.initialize(co, ids, reasonCodeID, employeeID, cancellingType);
		job.cancelPacks();
	}
}
