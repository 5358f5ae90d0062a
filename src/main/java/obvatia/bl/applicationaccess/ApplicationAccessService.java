package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSEmailUtil;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Services of application access that other parts share: print-queue records and printing them on
 * the server, e-mailing files per document type, and the bookkeeping when a plant process fails
 * or ends.
 */
@Service
@Scope("prototype")
public class ApplicationAccessService extends GenericService {

	private IPDPrintQueue pdPrintQueue;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDPlantProcess pdPlantProcess;

	/**
	 * Creates the print-queue row of a label for a unique item (garment/OR label) or an OR label
	 * line of a workstation.
	 *
	 * @param item             UniqueItem or OrLabelsPerWorkstation the label is for
	 * @param labelType        kind of label (6, 7, 9, 10 are OR labels)
	 * @param labelPrinterID   printer that prints it
	 * @param labelLayoutID    layout of the label
	 * @param quantity         number of labels
	 * @param sterilizationRun sterilisation run printed on OR labels, may be null
	 * @param stationNumber    station of the printer, -1 for its default
	 * @param issueDate        date printed on the label, today when null
	 * @param fromSession      take the business unit from the session (else from the item)
	 * @param customerOwned    the garment belongs to the customer
	 */
	public PrintQueue createPrinterQueueRecord(Object item, int labelType, long labelPrinterID, long labelLayoutID,
			int quantity, SterilizationRun sterilizationRun, int stationNumber, Date issueDate, boolean fromSession,
			boolean customerOwned) throws ServerArchipelException {
		PrintQueue pq = new PrintQueue();
		pq.setLabelType(labelType);
		// the server's label printing reads the printer's engine and folder
		LabelPrinter printer = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.loadInfo(printer);
		pq.setLabelPrinter(printer);
		pq.setLabelLayout(new obvatia.bl.garment.LabelLayout(labelLayoutID));
		pq.setQuantity(quantity);
		pq.setSterilizationRun(sterilizationRun);
		pq.setStationNumber(stationNumber);
		pq.setIssueDate(issueDate != null ? issueDate : new Date(System.currentTimeMillis()));
		pq.setCustomerOwned(customerOwned);
		// Any other item type, or null, sets no item, product, size, finishing method or customer,
		// and only the business unit still gets filled.
		if (item instanceof UniqueItem) {
			UniqueItem ui = (UniqueItem) item;
			pq.setUniqueItem(ui);
			pq.setProduct(ui.getProduct());
			pq.setSizeDefinition(ui.getSizeDefinition());
			pq.setFinishingMethod(ui.getFinishingMethod());
			pq.setCustomer(ui.getCustomer());
			pq.setBusinessUnit(ui.getBusinessUnit());
		} else if (item instanceof OrLabelsPerWorkstation) {
			OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) item;
			pq.setProduct(or.getProduct());
			pq.setSizeDefinition(or.getSize());
			pq.setFinishingMethod(or.getFinishingMethod());
		}
		// Runs after the item branch: an OR label line, an unknown item type or a unique item
		// without a business unit leaves it null, so the session's current unit fills it.
		if (fromSession || pq.getBusinessUnit() == null)
			pq.setBusinessUnit(getSession().getCurrentBusinessUnit());
		// The queue row is stored before returning, and the returned entry carries the ID the
		// store handed back.
		pq.setID(pdPrintQueue.create(pq));
		return pq;
	}

	/** The e-mail setting of the plant for the document type. */
	public EmailSetting getEmailSettingsForPlantAndDocType(long plantID, int docType) throws ServerArchipelException {
		return Main.getBean(ABSEmailUtil.class).getEmailSettingsForPlantAndDocType(plantID, docType);
	}

	/** The text of the label, as the label printer of the queue entry gets it. */
	public StringBuilder getLineToPrintLabel(PrintQueue printQueue) throws ServerArchipelException {
		return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel(printQueue, printQueue.getLabelPrinter());
	}

	/** Writes the label file of the queue entry into the folder of its printer. */
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) {
		Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, commitTransaction);
	}

	/**
	 * A plant process failed: the error is logged and the process gets status 3 (failed).
	 */
	public void onProcessException(Exception e, PlantProcess plantProcess) throws ServerArchipelException {
		// Logs even without a process, then with an empty name.
		ExceptionHandlerServer.handleWithLogOnly(e, "Process " + (plantProcess != null ? plantProcess.smallInfo() : "") + " failed");
		// Only a stored process (ID > 0) is updated. The row is set first, so the object stays
		// unchanged when the update throws.
		if (plantProcess != null && plantProcess.getID() > 0) {
			pdPlantProcess.updateStatus("PLANTPROCESS", plantProcess.getID(), PlantProcess.STATUS_FAILED);
			plantProcess.setStatus(PlantProcess.STATUS_FAILED);
		}
	}

	/** A plant process run ended: its process-log job gets its end time. */
	public void onProcessExecFinally(long absLogProcessJobId) {
		// An ID of zero or less means no process-log job was opened, so nothing is updated.
		if (absLogProcessJobId > 0)
			Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobId);
	}

	/**
	 * Mails the files to the receivers of the plant's e-mail setting for the document type,
	 * through the plant's SMTP settings (SMTPSERVERNAME, MAILPORT, MAILUSERNAME,
	 * MAILUSERPASSWORD, EMAILVIASECURESMTPS).
	 */
	public void sendEmail(Plant plant, List<String> listFilesToSend, int docType) throws ServerArchipelException {
		// A null plant throws here, outside the try, so it is not wrapped.
		EmailSetting emailSetting = getEmailSettingsForPlantAndDocType(plant.getID(), docType);
		// Without a setting there are no receivers, so the call fails rather than silently
		// skipping.
		if (emailSetting == null)
			throw new ServerArchipelException("No e-mail setting for document type " + docType + " of plant " + plant.getID());
		AppServer appServer = AppServer.getInstance();
		ABSEmailUtil emailUtil = Main.getBean(ABSEmailUtil.class);
		try {
			MailSender mailSender = new MailSender();
			// Any DEBUG_LEVEL above zero turns on the sender's debug output.
			mailSender.setDebug(appServer.getIntSettingValue(plant, "DEBUG_LEVEL") > 0);
			mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
			mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
			mailSender.setUserName(appServer.getStringSettingValue(plant, "MAILUSERNAME"));
			mailSender.setPassword(appServer.getStringSettingValue(plant, "MAILUSERPASSWORD"));
			mailSender.setUseSTARTTLS(appServer.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
			mailSender.sendEmail(emailUtil.getEmailAddresses(emailSetting.getToAccount()),
					emailUtil.getEmailAddresses(emailSetting.getToCC()), emailUtil.getEmailAddresses(emailSetting.getToBCC()),
					emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(),
					listFilesToSend.toArray(new String[0]));
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including a null file list, is wrapped with its message.
			throw new ServerArchipelException("Sending e-mail failed: " + e.getMessage(), e);
		}
	}
}
