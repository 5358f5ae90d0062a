/*
 * Web-service handler that can close a client delivery note and then prints it on the report
 * server. It accepts only update mode and rejects every other mode with ABS006. When the request
 * carries a closing date, the note is closed with the current user's employee and the note's batch
 * before the report is printed. The printer comes from the workstation's form print
 * configurations, and the report receives a stored report-run ID, the session language and the
 * workstation ID. Any error rolls back the transaction and is logged through the header, and the
 * method always returns an empty string.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteProcessing;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest.PrintClientDeliveryNoteRequest;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSPrintClientDeliveryNote extends InterfaceBOSGenericWebSrv {

	private IPDClientDeliveryNote pdClientDeliveryNote;

	@AbsTransactional(doCommit = true)
	public String processPrintClientDeliveryNote(PrintClientDeliveryNoteRequest printClientDeliveryNoteRequest, ABSServiceHeader header)
			throws ServerArchipelException {
		String returnCode = "";
		String codeError = "";
		String codeAdittion = "";
		String response = "";
		
		try {
			returnCode = "OK";

			if (isUpdateMode(header, -1)) {
				
				long cdnID = printClientDeliveryNoteRequest.getClientDeliveryNoteID().longValue();
				long wsID= printClientDeliveryNoteRequest.getWorkstationID().longValue();

				Date closingDate = null;

				// Without a closing date the note is only printed, not closed.
				if (printClientDeliveryNoteRequest.isSetClosingDate()) {
					int year = printClientDeliveryNoteRequest.getClosingDate().getYear().intValue();
					int month = printClientDeliveryNoteRequest.getClosingDate().getMonth().intValue();
					int day = printClientDeliveryNoteRequest.getClosingDate().getDay().intValue();
					// Missing time parts default to 0, so a date carrying only year, month and day
					// becomes midnight of that day.
					int minutes = printClientDeliveryNoteRequest.getClosingDate().getMinutes() != null
							? printClientDeliveryNoteRequest.getClosingDate().getMinutes().intValue()
							: 0;
					int hour = printClientDeliveryNoteRequest.getClosingDate().getHours() != null
							? printClientDeliveryNoteRequest.getClosingDate().getHours().intValue()
							: 0;
					int seconds = printClientDeliveryNoteRequest.getClosingDate().getSeconds() != null
							? printClientDeliveryNoteRequest.getClosingDate().getSeconds().intValue()
							: 0;
					int miliseconds = printClientDeliveryNoteRequest.getClosingDate().getMilliseconds() != null
							? printClientDeliveryNoteRequest.getClosingDate().getMilliseconds().intValue()
							: 0;

					// The parts are validated before being combined, so a malformed date ends in
					// the request's error handling before any change is made.
					validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);

					closingDate = ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, miliseconds);
				}

				ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);

				pdClientDeliveryNote.load(cdn);

				if (cdn != null && closingDate != null) {

					// Closing happens before printing in the same transaction, so a later print
					// failure also reaches Transaction.rollback in the catch blocks.
					Main.getBean(ClientDeliveryNoteProcessing.class).closeClientDeliveryNote(cdn,
							session.getSysUserProfile().getEmployee(), cdn.getBatch(),
							closingDate, null, false, false);
				}

				// print report

				ArrayList parameters = new ArrayList<>();
				String reportName = "ClientDeliveryNote.rpt";
				ReportEngineNew ren = new ReportEngineNew(reportName);
				Workstation workstation = new Workstation(wsID);
				this.pdWorkstation.load(workstation);
				String printerName = null;
				if (workstation.getFormPrintConfigurations() != null
						&& workstation.getFormPrintConfigurations().size() > 0) {

					Iterator it = workstation.getFormPrintConfigurations().iterator();
					FormPrintConfiguration fpc = null;
					String str = null;
					// Every configuration is visited and the last one whose report file name is
					// ClientDeliveryNote, compared case-insensitively, sets the printer; with no
					// such entry the printer name stays null.
					while (it.hasNext()) {
						fpc = (FormPrintConfiguration) it.next();
						str = null;
						// A shared printer's description takes precedence over a local printer's
						// name.
						if (fpc.getPrinter() != null)
							str = fpc.getPrinter().getDescription();
						else if (fpc.getLocalPrinter() != null)
							str = fpc.getLocalPrinter().getPrinterName();
						if ("ClientDeliveryNote"
								.equalsIgnoreCase(fpc.getPredefinedReportSettings().getRptFileName())) {
							printerName = str;
						}
					}

				}

				String reportServerHost = ServerMgr.getInstance().getReportServerHost();
				int reportServerRMIPort = ServerMgr.getInstance().getReportServerRMIPort();
				int reportServerHttpPort = ServerMgr.getInstance().getReportServerHttpPort();

				// The report server host and ports are copied into the PrintingEngineManager
				// singleton before each print, so the current ServerMgr settings are used.
				PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
				PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
				PrintingEngineManager.getInstance().setReportServerPort(reportServerHttpPort);

				// The note ID is saved as a report parameter row, and the generated run ID is what
				// the report receives to find it.
				parameters.add(new ReportParam(cdnID));

				long reportRunID;
				reportRunID = pdReportParam.createReportParams(parameters);

				ServerMgr.getInstance().getTimeoutForReporting();

				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}",
						String.valueOf(session.getCurrentLanguage().getCode()));
				ren.setParameter("{?PARAM_WORKSTATION_ID}", String.valueOf(workstation.getID()));
				ren.setPrinterName(printerName);

				PrintingEngineManager.getInstance().print(ren);

			} else {
				throw new ABSWebServiceException("ABS006");
			}

		} // end try
		catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();
		} // end catch
		catch (Exception ex) {
			codeError = "Error";
			// Unlike business errors, the error text for unexpected exceptions includes the
			// exception message.
			codeAdittion = " Error in processing " + ex.getMessage();
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		} // end catch
		finally {

			try {
				// The response body is logged as null because this service produces no XML; only
				// the codes and return status are recorded.
				setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

		} // end finally
		return response;

	}
}
