package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDSendReportsByEmail;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * E-mails the report of each stop not sent of the route controls
 * whose reports are not sent (EMAILCNTUSAGERPT 0, as the export of a stop's report leaves the route
 * control), exporting a stop's report first when it has none (STOP.PDFCNTUSAGEREPORT), and marks
 * the stop sent, and its route control once all its stops are.
 */
@Service
@Scope("prototype")
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

	private IPDSendReportsByEmail pdSendReportsByEmail;

	@Override
	protected ReportType getReportType() {
		return ReportType.CONTAINERUSAGE;
	}

	@Override
	protected ArrayList<POEmailEntity> getDataToProcess(long plantID) throws Exception {
		// The query builds the whole list for the plant.
		return pdSendReportsByEmail.getContainerUsageReportsToEmail(plantID);
	}

	/** The client passes the IDs of the stops (STOP_ID). */
	@Override
	protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persistentObjectIds) throws Exception {
		// The stop ids are handed on as received, without conversion to Long.
		return pdSendReportsByEmail.getStopsToEmail(persistentObjectIds);
	}

	@Override
	protected void updateEmailStatusToSent(long entityID) throws Exception {
		// Here entityID is a stop id, because both queries above return stops as the entities.
		pdSendReportsByEmail.updateContainerUsageReportSent(entityID);
	}
}
