/*
 * Fills in the consignment-note steps of SendReportsByEmail: the report type, the notes due for
 * e-mail, and how one note is marked sent. Both lookups start from customers and then ask
 * pdConsignmentNote for each customer's notes still to be e-mailed. The client path keeps only the
 * notes whose ID the client passed.
 */
package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDSendReportsByEmail;
import obvatia.dal.delivery.IPDConsignmentNote;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * E-mails the PDFs (with their order forms) of the consignment notes
 * that wait to be e-mailed, customer by customer, and marks them sent (EMAILSTATUS 2).
 */
@Service
@Scope("prototype")
public class SendConsignmentNotesByEmail extends SendReportsByEmail {

	private IPDSendReportsByEmail pdSendReportsByEmail;
	private IPDConsignmentNote pdConsignmentNote;

	@Override
	protected ReportType getReportType() {
		return ReportType.CONSIGNMENTNOTE;
	}

	@Override
	protected ArrayList<POEmailEntity> getDataToProcess(long plantID) throws Exception {
		ArrayList<POEmailEntity> data = new ArrayList<>();
		// A customer returned twice would add its notes twice, because nothing here removes
		// duplicates.
		for (long customerID : pdSendReportsByEmail.getCustomersWithConsignmentNotes(plantID))
			data.addAll(pdConsignmentNote.getConsignmentNotesToBeSendByEmail(customerID));
		return data;
	}

	/** The client passes the IDs of the consignment notes (CONSIGNMENTNOTE_ID). */
	@Override
	protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persistentObjectIds) throws Exception {
		ArrayList<Long> ids = new ArrayList<>();
		// IDs may arrive as Integer, and Integer 7 never equals Long 7, so without longValue() the
		// contains check below would miss it.
		for (Object id : persistentObjectIds)
			ids.add(((Number) id).longValue());
		ArrayList<POEmailEntity> data = new ArrayList<>();
		for (long customerID : pdSendReportsByEmail.getCustomersOfConsignmentNotes(ids))
			for (POEmailEntity entity : pdConsignmentNote.getConsignmentNotesToBeSendByEmail(customerID))
				if (ids.contains(entity.getID()))
					data.add(entity);
		return data;
	}

	@Override
	protected void updateEmailStatusToSent(long entityID) throws Exception {
		helperService.updateColumns("CONSIGNMENTNOTE", "CONSIGNMENTNOTE_ID", entityID, Collections.singletonMap("EMAILSTATUS", 2));
	}
}
