/*
 * Declares the printing calls of the REST side, besides the server check and request log it
 * inherits from IRestApiMgr. Most return a URL or a print configuration, built from a note, order
 * or list number plus business unit, workstation and printer codes. The label pair lets a job be
 * fetched by print-queue id and then be reported back as printed or not.
 */
package obvatia.bl.webservices.rest;

import obvatia.dto.DTOCodeDescription;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;

/**
 * Remote interface of the printing REST API (local print server and web client): form-print configurations, report/PDF URLs, label print jobs.
 */
public interface IPrintingApiMgr extends IRestApiMgr {

	/**
	 * Configurations are looked up by local print server code here, or by workstation id in the
	 * next method.
	 */
	DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException;

	DTOListFormPrintConfiguration getListFormPrintConfigurationForWS(long wsID) throws ServerArchipelException;

	String getPdfUrlForNoteNr(long noteNr, String buCode, String wsCode, String printerName, boolean isParked, boolean reprint, boolean isSuppressed) throws ServerArchipelException;

	String setReportURLForCDN(int operation, long languageID, long cdnID) throws ServerArchipelException;

	String getLPSUrl(long workstationID) throws ServerArchipelException;

	String getPdfUrlForWorkOrderNr(long woNr, String buCode, String wsCode) throws ServerArchipelException;

	String getPdfUrlForMatShipmentListNumber(long matShipmentListID, String buCode, String sysUser, String wsCode, String printerName) throws ServerArchipelException;

	/**
	 * Takes the same printQueueID that actionsAfterPrintingLabels later gets back together with
	 * the print outcome.
	 */
	DTOCodeDescription getlabelPrintJob(long printQueueID) throws ServerArchipelException;

	void actionsAfterPrintingLabels(long printQueueID, boolean isPrintedOK) throws ServerArchipelException;

	String getCDNprintURL(long cdnNr, String buCode, String wsCode) throws ServerArchipelException;
}
