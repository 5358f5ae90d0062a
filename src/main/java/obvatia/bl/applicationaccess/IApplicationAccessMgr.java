package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.bl.plant.Plant;
import obvatia.bl.ors.SterilizationRun;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The application-access manager as the desktop client calls it through the remote bridge: process
 * logs, reassigning contacts, comparing licences, printing labels on the server and e-mailing reports.
 */
public interface IApplicationAccessMgr extends IGenericManager {

	/** The export of a process log job (or one part of it, partId not -1) to a text file. */
	File viewProcessLog(CallbackObject pl, long jobId, long partId) throws ServerArchipelException;

	/**
	 * Moves the CRM contacts of one system user to another (of a customer and contact category when
	 * not 0, with the chosen statuses and priorities); without canCommit a test run.
	 */
	void reassignContacts(CallbackObject pl, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID,
			boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium,
			boolean isPriorityLow, boolean canCommit) throws Exception;

	/** The differences between two licences. */
	List<LicenseInfoAdjustment> compareLicenses(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo) throws ServerArchipelException;

	/** A print-queue entry of a label (see ApplicationAccessService.createPrinterQueueRecord). */
	PrintQueue createPrinterQueueRecord(Object item, int labelType, long labelPrinterID, long labelLayoutID, int quantity,
			SterilizationRun sterilizationRun, int stationNumber, Date issueDate, boolean fromSession, boolean customerOwned)
			throws ServerArchipelException;

	/** Prints the queue entry on the server: its label file in the printer's folder. */
	void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException;

	/**
	 * E-mails the documents the client selected (their IDs: delivery notes, consignment notes or
	 * stops) with the sender of their kind (a subclass of SendReportsByEmail) for the plant, one by
	 * one or grouped per customer and contact person.
	 */
	void sendReportsByEmail(Class<? extends SendReportsByEmail> sender, Plant plant, ArrayList persistentObjectIds, boolean grouppingUsed)
			throws Exception;
}
