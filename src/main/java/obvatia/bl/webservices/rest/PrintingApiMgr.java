/*
 * Exposes the printing operations of IPrintingApiMgr by forwarding each call unchanged to a bean
 * fetched through Main.getBean at call time. PrintingApiProcessing handles every call except the
 * label post-print action, which goes to LabelPrintersManager. The class-level AbsTransactional
 * applies to every method, and the note PDF, shipment list PDF and label post-print methods add
 * doCommit = true. No state is kept between calls, and results and ServerArchipelException pass
 * straight back to the caller.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LabelPrintersManager;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dal.AbsTransactional;
import obvatia.dto.DTOCodeDescription;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The target-class proxy lets this bean be injected by class, not only through IPrintingApiMgr.
 * Of the REST managers it is the one that answers the web tier's IRestApiMgr calls.
 */
@Service
@Primary
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PrintingApiMgr extends RestApiMgr implements IPrintingApiMgr {

	/**
	 * The print server is identified here by its local code; the ForWS variant below returns the
	 * same DTO type but selects it by workstation ID.
	 */
	@Override
	public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode)
			throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getListFormPrintConfiguration(localPrintServerCode);
	}

	@Override
	public DTOListFormPrintConfiguration getListFormPrintConfigurationForWS(long wsID) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getListFormPrintConfigurationForWS(wsID);
	}

	/**
	 * Overrides the class-level AbsTransactional with doCommit = true; the parked, reprint and
	 * suppressed flags are passed on in the same order.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public String getPdfUrlForNoteNr(long noteNr, String buCode, String wsCode, String printerName, boolean isParked, boolean reprint, boolean isSuppressed) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getPdfUrlForNoteNr(noteNr, buCode, wsCode, printerName, isParked, reprint, isSuppressed);
	}

	@Override
	public String setReportURLForCDN(int operation, long languageID, long cdnID) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).setReportURLForCDN(operation, languageID, cdnID);
	}

	@Override
	public String getLPSUrl(long workstationID) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getLPSUrl(workstationID);
	}

	@Override
	public String getPdfUrlForWorkOrderNr(long woNr, String buCode, String wsCode) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getPdfUrlForWorkOrderNr(woNr, buCode, wsCode);
	}

	/**
	 * Also set to commit, and it delegates to getPdfUrlForMatShipmentList, which receives the
	 * shipment list ID and the user and printer names unchanged.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public String getPdfUrlForMatShipmentListNumber(long matShipmentListID, String buCode, String sysUser, String wsCode, String printerName) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getPdfUrlForMatShipmentList(matShipmentListID, buCode, sysUser, wsCode, printerName);
	}

	@Override
	public DTOCodeDescription getlabelPrintJob(long printQueueID) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getlabelPrintJob(printQueueID);
	}

	/**
	 * The queue ID is wrapped in a new PrintQueue built from that ID alone, and it is handed to
	 * LabelPrintersManager together with the print outcome.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void actionsAfterPrintingLabels(long printQueueID, boolean isPrintedOK) throws ServerArchipelException {
		Main.getBean(LabelPrintersManager.class).actionsAfterPrintLabelDirectly(new PrintQueue(printQueueID), isPrintedOK);
	}

	/**
	 * Runs under the class-level transaction settings without doCommit and passes the number and
	 * the two codes through unchanged.
	 */
	@Override
	public String getCDNprintURL(long cdnNr, String buCode, String wsCode) throws ServerArchipelException {
		return Main.getBean(PrintingApiProcessing.class).getCDNprintURL(cdnNr, buCode, wsCode);
	}

}
