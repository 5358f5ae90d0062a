/*
 * Serves a print-report web-service request: it checks the header and request fields, points the
 * shared PrintingEngineManager at the report server configured in ServerMgr, and loads the
 * parameter rows stored under the request's report run id. For each row it resolves a plant and
 * hands one note or job to a per-report helper, which builds report parameters, prints, exports or
 * does both. Three helpers store their own parameter rows under a fresh run id via
 * createReportParams, while the error-list helper passes its values straight to the report.
 * Failures become an ERROR outcome with a rollback, and the outcome is always logged in the
 * finally block. The first plant is cached per instance, and the class is prototype-scoped, so
 * Spring builds a new instance for each lookup.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.printreportrequest.PrintReportRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * @category PrintReport Webservice
 */
@Service
@Scope("prototype")
public class InterfaceBOSPrintReport extends InterfaceBOSGenericWebSrv {

	/**
	 * Operation codes sent in the request: print only, PDF only, print plus PDF, and CSV export.
	 * The range check in processReportRequest relies on them being exactly 1 to 4.
	 */
	private static final int OPERATION_PRINT_REPORT = 1;
	private static final int OPERATION_CREATE_PDF_FILE = 2;
	private static final int OPERATION_PRINT_AND_CREATE_PDF_FILE = 3;
	private static final int OPERATION_EXPORT_TO_CSV = 4;
	
	/**
	 * Filled lazily by getFirstPlant and reused for every later row handled by this instance.
	 */
	private Plant firstPlant;
	/**
	 * Reads the rows behind an incoming run id and stores new rows under a fresh run id for the
	 * reports built here.
	 */
	private IPDReportParam pdReportParam;
	/**
	 * Used only to count containers when a plant prints one delivery note per container.
	 */
	private IPDPackingNoteContainer pdPackingNoteContainer;

	/**
	 * @param printReportRequest
	 *            request naming the report, the operation and its parameters
	 * @param header
	 *            technical header
	 * @return the response text
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public String processReportRequest(PrintReportRequest printReportRequest, ABSServiceHeader header) throws ServerArchipelException {
		// returnCode starts as OK and is switched to ERROR by either catch block; the finally
		// block reports whatever values these hold at the end.
		String returnCode = "", codeError = "", codeAdittion = "", response = "";
		try {
			returnCode = "OK";
			// Runs before any request field is read, so a failing module check ends the call
			// before validation.
			initializeWebServiceForUsage(hasWS_REPORT, ABSModules.WS_REPORT);
			// Requests whose header does not pass this check are rejected with ABS006.
			if (!isRetrieveMode(header, -1)) {
				throw new ABSWebServiceException("ABS006");
			}
			// The run id and operation are unboxed without a null check, so a missing value ends
			// up in the generic catch as an ERROR.
			long inputReportRunId = printReportRequest.getReportRunID().longValue();
			String reportName = printReportRequest.getReportName();
			if (reportName == null) {
				throw new ABSWebServiceException("ABS005", null, "<ReportName>");
			}
			long operation = printReportRequest.getOperation().longValue();
			if (operation < 1 || operation > 4) {
				throw new ABSWebServiceException("ABS005", null, "<Operation>");
			}
			String languageCode = printReportRequest.getLanguageCode();
			String printerName = null;
			if (printReportRequest.isSetPrinterName()) {
				printerName = printReportRequest.getPrinterName();
			}
			// A printer is required only for operations 1 and 3; a name that is blank after
			// trimming counts as missing.
			if ((printerName == null || "".equalsIgnoreCase(printerName.trim())) && (operation == OPERATION_PRINT_REPORT || operation == OPERATION_PRINT_AND_CREATE_PDF_FILE)) {
				throw new ABSWebServiceException("ABS005", null, "<PrinterName>");
			}
			String pdfExportPath = null; 
			if (printReportRequest.isSetPDFExportPath()) {
				pdfExportPath = printReportRequest.getPDFExportPath();
			}
			// The export path is required for every exporting operation, CSV included, even though
			// the field is named for PDF.
			if ((pdfExportPath == null || "".equalsIgnoreCase(pdfExportPath.trim())) && (operation == OPERATION_CREATE_PDF_FILE || operation == OPERATION_PRINT_AND_CREATE_PDF_FILE || operation == OPERATION_EXPORT_TO_CSV)) {
				throw new ABSWebServiceException("ABS005", null, "<PDFExportPath>");
			}
			// Copies host and ports into the PrintingEngineManager singleton before any helper
			// prints or connects for export.
			String reportServerHost = ServerMgr.getInstance().getReportServerHost();
			int reportServerRMIPort = ServerMgr.getInstance().getReportServerRMIPort();
			int reportServerHttpPort = ServerMgr.getInstance().getReportServerHttpPort();
			PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
			PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
			PrintingEngineManager.getInstance().setReportServerPort(reportServerHttpPort);
			
			// Example: operation 3 gives doPrint true, doExport true and exportType PDF; operation
			// 4 gives doPrint false, doExport true and exportType CSV.
			boolean doPrint = operation == OPERATION_PRINT_REPORT || operation == OPERATION_PRINT_AND_CREATE_PDF_FILE;
			boolean doExport = operation == OPERATION_CREATE_PDF_FILE || operation == OPERATION_PRINT_AND_CREATE_PDF_FILE || operation == OPERATION_EXPORT_TO_CSV;
			String exportType = null;
			if (doExport) {
				exportType = "PDF";
				if (operation == OPERATION_EXPORT_TO_CSV) {
					exportType = "CSV";
				}
			}
			// Only these four report names are accepted; any other name fails with ABS005 naming
			// the ReportName field.
			switch (reportName) {
				case "DeliveryNote.rpt":
				case "CorrectionTicket.rpt":
				case "ImportDelNoteErrorList.rpt":
				case "OrderForm.rpt": {
					// Each stored row drives one report. If the list is null or empty, nothing is
					// printed and the call still ends OK.
					ArrayList<ReportParam> inputParams = pdReportParam.loadReportParamsForPrintReportWebService(inputReportRunId);
					ReportParam r = null;
					if (inputParams != null) {
						Iterator iter = inputParams.iterator();
						while (iter.hasNext()) {
							r = (ReportParam)iter.next();
							String businessUnitCode = r.getStringValue1();
							// The row's first string value holds a business unit code that picks
							// the plant whose settings and address are used.
							Plant plant = getPlantForSystemSettings(businessUnitCode);
							
							switch (reportName) {
								case "DeliveryNote.rpt": {
									long packingNoteID = r.getNumberValue();
									// Delivery note and correction ticket fill a new PackingNote
									// through loadInfo, whereas the order form case gets its note
									// from loadInfoForOrderForm.
									PackingNote pn = new PackingNote(packingNoteID);
									pdPackingNote.loadInfo(pn);
									processDeliveryNoteForOneNote(doPrint, doExport, exportType, plant, printerName, pdfExportPath, pn, languageCode);
									break;
								}
								case "CorrectionTicket.rpt": {
									long packingNoteID = r.getNumberValue();
									PackingNote pn = new PackingNote(packingNoteID);
									pdPackingNote.loadInfo(pn);
									processCorrectionTicketForOneNote(doPrint, doExport, exportType, printerName, pdfExportPath, pn, languageCode);
									break;
								}
								case "ImportDelNoteErrorList.rpt": {
									// For the error list, the row's number is a process job id and
									// its string value is a reference used in the file name.
									long absLogProcessJobId = r.getNumberValue();
									String reference = r.getStringValue();
									processImportDelNoteErrorList(doPrint, doExport, exportType, printerName, pdfExportPath, absLogProcessJobId, reference, languageCode);
									break;
								}
								case "OrderForm.rpt": {
									long packingNoteID = r.getNumberValue();
									PackingNote pn = pdPackingNote.loadInfoForOrderForm(packingNoteID);
									processOrderFormForOneNote(doPrint, doExport, exportType, plant, printerName, pdfExportPath, pn, languageCode);
									break;
								}
								default: {
									throw new ABSWebServiceException("ABS005", null, "<ReportName>");
								}
							}
						}
					}
					break;
				}
				default: {
					throw new ABSWebServiceException("ABS005", null, "<ReportName>");
				}
			}
			
			
		} catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();
		} catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing " + ex.getMessage();
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		} finally {
			// Log and response writing happen on every path; a failure here is only logged, so it
			// does not replace the outcome already reached.
			try {
				setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return response;
	}
	
	/**
	 * Passes the job id, reference and language straight to the report without storing rows.
	 * Export file name example: reference IMP42 gives IMP42_EF.
	 */
	private void processImportDelNoteErrorList(
			boolean doPrint, boolean doExport, String exportType, String printerName, 
			String pdfExportPath, long absLogProcessJobId, String reference, String languageCode) throws Exception {
			String fileName = null; 
			if (doExport) {
				fileName = reference + "_EF"; //default filename 
			}
			ReportEngineNew ren = new ReportEngineNew("ImportDelNoteErrorList.rpt");
			ren.setParameter("{?PARAM_ABSLOGPROCESSJOB_ID}", String.valueOf(absLogProcessJobId));
			ren.setParameter("{?PARAM_REFERENCE}", String.valueOf(reference));
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
			// A non-blank printer name is set even when only exporting.
			if (printerName != null && !"".equalsIgnoreCase(printerName.trim())) {
				ren.setPrinterName(printerName);
			}
			if (doPrint) {
				ren.setPrinterName(printerName);
				PrintingEngineManager.getInstance().print(ren);
			}
			// Export sequence shared by all helpers: set file name, path and invoice info, connect
			// to the report server, then export in the chosen type.
			if (doExport) {
				ren.setFileNameForExport(fileName);
				ren.setPdfExportPath(pdfExportPath);
				ren.setInvoiceInfo(new ReportInvoiceInfo(1, 4, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
				PrintingEngineManager.getInstance().connectReportServer();
				PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, exportType, null, 2);
			}	
	}
	
	
	/**
	 * Stores one row holding the note number under a new run id, so the report reads its input
	 * through that id.
	 */
	private void processCorrectionTicketForOneNote(boolean doPrint, boolean doExport, String exportType, 
			String printerName, String pdfExportPath, PackingNote packingNote,String languageCode) throws Exception {
			boolean reprint = false; //print for first: always
			boolean filterOnCustomerLanguage = false; //no parameter in webservice-message;
			String fileName = null; 
			if (doExport) {
				fileName = getExportFileName(packingNote);
			}
			ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
			ReportParam rp = new ReportParam(packingNote.getNoteNumber());
			parameters.add(rp);
			// Returns the id under which the rows were saved; the report receives it as
			// PARAM_REPORT_RUN_ID.
			long reportRunID = pdReportParam.createReportParams(parameters);
			
			ReportEngineNew ren = new ReportEngineNew("CorrectionTicket.rpt");
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			ren.setParameter("{?REPRINT}", String.valueOf(false));
			ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
			
			if (printerName != null && !"".equalsIgnoreCase(printerName.trim())) {
				ren.setPrinterName(printerName);
			}
			if (doPrint) {
				PrintingEngineManager.getInstance().print(ren);		
				
			}
			if (doExport) {
				ren.setFileNameForExport(fileName);
				ren.setInvoiceInfo(new ReportInvoiceInfo(1, 4, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
				ren.setPdfExportPath(pdfExportPath);
				PrintingEngineManager.getInstance().connectReportServer();
				PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, exportType, null, 2);
			}	
	}
	
	/**
	 * Builds one row from the note's customer, delivery date, route stop, route, delivery point
	 * and process business unit, then limits the report to this note's department and distribution
	 * point.
	 */
	private void processOrderFormForOneNote(boolean doPrint, boolean doExport, String exportType, 
			Plant plant, String printerName, String pdfExportPath, PackingNote packingNote,String languageCode) throws Exception {

		ReportEngineNew ren = new ReportEngineNew("OrderForm.rpt");
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		ReportParam rp = new ReportParam(packingNote.getCustomer().getID());
		rp.setDateValue1(packingNote.getDeliveryDate());
		// Example: a note without a stop or route stop gets 0 for route and delivery point and
		// leaves the first number at whatever the constructor set. With a route stop, a missing
		// delivery point still gives 0.
		if (packingNote.getStop() != null && packingNote.getStop().getRouteStop() != null) {
			rp.setNumber1Value(packingNote.getStop().getRouteStop().getID());
			rp.setNumber2Value(packingNote.getStop().getRouteStop().getRoute().getID());
			rp.setNumber4Value(packingNote.getDeliveryPoint() != null ? packingNote.getDeliveryPoint().getID() : 0);
		} else {
			rp.setNumber2Value(0);
			rp.setNumber4Value(0);
		}
		// The route text joins route number and description with a space, for example "12 North";
		// without a route it stays null.
		if (packingNote.getRoute() != null) {
			rp.setStringValue2(packingNote.getRoute().getRouteNumber() + " " + packingNote.getRoute().getDescription());
		} else {
			rp.setStringValue2(null);
		}
		rp.setNumber5Value(packingNote.getProcessBU().getID());
		parameters.add(rp);
		long reportRunID = pdReportParam.createReportParams(parameters);
		
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		// Min and max get the same department and distribution point, so the report covers only
		// this note's values.
		ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(packingNote.getDepartment().getNumber()));
		ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(packingNote.getDepartment().getNumber()));
		ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(packingNote.getDistributionPoint().getDistributionPointNumber()));
		ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(packingNote.getDistributionPoint().getDistributionPointNumber()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(String.valueOf(packingNote.getDistributionPoint().getID())));
		ren.setParameter("{?PARAM_PLANT}", plant.getName());
		ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());
		// Null zip code, street, phone and fax become empty strings; city and state are passed as
		// they are.
		ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode() != null ? plant.getAddress().getZipCode() : "");
		ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());
		ren.setParameter("{?PARAM_PLANT_ADDRESS}", plant.getAddress() != null && plant.getAddress().getStreet() != null ? plant.getAddress().getStreet() : "");
		ren.setParameter("{?PARAM_PLANT_PHONE}", plant.getPhoneNo() != null ? plant.getPhoneNo() : "");
		ren.setParameter("{?PARAM_PLANT_FAX}", plant.getFaxNo() != null ? plant.getFaxNo() : "");
		// set "mentionDepartment" always to false: there will be only one note at a time, and the department-value is set with "min" and "max"
		ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
		String fileName = null; 
		if (doExport) {
			// Example: reference R7 and note 1001 give R7_DN_1001_OF; without a usable reference,
			// DN_1001_OF.
			fileName = getExportFileName(packingNote) + "_OF";
		}
		
		if (printerName != null && !"".equalsIgnoreCase(printerName.trim())) {
			ren.setPrinterName(printerName);
		}
		if (doPrint) {
			PrintingEngineManager.getInstance().print(ren);		
			
		}
		if (doExport) {
			ren.setFileNameForExport(fileName);
			ren.setPdfExportPath(pdfExportPath);
			ren.setInvoiceInfo(new ReportInvoiceInfo(1, 4, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, exportType, null, 2);
		}	
}
	
	/**
	 * Writes one row per container and a single run id for the whole delivery note. Example: with
	 * per-container printing on and 3 containers, rows carry k = 1, 2 and 3.
	 */
	private void processDeliveryNoteForOneNote(boolean doPrint, boolean doExport, String exportType, Plant plant,
			String printerName, String pdfExportPath, PackingNote packingNote, String languageCode) throws Exception {
		boolean mentionReprint = false;
		boolean filterOnCustomerLanguage = false;
		int sortOrder = 0;
		
		// Both the per-container setting and the point-of-sale module are looked up for the plant
		// resolved from the row's business unit.
		boolean printOneContainerPerDelNote = AppServer.getInstance().getBooleanSettingValue(plant,"PRINTDELNOTEPERCONTAINER");
		boolean hasPointOfSaleModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.POINTOFSALE);

		String fileName = null;
		if (doExport) {
			fileName = getExportFileName(packingNote);
		}
		
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		// Stays 1 unless the plant's setting asks for one note per container.
		int noOfContainers = 1;
		if (printOneContainerPerDelNote) {
			noOfContainers = pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(
					packingNote.getID());
		} 
		// A count below 1 leaves the list empty, and createReportParams is then called with no
		// rows.
		if (noOfContainers >= 1) {
			for (int k = 1; k <= noOfContainers; k++) {
				ReportParam rp = new ReportParam(packingNote.getNoteNumber(), k, languageCode);
				// The first string value flags each row with Y or N, depending on whether the
				// plant has the point-of-sale module.
				if (hasPointOfSaleModule) {
					rp.setStringValue1("Y");
				} else {
					rp.setStringValue1("N");
				}
				rp.setNumber1Value(0);
				parameters.add(rp);
			}
		}

		long reportRunID = pdReportParam.createReportParams(parameters);
		ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		ren.setParameter("{?REPRINT}", String.valueOf(false));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));

		if (printerName != null && !"".equalsIgnoreCase(printerName.trim())) {
			ren.setPrinterName(printerName);
		}
		if (doPrint) {
			PrintingEngineManager.getInstance().print(ren);		
		}
		if (doExport) {
			ren.setFileNameForExport(fileName);
			ren.setPdfExportPath(pdfExportPath);
			// The second argument differs from the value used by the other reports in this class.
			ren.setInvoiceInfo(new ReportInvoiceInfo(1, 7, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, exportType, null, 2);
		}

	}
	
	
	/**
	 * Example: reference R7 and note 1001 give R7_DN_1001. A null or blank reference, or a name
	 * that fails validation, gives DN_1001.
	 */
	private String getExportFileName(PackingNote packingNote) {
		String refNr = packingNote.getReferenceNumber();
		String refFileName = null;
		if (refNr != null && !"".equalsIgnoreCase(refNr.trim())) {
			//format: ReferenceNummer_DN_DeliveryNoteNumber
			refFileName = refNr + "_DN_" + packingNote.getNoteNumber();
		}
		String fileName = null;
		// Falls back to the plain note-number name when the reference-based name is not a valid
		// file name.
		if (refFileName != null && fileNameIsOk(refFileName)) {
			fileName = refFileName;
		} else {
			fileName = "DN_" + packingNote.getNoteNumber();
		}
		return fileName;
	}
	
	private boolean fileNameIsOk(String name) {
		return isValidFileName(name);
	}

	 /**
	  * The pattern is compiled on every call. COMMENTS mode ignores the pattern's whitespace and #
	  * text, and matches() requires the whole string to fit. Examples: R7_DN_1001 passes; CON and
	  * con.txt fail on the reserved names; a name ending in a dot or space fails; an empty string
	  * fails because the last class needs one character.
	  */
	 private boolean isValidFileName(String text) {
		 Pattern pattern = Pattern.compile(
				    "# Match a valid Windows filename (unspecified file system).          \n" +
				    "^                                # Anchor to start of string.        \n" +
				    "(?!                              # Assert filename is not: CON, PRN, \n" +
				    "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
				    "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
				    "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
				    "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
				    "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
				    "  $                              # and end of string                 \n" +
				    ")                                # End negative lookahead assertion. \n" +
				    "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
				    "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
				    "$                                # Anchor to end of string.            ",
				    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);
				Matcher matcher = pattern.matcher(text);
				boolean isMatch = matcher.matches();
		        return isMatch;
	 }

	/**
	 * Loads the first plant once, then returns the cached value on later calls of this instance.
	 */
	private Plant getFirstPlant() throws ServerArchipelException {
		if (firstPlant == null) {
			firstPlant = pdPlant.getFirstPlant(true);
		}
		return firstPlant;
	}
	
	/**
	 * A null or blank code, or a code with no matching plant, falls back to the first plant.
	 */
	private Plant getPlantForSystemSettings(String businessUnitCode) throws ServerArchipelException {
		if (businessUnitCode != null && !"".equalsIgnoreCase(businessUnitCode.trim()) ) {
			Plant p = pdPlant.getPlantForBusinessUnitCode(businessUnitCode, true);
			if (p == null) {
				p = getFirstPlant();
			}
			return p;
		} 
		return getFirstPlant();
	}
	
	
	
}
