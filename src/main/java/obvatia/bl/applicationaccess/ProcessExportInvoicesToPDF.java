/*
 * Exports a plant's invoices as PDF files into the directory named by the plant setting
 * PDFEXPORTPATH, as a scheduled process. initialize must run first: it stores the plant process,
 * loads the resource bundle and loads the plant. run opens the process log, checks the directory,
 * sets up and tests the report sender, then passes the sender, the plant ID and itself to the
 * export data access object. exportInvoice renders one invoice through createPDFFile and, on
 * success, stamps its EXPORTITELLA column with today's date. It writes to the log field that run
 * opens, so it depends on run having set that field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessExportInvoicesToPDF implements MethodObject {

	private final static String SPACE = " ";
	/**
	 * Static, so all instances share it, and every call to initialize reloads it.
	 */
	protected static ABSResourceBundle res;
	private PlantProcess plantProcess;
	private int settingLogDestination;
	private String settingExpDir;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDGenericInvoiceHeaderForExport pdInvoiceHeaderForExport;
	private IPDPlant pdPlant;
	private Plant plant;
	private IPDReportParam pdReportParam;
	/**
	 * Set once when the instance is built, so every invoice this instance exports gets the same
	 * export date.
	 */
	private Date today = new Date(System.currentTimeMillis());
	private ScheduledProcessLogFile log = null;

	@Override
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {

		this.plantProcess = plantProcess;
		res = ABSResourceBundle.getBundle(ProcessExportInvoicesToPDF.class.getSimpleName() + "_Res");

		plant = plantProcess.getPlant();
		pdPlant.load(plant);
		
	}

	public void readSystemSettings() throws Exception {
		settingExpDir = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
	}

	private void checkValueOfSystemSettings() throws Exception {

		// A missing or whitespace-only setting is logged at level 3 and aborts the run with an
		// empty-message exception; run's catch then adds the stop message.
		if (settingExpDir == null || "".equals(settingExpDir.trim())) {
			log.addMessageLinePlusNewLine(res.getString("msgNoDirectory"), 3);
			throw new Exception("");
		}

		File directory = new File(settingExpDir + File.separator);
		if (!directory.exists()) {
			log.addMessageLinePlusNewLine(res.getString("msgDoesNotExist"), 3);
			throw new Exception("");
		}

	}

	@AbsTransactional(doCommit=true)
	public void run() throws Exception {

		long absLogProcessJobID = -1L;
		// Read before the try, so a failure here leaves run without logging the stop message.
		settingLogDestination=ScheduledProcessLogFile.getSettingLogDestination(plant);
		try{

			AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
			if (absLogProcessJob != null)
				absLogProcessJobID = absLogProcessJob.getID();

			log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), 
					ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID,settingLogDestination);


			readSystemSettings();
			checkValueOfSystemSettings();

			SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
			
			sendReports.initialize(settingExpDir,1);
			if (!sendReports.testConnection())
			{
				log.addMessageLinePlusNewLine(res.getString("msgErrorConnectingReportServer"), 3);
				throw new Exception("");
			}
			
			
			// The returned count is the number of invoices found for export; zero is reported and
			// treated as a failed run.
			long count = pdInvoiceHeaderForExport.getInvoicesForExportToPDF(sendReports,  plantProcess.getPlant().getID(), this);
			if (count == 0) {
				log.addMessageLinePlusNewLine(res.getString("msgNoInvoices"), 3);
				throw new Exception("");
			}

		} catch (Exception ex) {
			// Each failure inside the try is logged as a stop at level 3 and then rethrown to the
			// caller.
			log.addMessageLinePlusNewLine(res.getString("msgStopped"), 3);
			throw ex;
		} finally {
			// A failure while ending the log is only logged, so it cannot replace the exception
			// already being thrown.
			try {
				if (log != null) {
					log.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,"");
			}
		}
		// Reached only when run completes without an exception.
		log = null;

	}

	public void exportInvoice(SendReportsFromServer sendReports, InvoiceHeader ih) {

		String errStr = null;
		try {
			// Assigned before anything can fail, so the catch below always has the failure text to
			// log.
			errStr = res.getString("msgPDFNotExp");
			
			if (createPDFFile(sendReports,ih) == null)
				throw new Exception("");

			// Only runs after createPDFFile returns a file name; that method catches its own
			// export errors and returns null, which is treated as a failed export above.
			pdInvoiceHeader.updateColumn("INVOICEHEADER", "EXPORTITELLA", ih.getID(), today);
			log.addMessageLinePlusNewLine(res.getString("InvoiceNumber" ) + 
					SPACE + ih.getInvoiceNumber() + 
					SPACE + res.getString("msgPDFCreated"
							));

		} catch (Exception ex) {
			try {
				log.addMessageLinePlusNewLine(res.getString("InvoiceNumber") + 
						SPACE + ih.getInvoiceNumber() + 
						SPACE + errStr, 3);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e,"");
			}



		}
	}

	/**
	 * Builds one ReportParam from the invoice ID and 0, stores it, and returns the ID that
	 * createReportParams gives back, or -1 if storing fails.
	 */
	private long createReportParamForInvoice(InvoiceHeader ih) {
		ArrayList<ReportParam> params;
		ReportParam rp;


		try{
			params = new ArrayList<ReportParam>();
			rp = new ReportParam(ih.getID(),0);
			params.add(rp);

			return pdReportParam.createReportParams(params);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}

		return -1;
	}



	private String createPDFFile(SendReportsFromServer sendReports, InvoiceHeader ih) throws ServerArchipelException {

		Customer cust = ih.getCustomer();
		long reportRunID = -1;	
		String languageCode = "";

		// The customer's language wins; without a customer, the loaded plant's language is used,
		// or, when no plant is set, the language of the invoice business unit's plant.
		if (plant != null)
			languageCode = cust == null ? plant.getLanguage().getCode() : cust.getLanguage().getCode();
		else
			languageCode = cust == null ? ih.getInvoiceBusinessUnit().getPlant().getLanguage().getCode() : cust.getLanguage().getCode();
		
		
		// Only types 1, 3 and 4 get their own layout; any other value, such as 2, falls to the EU
		// direct layout in the default branch.
		int type = SendReportsFromServer.getInvoiceType(ih.getID(), ih.getParentInvoiceHeaderID(), ih.getInvoiceFrequency().getInvoiceFrequencyNumber(), false);
		String fileName = null;

		try {

			switch (type) {
			// consolidated invoice
			case 1:
				reportRunID = createReportParamForInvoice(ih);
				fileName = sendReports.exportConsolidatedInvoice(ih, reportRunID, languageCode);
				break;

			// direct invoice, US layout
			case 3:
				reportRunID = createReportParamForInvoice(ih);
				fileName = sendReports.exportDirectInvoiceUS(ih, reportRunID, languageCode, true);
				break;

			// periodical invoice
			case 4:
				reportRunID = createReportParamForInvoice(ih);
				fileName = sendReports.exportPeriodicalInvoice(ih, reportRunID, languageCode, false);
				break;
						
			default:	
				reportRunID = createReportParamForInvoice(ih);
				fileName = sendReports.exportDirectInvoiceEU(ih, reportRunID, languageCode,true);
				break;
			}

		} catch (Exception ex) {
			// The error is handled here and null is returned, so exportInvoice logs a failed
			// export for this invoice and continues.
			ExceptionHandlerServer.handle(ex);
			fileName = null;
		}
		return fileName;
	}



}
