package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDSendReportsByEmail;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * E-mails the on-site scan list of each stop the client selects (the PDF that
 * SendReportsFromServer.exportOnsiteScanList exports under the customer number). No column records
 * an on-site scan list as due or as sent, so the list is e-mailed on the client's request only.
 */
@Service
@Scope("prototype")
public class SendOnSiteScanListsByEmail extends SendReportsByEmail {

	private IPDSendReportsByEmail pdSendReportsByEmail;

	@Override
	protected ReportType getReportType() {
		return ReportType.ONSITESCANLIST;
	}

	/** No on-site scan list is marked as due: the run of a plant finds none. */
	@Override
	protected ArrayList<POEmailEntity> getDataToProcess(long plantID) throws Exception {
		// A new empty list each time, so a plant run sends nothing and never calls
		// updateEmailStatusToSent.
		return new ArrayList<>();
	}

	/** The client passes the IDs of the stops (STOP_ID). */
	@Override
	protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persistentObjectIds) throws Exception {
		// The same stop query as for container usage reports, so the entities here are stops.
		return pdSendReportsByEmail.getStopsToEmail(persistentObjectIds);
	}

	/** Nothing records an on-site scan list as sent. */
	@Override
	protected void updateEmailStatusToSent(long entityID) throws Exception {
	}
}
