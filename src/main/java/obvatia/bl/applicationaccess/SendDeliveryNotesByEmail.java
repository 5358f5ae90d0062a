package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDSendReportsByEmail;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * E-mails the PDFs of the delivery notes (and correction tickets) exported
 * for e-mailing (EMAILSTATUS 1) and marks them sent (EMAILSTATUS 2).
 */
@Service
@Scope("prototype")
public class SendDeliveryNotesByEmail extends SendReportsByEmail {

	private IPDSendReportsByEmail pdSendReportsByEmail;

	@Override
	protected ReportType getReportType() {
		return ReportType.DELIVERYNOTE;
	}

	@Override
	protected ArrayList<POEmailEntity> getDataToProcess(long plantID) throws Exception {
		// The query selects the whole list for the plant.
		return pdSendReportsByEmail.getDeliveryNotesToEmail(plantID);
	}

	/** The client passes the IDs of the delivery notes (PACKINGNOTE_ID). */
	@Override
	protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persistentObjectIds) throws Exception {
		// The ids are turned into Long before the query. An id that is not a Number throws
		// ClassCastException.
		ArrayList<Long> ids = new ArrayList<>();
		for (Object id : persistentObjectIds)
			ids.add(((Number) id).longValue());
		return pdSendReportsByEmail.getDeliveryNotesToEmail(ids);
	}

	@Override
	protected void updateEmailStatusToSent(long entityID) throws Exception {
		// Delivery notes live in PACKINGNOTE, so the sent mark is EMAILSTATUS 2 on the row with
		// this PACKINGNOTE_ID.
		helperService.updateColumns("PACKINGNOTE", "PACKINGNOTE_ID", entityID, Collections.singletonMap("EMAILSTATUS", 2));
	}
}
