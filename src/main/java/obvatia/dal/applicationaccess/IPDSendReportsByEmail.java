package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail.POEmailEntity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents that the e-mailing of reports (SendReportsByEmail) sends: the delivery notes whose
 * PDF is exported for e-mailing, the customers whose consignment notes wait to be e-mailed, and the
 * stops whose container usage reports or on-site scan lists are e-mailed.
 */
public interface IPDSendReportsByEmail extends IPersistenceDelegate<PersistentObject> {

	/** The delivery notes of the plant's business units exported for e-mailing (EMAILSTATUS 1), by customer. */
	ArrayList<POEmailEntity> getDeliveryNotesToEmail(long plantID) throws ServerArchipelException;

	/** The delivery notes with these IDs, as the client selected them. */
	ArrayList<POEmailEntity> getDeliveryNotesToEmail(List<Long> packingNoteIDs) throws ServerArchipelException;

	/** The customers of the plant (by their default business unit) that have consignment notes. */
	ArrayList<Long> getCustomersWithConsignmentNotes(long plantID) throws ServerArchipelException;

	/** The customers of the consignment notes with these IDs. */
	ArrayList<Long> getCustomersOfConsignmentNotes(List<Long> consignmentNoteIDs) throws ServerArchipelException;

	/**
	 * The stops of the plant's route controls whose container usage reports are not sent
	 * (EMAILCNTUSAGERPT 0 on the route control and the stop), by customer; allowEmail tells that the stop's report is exported
	 * (PDFCNTUSAGEREPORT).
	 */
	ArrayList<POEmailEntity> getContainerUsageReportsToEmail(long plantID) throws ServerArchipelException;

	/**
	 * The stops with these IDs (for their container usage reports or on-site scan lists), as the
	 * client selected them; allowEmail as above.
	 */
	ArrayList<POEmailEntity> getStopsToEmail(List<?> stopIDs) throws ServerArchipelException;

	/** Marks the stop's container usage report sent, and its route control's reports once none of its stops' is left. */
	void updateContainerUsageReportSent(long stopID) throws ServerArchipelException;
}
