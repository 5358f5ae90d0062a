/*
 * Builds report URLs and print data for REST printing calls: delivery notes, client delivery
 * notes, work orders and material shipment lists, plus form print configuration lookups, the Local
 * Print Server address and label print jobs. Most URL methods take one path. They resolve the
 * business unit code to a plant id and the document number to an id, pick a language, and store
 * report parameter rows to get a report run id. They then fill a ReportEngineNew and look up the
 * workstation's report server cluster. Workstation code and cluster are set on the shared
 * PrintingEngineManager singleton before setReportURL is called. Failures are rethrown as
 * ServerArchipelException with a short code.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.LabelPrintersManagerCommon;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.DeliveryMgr;
import obvatia.bl.pwb.PWBMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDFormPrintConfiguration;
import obvatia.dal.applicationaccess.IPDLocalPrintServer;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOCodeDescription;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSDateUtils;

import java.io.File;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each bean lookup instead of sharing one.
 */
@Service
@Scope("prototype")
@SuppressWarnings("all")
public class PrintingApiProcessing implements MethodObject {

	/**
	 * Data access objects used by the methods below; this class never assigns them, it only reads
	 * them.
	 */
	private IPDFormPrintConfiguration pdFormPrintConfiguration;
	private IPDLocalPrintServer pdLocalPrintServer;
	private IPDPackingNote pdPackingNote;
	private IPDPlant pdPlant;
	private IPDWorkstation pdWorkstation;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDPrintQueue pdPrintQueue;
	
	/**
	 * The API call executed to get the print configuration for a Local Print Server
	 * @param localPrintServerCode : mandatory
	 * @return List of form print configurations
	 * @throws ServerArchipelException
	 */
	public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException {
		// Assigned only on the path that passes validation, so it is always set by the time it is
		// attached to the result.
		String plant;
		//check if local print server code is not empty
		if (localPrintServerCode == null || localPrintServerCode.length() == 0) {
			// A null or empty code is reported with NOT_FOUND status rather than a separate
			// validation status.
			throw new RestValidationException(RestApiStatusCode.NOT_FOUND, "Local Print Server code cannot be empty!");
		} else {
			//check if local print server exists in database
			plant = pdLocalPrintServer.getPlantFromLocalPrintServer(localPrintServerCode);
			// A null plant from the look-up is the only signal that the print server code is
			// unknown.
			if (plant == null) {
				throw new RestValidationException(RestApiStatusCode.NOT_FOUND,
					"Local Print Server code " + localPrintServerCode + " does not exist in database!");
			}
			//check if local print server is linked to workstations
			if (!pdLocalPrintServer.isLocalPrintServerLinkedToWorkstations(localPrintServerCode)){
				// A known server with no linked workstations is rejected with NO_CONTENT, so
				// callers get no configuration list for it.
				throw new RestValidationException(RestApiStatusCode.NO_CONTENT, 
					"Local Print Server code " + localPrintServerCode + " does not have any workstations linked to it!");
			}
		}
		DTOListFormPrintConfiguration list = pdFormPrintConfiguration.getListFormPrintConfiguration(localPrintServerCode);
		// The plant found during validation is attached to the returned list so the caller learns
		// which plant the server belongs to.
		list.setPlant(plant);
		return list;
	}
	
	/**
	 * Delegates directly with no validation of wsID, unlike the code-based variant above.
	 */
	public DTOListFormPrintConfiguration getListFormPrintConfigurationForWS(long wsID) throws ServerArchipelException {
		return pdFormPrintConfiguration.getListFormPrintConfigurationForWorkStation(wsID);
	}
	
	public String getPdfUrlForNoteNr(long noteNr, String buCode, String wsCode, String printerName, boolean isParked, 
			boolean reprint, boolean isSuppressed) throws ServerArchipelException {
		// The -1 values are never used: each look-up either assigns an id or throws.
		long plantID = -1, pnID = -1;
		
		try {
			// Any failure of the look-up is mapped to INVALIDBUCODE; the original exception is not
			// kept as a cause.
			plantID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "PLANT_ID", buCode);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIDBUCODE", "Invalid Business Unit code: " + buCode);
		}
		
		try {
			pnID = HelperService.getIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID", noteNr);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIPNNR", "Packing note was not found in database: " + noteNr);
		}
		
		// The initial 1 only applies until the call below returns. If that call throws, the method
		// fails instead of falling back to 1.
		int noOfContainers = 1;
		try {
			DeliveryMgr deliveryMgr = Main.getBean(DeliveryMgr.class);
			noOfContainers = deliveryMgr.getNumberOfContainersPerDeliveryNoteWithDefault1(pnID);
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDGETNRCONTAINERS", "Failed to get the number of containers for Packing Note number: " + noteNr);
		}
		
		//try to get the language from the customer
		Language language = pdPackingNote.getLanguageFromPackingNoteID(pnID);
		// The flag stays true only when the customer language exists and has
		// isTranslateDescription set. Otherwise the plant language is used and the flag becomes
		// false. Example: a customer language without translation gives the plant language with
		// filter false.
		boolean filterOnCustLanguage = true;
		
		if (language == null || !language.isTranslateDescription()) {
			//try to get the language from the plant
			language = pdPlant.getLanguageFromPlantID(plantID);
			filterOnCustLanguage = false;
		}
		if (language == null) {
			throw new ServerArchipelException("NOLANGUAGE", "Failed to get the language !");
		}
		
		//get the parameters for the report
		boolean usePointOfSale = ServerMgr.getInstance().getModulesPerPlant(plantID).stream().anyMatch(p -> ABSModules.POINTOFSALE.name().equals(p.getCode()));
		
		// One row is built per container, numbered from 1. Example: 3 containers give rows k=1, 2
		// and 3, each with the same note number, language code and a "Y" or "N" flag for the point
		// of sale module.
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		ReportParam rp;

		// A count of zero or less leaves the list empty, but createReportParams is still called
		// with it.
		if (noOfContainers >= 1) {
			for (int k = 1; k <= noOfContainers; k++) {
				rp = new ReportParam(noteNr, k, language.getCode());
				rp.setStringValue1(usePointOfSale ? "Y" : "N");
				parameters.add(rp);
			}
		}
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		// The run id groups the rows just stored and is the only link the report gets to them,
		// through PARAM_REPORT_RUN_ID.
		long reportRunID = applicationAccessMgr.createReportParams(parameters);

		// Parked notes use a different report and are the only case that receives
		// PARAM_EXCLUDEBULKPUTUP, taken from isSuppressed.
		ReportEngineNew ren = new ReportEngineNew(isParked ? "ParkedNote.rpt" : "DeliveryNote.rpt");
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?REPRINT}", String.valueOf(reprint));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustLanguage));
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		if (isParked) {
			ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", String.valueOf(isSuppressed));
		}
		// The printer is set only when a name is given; otherwise the engine keeps its own
		// default.
		if (printerName != null) {
			ren.setPrinterName(printerName);
		}

		// A transient workstation that carries only the code and cluster; it is not loaded from
		// the database.
		Workstation workstation = new Workstation();
		workstation.setCode(wsCode);
		
		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(wsCode));
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDCLUSTER", "Failed to get the report server cluster for workstation code: " + wsCode);
		}

		// These calls change state on the shared singleton, so they must come before setReportURL
		// for the URL to use this workstation's cluster.
		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());

		try {
			// The returned value is ignored here and the URL is read back from ren below, unlike
			// setReportURLForCDN, which returns setReportURL's result.
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDREPORTSRV", "Failed to get the url. Reason: " + ex.getMessage());
		}
		return ren.getReportURL();
	}

	/**
	 * Compute the url for a cdn using the current session's workstation
	 * 
	 * @param operation  the operation passed to the printing engine
	 * @param languageID of the current user
	 * @param cdnID      :the id
	 */
	public String setReportURLForCDN(int operation, long languageID, long cdnID) throws ServerArchipelException {
		// The outer catch also catches the inner FAILEDCLUSTER exception, so every failure here
		// leaves as FAILEDREPORTSRV with the inner message appended.
		try {
			// The current session supplies both the workstation code and id; no caller arguments
			// identify the workstation.
			Session session = AppServer.getCurrentSession();
			
			ReportEngineNew ren = createReportEngineForCDN(languageID, cdnID, session.getWorkstationCode(), session.getWorkstationID());
			
			Workstation workstation = new Workstation(session.getWorkstationID());
			// Unlike the other URL methods, this workstation is loaded with its details before the
			// code and cluster are set.
			pdWorkstation.loadInfo(workstation);
			workstation.setCode(session.getWorkstationCode());
			
			try {
				workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(session.getWorkstationCode()));
			} catch (Exception ex) {
				throw new ServerArchipelException("FAILEDCLUSTER", "Failed to get the report server cluster for workstation code: " + session.getWorkstationCode());
			}

			PrintingEngineManager.getInstance().setWorkstationCode(workstation);
			PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());
			
			return PrintingEngineManager.getInstance().setReportURL(operation, ren);
		} catch (Exception e) {
			throw new ServerArchipelException("FAILEDREPORTSRV", "Failed to get the url. Reason: " + e.getMessage());
		}
	}

	/**
	 * Create the report engine and set all parameters except output (path and to printer)
	 * 
	 * @param languageID the current language
	 * @param cdnID      the report id
	 * @param wsCode     the code of the workstation the report is made for
	 * @param wsID       the id of that workstation
	 * @return the new report engine
	 */
	private ReportEngineNew createReportEngineForCDN(long languageID, Long cdnID, String wsCode, long wsID) throws ServerArchipelException {
		// The report engine only gets the run id, language, workstation id and the fixed filter
		// values; output settings are left to the caller.
		long reportRunID = -1;

		PWBMgr pwbMgr = Main.getBean(PWBMgr.class);
		ApplicationAccessMgr appAccMrg = Main.getBean(ApplicationAccessMgr.class);

		ReportEngineNew ren = new ReportEngineNew("ClientDeliveryNote.rpt");
		Language language = pwbMgr.genericLoad(languageID, Language.class);

		//creates the parameters for the report 
		ReportParam rp = null;
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		// With RESIDENTDELNOTE, one row per outscan workstation; without outscan workstations, the
		// given workstation is the only row.
		boolean hasResidentDelNote = AppServer.getInstance().hasModule(ABSModules.RESIDENTDELNOTE);

		// Without the module, a single row is stored with only the CDN id and no workstation
		// string. Example: with the module and outscan workstations A and B, two rows carry A and
		// B.
		if (hasResidentDelNote) {
			ArrayList<String> workstations = pwbMgr.getOutscanWorkstationsCodes(cdnID);

			if (workstations == null || workstations.isEmpty()) {
				rp = new ReportParam(cdnID);
				rp.setStringValue(wsCode);
				parameters.add(rp);
			} else {
				for (int i = 0; i < workstations.size(); i++) {
					rp = new ReportParam(cdnID);
					rp.setStringValue(String.valueOf(workstations.get(i)));
					parameters.add(rp);
				}
			}
		} else {
			rp = new ReportParam(cdnID);
			parameters.add(rp);
		}
		
		// All rows built above share this run id, which becomes the report's PARAM_REPORT_RUN_ID.
		reportRunID = appAccMrg.createReportParams(parameters);
			
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

		// The workstation id is passed separately from the rows, so it is set even when the rows
		// name other outscan workstations.
		ren.setParameter("{?PARAM_WORKSTATION_ID}", String.valueOf(wsID));
		fillDummyParameters(ren);
		
		return ren;
	}

	/**
	 * Add dummy values to parameters
	 * 
	 * @param ren: the report where we add the params
	 */
	private void fillDummyParameters(ReportEngineNew ren) {
		// Every value is fixed. Customer is -1, and departments, clients and batch numbers span 0
		// to 999999. Note numbers span 0 to 999999999999, year and week are 0, and both delivery
		// date bounds take the same ABSDateUtils maximum date.
		ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(-1));
		ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(0));
		ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(999999));
		ren.setParameter("{?PARAM_FROM_CLIENT}", String.valueOf(0));
		ren.setParameter("{?PARAM_TO_CLIENT}", String.valueOf(999999));
		ren.setParameter("{?PARAM_YEAR}", String.valueOf(0));
		ren.setParameter("{?PARAM_WEEK}", String.valueOf(0));
		ren.setParameter("{?PARAM_FROM_BATCHNR}", String.valueOf(0));
		ren.setParameter("{?PARAM_TO_BATCHNR}", String.valueOf(999999));
		ren.setParameter("{?PARAM_FROM_NOTENR}", String.valueOf(0));
		ren.setParameter("{?PARAM_TO_NOTENR}", String.valueOf(999999999999L));
		ren.setParameter("{?PARAM_FROM_DELIVERYDATE}", String.valueOf(ABSDateUtils.getABSMaxDate()));
		ren.setParameter("{?PARAM_TO_DELIVERYDATE}", String.valueOf(ABSDateUtils.getABSMaxDate()));
	}
	
	/**
	 * Get the URL for LocalPrintServer from workstation
	 * @param workstationID: the id of the workstation
	 * @return the LPS url
	 */
	public String getLPSUrl(long workstationID) throws ServerArchipelException {
		Workstation ws = new Workstation(workstationID);
		// The load fills the workstation, including its Local Print Server, from the given id.
		pdWorkstation.load(ws);
		// A workstation without a Local Print Server fails here with a message but no error code,
		// unlike the other methods' exceptions.
		if (ws.getLocalPrintServer() == null) {
			throw new ServerArchipelException("Failed to get the Local Print Server URL for workstation.");
		}
		return "http://" + ws.getLocalPrintServer().getHostname() + ":" + ws.getLocalPrintServer().getWebsrvPort() + "/";
	}
	
	/**
	 * Compute the url for a cdn for the given business unit and workstation
	 * 
	 * @param cdnNr the client delivery note number
	 * @return url for direct print of CDN
	 */
	public String getCDNprintURL(long cdnNr, String buCode, String wsCode) throws ServerArchipelException {
		long plantID = -1, cdnID = -1;
		
		try {
			plantID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "PLANT_ID", buCode);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIDBUCODE", "Invalid Business Unit code: " + buCode);
		}
		
		try {
			cdnID = HelperService.getIDByCode("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTENUMBER", "CLIENTDELIVERYNOTE_ID", cdnNr);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALICDNNR", "ClientDeliveryNote was not found in database: " + cdnNr);
		}
		
		// The report is made for the requested workstation, matched by code as the cluster look-up does.
		Workstation requestedWorkstation = (Workstation) pdWorkstation.getWorkstation(wsCode, true);
		// A code that matches no workstation is rejected before any report rows are created.
		if (requestedWorkstation == null) {
			throw new ServerArchipelException("INVALIDWSCODE", "Invalid Workstation code: " + wsCode);
		}
		
		// Here the language comes only from the plant; there is no customer language step as for
		// packing notes.
		Language language = pdPlant.getLanguageFromPlantID(plantID);
		
		if (language == null) {
			throw new ServerArchipelException("NOLANGUAGE", "Failed to get the language !");
		}
		
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		ReportParam rp = new ReportParam(cdnID);
		parameters.add(rp);

		// The language is passed by id and reloaded inside createReportEngineForCDN. With the
		// resident note module off, the workstation id and code used are those of the requested
		// workstation, not the session's.
		ReportEngineNew ren = createReportEngineForCDN(language.getID(), cdnID, requestedWorkstation.getCode(), requestedWorkstation.getID());
		
		// A second Workstation object is built from wsCode alone, only to carry the cluster to the
		// printing engine.
		Workstation workstation = new Workstation();
		workstation.setCode(wsCode);
		
		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(wsCode));
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDCLUSTER", "Failed to get the report server cluster for workstation code: " + wsCode);
		}

		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());
		
		try {
			// Same call pattern as the packing note method: the result is ignored and the URL is
			// read from ren.
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDREPORTSRV", "Failed to get the url. Reason: " + ex.getMessage());
		}
		return ren.getReportURL();
	}
	
	public String getPdfUrlForWorkOrderNr(long woNr, String buCode, String wsCode) throws ServerArchipelException {
		// The -1 values are only placeholders; each look-up either replaces them or throws.
		long plantID = -1, woId = -1;
		
		try {
			plantID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "PLANT_ID", buCode);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIDBUCODE", "Invalid Business Unit code: " + buCode);
		}
		
		try {
			woId = HelperService.getIDByCode("WORKORDER", "WORKORDERNUMBER", "WORKORDER_ID", woNr);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIWONR", "Workorder was not found in database: " + woNr);
		}
		
		Language language = pdPlant.getLanguageFromPlantID(plantID);
		
		if (language == null) {
			throw new ServerArchipelException("NOLANGUAGE", "Failed to get the language !");
		}
		
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
		// A single row holds the work order id; the run id returned below identifies it to the
		// report.
		ReportParam rp = new ReportParam(woId);
		parameters.add(rp);
		
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		long reportRunID = applicationAccessMgr.createReportParams(parameters);
		
		ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		// Work orders are always printed unsplit by this method.
		ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
		// The plant description from getPlantCodeAndNameByID is passed as text, not as an id.
		ren.setParameter("{?PARAM_PLANT}", pdPlant.getPlantCodeAndNameByID(plantID).getDescription());
		
		Workstation workstation = new Workstation();
		workstation.setCode(wsCode);
		
		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(wsCode));
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDCLUSTER", "Failed to get the report server cluster for workstation code: " + wsCode);
		}

		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());
		
		try {
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDREPORTSRV", "Failed to get the url. Reason: " + ex.getMessage());
		}
		return ren.getReportURL();
	}
	
	public String getPdfUrlForMatShipmentList(long matShipmentListID, String buCode, String sysUser, String wsCode, String printerName) throws ServerArchipelException {
	    long plantID = -1;
		try {
			plantID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "PLANT_ID", buCode);
		} catch (Exception ex) {
			throw new ServerArchipelException("INVALIDBUCODE", "Invalid Business Unit code: " + buCode);
		}
		
		//try to get the language from the sys user
		Language language = pdSysUserProfile.getLanguageFromSystemUser(sysUser);

		// The user's language is used only when it exists and has isTranslateDescription set;
		// otherwise the plant language replaces it.
		if (language == null || !language.isTranslateDescription()) {
			//try to get the language from the plant
			language = pdPlant.getLanguageFromPlantID(plantID);
		}
		if (language == null) {
			throw new ServerArchipelException("NOLANGUAGE", "Failed to get the language !");
		}

		// Always one copy; no argument can change it.
		int noCopies = 1;
		
		ReportEngineNew ren = new ReportEngineNew("MatShipmentList.rpt");
		// The shipment list id goes straight into the report; no report run rows are stored for
		// this document type.
		ren.setParameter("{?PARAM_SHIPMENTLISTMAT_ID}", String.valueOf(matShipmentListID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?PARAM_LANGUAGE_ID}", String.valueOf(language.getID()));
		if (printerName != null) {
			ren.setPrinterName(printerName);
		}
		ren.setNoOfCopies(noCopies);
		
		// Only this method sets logging info on the singleton. It names the user, workstation and
		// business unit and is set before setReportURL.
		PrintingEngineManager.DbLoggingInfo dbLoggingInfo = new PrintingEngineManager.DbLoggingInfo(sysUser, wsCode, buCode);
		PrintingEngineManager.getInstance().setDbLoggingInfo(dbLoggingInfo);
		
		Workstation workstation = new Workstation();
		workstation.setCode(wsCode);
		
		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(wsCode));
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDCLUSTER", "Failed to get the report server cluster for workstation code: " + wsCode);
		}

		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());
		
		try {
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			throw new ServerArchipelException("FAILEDREPORTSRV", "Failed to get the url. Reason: " + ex.getMessage());
		}
		
		return ren.getReportURL();		
	}

	public DTOCodeDescription getlabelPrintJob(long printQueueID) throws ServerArchipelException {
		// The queue entry is filled in three steps: load, details, then info. The label printer
		// and label type used below come from these steps.
		PrintQueue printQueue = new PrintQueue(printQueueID);
		
		pdPrintQueue.load(printQueue);
		pdPrintQueue.loadDetails(printQueue);
		pdPrintQueue.loadInfo(printQueue);
		
		String stringToPrint =  Main.getBean(ApplicationAccessService.class).getLineToPrintLabel(printQueue).toString();
		// The print directory always gets a platform separator appended. Example: "/labels"
		// becomes "/labels/" on Unix.
		String labelPrinterPath = printQueue.getLabelPrinter().getPrintDirectory() + File.separator;
		String filename = LabelPrintersManagerCommon.getLabelsFileNameLPS(1, printQueue.getLabelType(), printQueue.getStationNumber());
		
		// The id is fixed at -1. The label text, directory and file name fill the other three
		// fields for the Local Print Server to write.
		return new DTOCodeDescription(-1L, stringToPrint, labelPrinterPath, filename);
	}
}
