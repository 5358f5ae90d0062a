/*
 * Declares the SoilCountLine interface, extending IPDPOChild<SoilCountLine>. It adds line updates,
 * a lookup by container, a DeliveryScheme lookup and a family of loadAll overloads that widen the
 * base parent-id load with business unit, plant, planning date and filter flags. Every method
 * declares ServerArchipelException, and each loadAll returns a raw ArrayList.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDSoilCountLine extends IPDPOChild<SoilCountLine> {


    /**
     * The argument is a raw ArrayList, so its element type is not checked.
     */
    void updateAllSCLines(ArrayList packingNoteLineCollection)
        throws ServerArchipelException;

    SoilCountLine updateSoilCountLine(long soilCountLineID, int counter, int defineSplit)
        throws ServerArchipelException;

    SoilCountLine getLineForContactManager(long containerId)
        throws ServerArchipelException;

    /**
     * The method takes a fully qualified java.sql.Date, the same type as the imported Date,
     * followed by four long ids that must stay in this order.
     */
    DeliveryScheme getDeliverySchemeForSoilCountLine(java.sql.Date date, long customerID, long routeId, long routeControlId, long plantId)
        throws ServerArchipelException;

	@Override
	ArrayList loadAll(long parentID) throws ServerArchipelException;

	/**
	 * Overloads are resolved by argument count and type. Here a bare parentID becomes parentID,
	 * showOldOrdersLine, business unit, plant and planning date.
	 */
	ArrayList loadAll(long parentID, boolean showOldOrdersLine, long selectedBusinessUnitID, long plantID, Date currentPalnningDate)
	throws ServerArchipelException;

	ArrayList loadAll(long parentID, boolean showOldOrdersLine, long selectedBusinessUnitID, long plantID, Date currentPalnningDate,
			boolean allJobs) throws ServerArchipelException;

	/**
	 * The leading types are long, boolean, long, long and Date, which is the same order that opens
	 * the ten-argument overload below. There, however, the first long is the business unit and the
	 * third is the job type. A call with one extra trailing boolean therefore changes what the
	 * first and third arguments mean.
	 */
	ArrayList loadAll(long parentID, boolean showOldOrdersLine, long selectedBusinessUnitID, long plantID, Date currentPalnningDate,
			boolean showReadyForInvoiceJaps, boolean finishingByHand, long finishingByHandPersonId, long categoryId)
	throws ServerArchipelException;

	/**
	 * This overload has three arguments (parentID, business unit, allJobs) and no date.
	 */
	ArrayList loadAll(long parentID, long selectedBusinessUnitID, boolean allJobs)
	throws ServerArchipelException;

	/**
	 * There is no parentID here: the first argument is the selected business unit.
	 */
	ArrayList loadAll(long selectedBusinessUnitID, boolean showOldOrdersLine,
			long selectedJobTypeID, long routedJapsPlantID, Date currentPlanningDate,
			boolean showReadyForInvoiceJaps, boolean finishingByHand, long finishingByHandPersonId, long categoryId,
			boolean sharsFinishFilter) throws ServerArchipelException;

	/**
	 * It matches the previous overload with one more trailing boolean,
	 * isForDrivingJobReportSingleRouteControl.
	 */
	ArrayList loadAll(long selectedBusinessUnitID, boolean showOldOrdersLine,
			long selectedJobTypeID, long routedJapsPlantID, Date currentPlanningDate,
			boolean showReadyForInvoiceJaps, boolean finishingByHand, long finishingByHandPersonId, long categoryId,
			boolean sharsFinishFilter, boolean isForDrivingJobReportSingleRouteControl) throws ServerArchipelException;
}
