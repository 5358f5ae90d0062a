/*
 * Exports invoices as XML files for the Hungarian tax service, either on demand with progress
 * feedback or from a scheduled plant process. Both entry points get normal and credit invoice
 * requests from the HungarianTaxExport bean, check the plant's export settings, and cut each list
 * into chunks of at most 100. Each chunk is written to a temp file in the configured export
 * directory, renamed to a .xml file, and recorded in the header and line tax-export tables. The
 * plant's request sequence number is then raised by one. Settings are first loaded in initialize
 * and reloaded before each chunk, and totals are reported to the progress listener or the process
 * log.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeaderTaxExport;
import obvatia.dal.billing.IPDInvoiceLineTaxExport;
import obvatia.dal.plant.PDPlant;
import obvatia.dal.plant.PDPlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.ws.taxhu.clientrestws.ITaxHuAdapter;
import obvatia.ws.taxhu.clientrestws.InvoiceTypeRequestAdapter;
import obvatia.ws.taxhu.clientrestws.ManageInvoiceRequestAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class HungarianTaxExportXML implements MethodObject {

	private BillingService billingService;
	private PDPlant pdPlant;

	private Plant plant;
	private Session session;
	private ABSResourceBundle res;
	/**
	 * Loaded in initialize and reloaded by processInvoices before each chunk, so the sequence
	 * number used in file names and header rows is the one stored after the previous chunk's
	 * increment.
	 */
	private PlantTaxExportSettings plantTaxExportSettings;

	private IPDInvoiceLineTaxExport pdInvoiceLineTaxExport;
	private IPDInvoiceHeaderTaxExport pdInvoiceHeaderTaxExport;

	private PDPlantTaxExportSettings pdPlantTaxExportSettings;
	/**
	 * Upper bound of invoices per XML file; for example, 250 invoices become chunks of 100, 100
	 * and 50, each with its own file and request sequence number.
	 */
	private static final int MAX_NR_OF_INVOICES = 100;

	public HungarianTaxExportXML() {

		// The session current at construction is kept; initialize reads its language and
		// endProcess receives it.
		session = AppServer.getCurrentSession();

	}

	/**
	 * Loads the resource bundle in the session language, the current business unit's plant and
	 * that plant's tax export settings. A load failure is only handed to ExceptionHandler, so
	 * plantTaxExportSettings can stay null, which checkTaxExportSettingsOnPlant then rejects.
	 */
	@PostConstruct
	public void initialize() {
		res = ABSResourceBundle.getBundle("HungarianTaxExportXML_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();

		try {
			pdPlant.load(plant);
			plantTaxExportSettings = billingService.genericLoad(plant.getID(), PlantTaxExportSettings.class);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Exports the given invoice IDs while reporting progress through the callback; the bar is only
	 * sized when an ID list is given. Exceptions are shown on the listener and passed to
	 * ExceptionHandlerServer instead of being rethrown, and endProcess runs in the finally block
	 * whenever the listener was created.
	 */
	public void manuallyExportInvoices(CallbackObject callbackObject, List<Long> invoiceIDsList) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		try {
			proxyPL = new ProxyCallbackProgressListener(callbackObject);

			if (invoiceIDsList != null) {
				proxyPL.startProcess();
				proxyPL.setNoOfUnitsBar(invoiceIDsList.size());
			}

			// A null plant process is passed together with the ID list; the scheduler path passes
			// the plant process and a null list instead.
			List<DTOManageInvoiceRequest> normalInvoiceList = Main.getBean(HungarianTaxExport.class).processNormalInvoicesForExport(null, invoiceIDsList);
			List<DTOManageInvoiceRequest> creditInvoiceList = Main.getBean(HungarianTaxExport.class).processCreditInvoiceList(null, invoiceIDsList);

			Collection<List<DTOManageInvoiceRequest>> allNormalInvoices = getInvoicesSplitted(normalInvoiceList, MAX_NR_OF_INVOICES);
			Collection<List<DTOManageInvoiceRequest>> allCreditInvoices = getInvoicesSplitted(creditInvoiceList, MAX_NR_OF_INVOICES);

			// Runs before any file is written, so invalid settings stop the export with nothing on
			// disk.
			checkTaxExportSettingsOnPlant();
			proxyPL.setMessage(res.getString("msgExportingInvoices"));
			proxyPL.incrementBar();

			// Normal invoices are written first, then credit invoices; each chunk uses one request
			// sequence number.
			for (List<DTOManageInvoiceRequest> invoiceList : allNormalInvoices) {
				processInvoices(invoiceList);
			}

			for (List<DTOManageInvoiceRequest> invoiceList : allCreditInvoices) {
				processInvoices(invoiceList);
			}

			List<DTOManageInvoiceRequest> allExportedInvoices = new ArrayList<DTOManageInvoiceRequest>();
			allExportedInvoices.addAll(normalInvoiceList);
			allExportedInvoices.addAll(creditInvoiceList);

			// activeDebugLevel
			int debugLevel = 0;

			// The local 0 is the fallback when the setting can't be read; level 6 only changes
			// which message key labels the count.
			if (getDebugLevel(debugLevel) == 6) {
				proxyPL.setMessage(res.getString("msgExportedInvoices") + " : " + allExportedInvoices.size());
				proxyPL.setMessage(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(allExportedInvoices));
				proxyPL.incrementBar();
			} else {
				proxyPL.setMessage(res.getString("msgNrOfTotalInvoicesExported") + " : " + allExportedInvoices.size());
				proxyPL.setMessage(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(allExportedInvoices));
				proxyPL.incrementBar();
			}
		}

		catch (Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(res.getString("msgError") + " " + e.getMessage());
			}
			ExceptionHandlerServer.handle(e, res.getString("msgError"));
		}

		finally {
			if (proxyPL != null)
				proxyPL.endProcess(session);
		}
	}

	/**
	 * Handles one chunk: reloads settings to get the current sequence number, writes the XML file,
	 * records header and line export rows, then stores the sequence number plus one against the
	 * settings ID. The increment runs last, so if an earlier step throws, the number is not
	 * advanced.
	 */
	private void processInvoices(List<DTOManageInvoiceRequest> allInvoices) throws ServerArchipelException, IOException {
		plantTaxExportSettings = billingService.genericLoad(plant.getID(), PlantTaxExportSettings.class);
		writeToFile(allInvoices);
		processInvoiceHeaderTaxExport(allInvoices);
		processInvoiceLineTaxExport(allInvoices);
		pdPlantTaxExportSettings.updateReqSeqNo(plantTaxExportSettings.getRequestSequenceNR() + 1, plantTaxExportSettings.getID());
	}

	/**
	 * Writes the XML of each invoice in turn to a temp file, then renames it to the final .xml
	 * name. The first invoice that fails to convert or write causes the streams to be closed, the
	 * temp file deleted and a ServerArchipelException with the cause's message to be thrown, so no
	 * .xml is produced for that chunk.
	 */
	private void writeToFile(List<DTOManageInvoiceRequest> invoices) throws IOException, ServerArchipelException {

		// createTempFile already creates the file, so exists() is true and the stream below opens
		// in append mode.
		File tempFile = File.createTempFile(getFileName(plant, plantTaxExportSettings), ".tmp", new File(getStoreLocation()));

		// allow appending to the tempFile
		FileOutputStream fos = new FileOutputStream(tempFile, tempFile.exists());
		OutputStreamWriter osw = new OutputStreamWriter(fos);

		try {
			for (DTOManageInvoiceRequest ih : invoices) {
				try {
					osw.write(getInvoiceXML(ih));
					osw.flush();
				} catch (Exception e) {
					deleteTempFile(tempFile, fos, osw);
					throw new ServerArchipelException(res.getString("msgFileNotCreated") + e.getMessage());
				}
			}
		} finally {
			osw.close();
			fos.close();
		}
		if (tempFile.exists()) {
			createXMLFile(tempFile);
		}

	}

	/**
	 * Closes the writer before the underlying stream, then deletes the file; Files.delete throws
	 * if the file no longer exists.
	 */
	private void deleteTempFile(File tempFile, FileOutputStream fos, OutputStreamWriter osw) throws IOException {
		if (osw != null) {
			osw.close();
		}
		if (fos != null) {
			fos.close();
		}

		Files.delete(Paths.get(tempFile.getPath()));

	}

	/**
	 * Wraps the invoice, current settings and plant in an adapter, converts it to the request type
	 * and serializes that to an XML string.
	 */
	private String getInvoiceXML(DTOManageInvoiceRequest invoice) throws Exception {

		ITaxHuAdapter invoiceType = new InvoiceTypeRequestAdapter<DTOManageInvoiceRequest>(invoice, plantTaxExportSettings, plant);
		return ManageInvoiceRequestAdapter.getXML(invoiceType.convert());
	}

	/**
	 * Reads the EXPDIRXMLORDERFORM plant setting. A failure to read it becomes
	 * msgSettingDoesNotExist, "-" counts as not filled, and a path that is missing or not a
	 * directory is rejected. A null value skips these checks and is returned as is.
	 */
	private String getStoreLocation() throws ServerArchipelException {
		String storeLocation = null;
		try {
			storeLocation = AppServer.getInstance()
					.getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRXMLORDERFORM");
		} catch (Exception ex) {
			throw new ServerArchipelException(res.getString("msgSettingDoesNotExist"));
		}
		if (storeLocation != null) {
			if ("-".equals(storeLocation)) {
				throw new ServerArchipelException(res.getString("msgSettingValueNotFilled"));
			}
			File file = new File(storeLocation);
			if (!file.exists() || !file.isDirectory()) {
				throw new ServerArchipelException(res.getString("msgDirectoryDoesNotExist"));
			}
		}
		return storeLocation;
	}

	// <plant code>_<8-digit request sequence number>_<yyyyMMddHHmmss in UTC>
	private String getFileName(Plant p, PlantTaxExportSettings plantTaxExportSettings) {
		// Builds the pattern %08d, so sequence number 42 becomes 00000042 and the name reads like
		// PLANT_00000042_ followed by the timestamp.
		String format = String.format("%%0%dd", 8);
		String date = getUTCDateAndTime();

		return p.getCode() + "_" + String.format(format, plantTaxExportSettings.getRequestSequenceNR()) + "_" + date;
	}

	/**
	 * Reads the current time in UTC and joins year, month, day, hour, minute and second, each part
	 * after the year passed through fill2chars. One is added to Calendar's zero-based month, so
	 * index 0 becomes 1.
	 */
	private static String getUTCDateAndTime() {
		Calendar cal = ABSCalendar.getInstance();

		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		return cal.get(Calendar.YEAR) + ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
				+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
				+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
				+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
				+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));

	}

	/**
	 * Builds the final name again with a fresh timestamp, so the .xml name carries the time of the
	 * rename; renameTo returning false is turned into an IOException.
	 */
	private void createXMLFile(File temp) throws ServerArchipelException, IOException {

		File invoiceXML = new File(getStoreLocation() + File.separatorChar + getFileName(plant, plantTaxExportSettings) + ".xml");
		if (temp.renameTo(invoiceXML) == false) {
			throw new IOException(res.getString("msgRenameFailed"));
		}
	}

	/**
	 * Writes one tax-export row per invoice line, keyed by the line ID and carrying the line
	 * number and header ID. A row that already exists is stored over, and a new one is created
	 * otherwise.
	 */
	private void processInvoiceLineTaxExport(List<DTOManageInvoiceRequest> invoiceList) throws ServerArchipelException {

		for (DTOManageInvoiceRequest ih : invoiceList) {
			List<DTOInvoiceLineRequest> allInvoiceLines = ih.getInvoiceLines();
			for (DTOInvoiceLineRequest il : allInvoiceLines) {
				InvoiceLineTaxExport invoiceLineTaxExport = new InvoiceLineTaxExport(il.getInvoiceLineID());
				invoiceLineTaxExport.setLineNumber(il.getLineNumber());
				invoiceLineTaxExport.setInvoiceHeaderID(ih.getInvoiceHeaderID());

				if (pdInvoiceLineTaxExport.existsInvoiceLineTaxExport(il.getInvoiceLineID())) {
					pdInvoiceLineTaxExport.store(invoiceLineTaxExport);
				} else {
					pdInvoiceLineTaxExport.create(invoiceLineTaxExport);
				}
			}
		}

	}

	/**
	 * Writes one header row per invoice with status "0", the current sequence number as the
	 * request number and a freshly built file name as the transaction ID. As with the lines,
	 * existing rows are stored and missing ones created.
	 */
	private void processInvoiceHeaderTaxExport(List<DTOManageInvoiceRequest> invoiceList) throws ServerArchipelException {

		for (DTOManageInvoiceRequest invoice : invoiceList) {
			InvoiceHeaderTaxExport invoiceHeaderTaxExport = new InvoiceHeaderTaxExport(invoice.getInvoiceHeaderID());
			invoiceHeaderTaxExport.setStatus(String.valueOf(0));
			invoiceHeaderTaxExport.setRequestNumber(String.valueOf(plantTaxExportSettings.getRequestSequenceNR()));
			invoiceHeaderTaxExport.setTransactionID(getFileName(plant, plantTaxExportSettings));

			if (pdInvoiceHeaderTaxExport.existsRecord(invoiceHeaderTaxExport.getID())) {
				pdInvoiceHeaderTaxExport.store(invoiceHeaderTaxExport);
			} else {
				pdInvoiceHeaderTaxExport.create(invoiceHeaderTaxExport);
			}
		}
	}

	/**
	 * Scheduler entry point: opens a process log, checks settings before fetching invoices,
	 * exports in the same chunked way and writes a summary. A ServerArchipelException is logged
	 * and passed to ExceptionHandlerServer; any other exception is only logged at priority 3. The
	 * log is ended in the finally block whenever it was created.
	 */
	public void exportInvoicesByScheduler(PlantProcess plantProcess) throws ServerArchipelException {
		ScheduledProcessLogFile logProcessing = null;

		try {
			logProcessing = Main.getBean(HungarianTaxExport.class).createScheduledProcessLogFile(plantProcess);
			checkTaxExportSettingsOnPlant();

			List<DTOManageInvoiceRequest> normalInvoiceList = Main.getBean(HungarianTaxExport.class).processNormalInvoicesForExport(plantProcess, null);

			List<DTOManageInvoiceRequest> creditInvoiceList = Main.getBean(HungarianTaxExport.class).processCreditInvoiceList(plantProcess, null);

			Collection<List<DTOManageInvoiceRequest>> allNormalInvoices = getInvoicesSplitted(normalInvoiceList, MAX_NR_OF_INVOICES);
			Collection<List<DTOManageInvoiceRequest>> allCreditInvoices = getInvoicesSplitted(creditInvoiceList, MAX_NR_OF_INVOICES);

			for (List<DTOManageInvoiceRequest> invoiceList : allNormalInvoices) {
				processInvoices(invoiceList);
			}

			for (List<DTOManageInvoiceRequest> invoiceList : allCreditInvoices) {
				processInvoices(invoiceList);
			}

			List<DTOManageInvoiceRequest> allExportedInvoices = new ArrayList<DTOManageInvoiceRequest>();
			allExportedInvoices.addAll(normalInvoiceList);
			allExportedInvoices.addAll(creditInvoiceList);

			logMessagesToProcessLogFile(logProcessing, allExportedInvoices);

		} catch (ServerArchipelException e1) {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(e1.getMessage());
			}
			ExceptionHandlerServer.handle(e1, res.getString("msgError"));
		} catch (Exception e) {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
			}

		} finally {
			if (logProcessing != null)
				logProcessing.end();
		}

	}

	/**
	 * Rejects missing settings, a sequence number of zero or below, and a null tax number or
	 * signature key.
	 */
	private void checkTaxExportSettingsOnPlant() throws ServerArchipelException {
		if (plantTaxExportSettings == null || plantTaxExportSettings.getRequestSequenceNR() <= 0 || plantTaxExportSettings.getTaxNumber() == null
				|| plantTaxExportSettings.getSignatureKey() == null) {
			throw new ServerArchipelException(res.getString("msgNoTaxExportSettings"));
		}
	}

	/**
	 * Logs the invoice count, or at debug level 6 the space-separated invoice numbers, plus the
	 * summed pay amount; a null or empty list logs the no-invoices message instead.
	 */
	private void logMessagesToProcessLogFile(ScheduledProcessLogFile logProcessing, List<DTOManageInvoiceRequest> allExportedInvoices)
			throws ServerArchipelException {
		// activeDebugLevel
		int debugLevel = 0;

		debugLevel = getDebugLevel(debugLevel);

		if (allExportedInvoices != null && !allExportedInvoices.isEmpty()) {

			if (debugLevel == 6) {
				logProcessing.addMessageLinePlusNewLine(res.getString("msgExportedInvoices") + " : " + buildInvoiceNumberString(allExportedInvoices));

				logProcessing
						.addMessageLinePlusNewLine(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(allExportedInvoices));
			} else {
				logProcessing.addMessageLinePlusNewLine(res.getString("msgNrOfTotalInvoicesExported") + " : " + allExportedInvoices.size());

				logProcessing
						.addMessageLinePlusNewLine(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(allExportedInvoices));
			}
		} else {
			logProcessing.addMessageLinePlusNewLine(res.getString("msgNoInvoicesToBeExported"));
		}
	}

	/**
	 * Returns the plant's DEBUG_LEVEL setting, or the given default when reading it fails, in
	 * which case the failure is only logged.
	 */
	private int getDebugLevel(int debugLevel) {
		try {
			debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly(res.getString("msgDebugLevelNotLoaded"));
		}
		return debugLevel;
	}

	/**
	 * Each number is followed by a space, so invoices A1 and A2 give "A1 A2 " with a trailing
	 * space.
	 */
	public String buildInvoiceNumberString(List<DTOManageInvoiceRequest> invoiceList) {
		StringBuilder sb = new StringBuilder("");
		invoiceList.forEach(inv -> sb.append(inv.getInvoiceNumber() + " "));
		return sb.toString();
	}

	/**
	 * Keys each item by running index divided by size: with size 100, items 0 to 99 get key 0 and
	 * items 100 to 199 get key 1. The size must be positive, and the shared counter relies on the
	 * stream being sequential.
	 */
	public Collection<List<DTOManageInvoiceRequest>> getInvoicesSplitted(List<DTOManageInvoiceRequest> list, int size) {
		AtomicInteger counter = new AtomicInteger();
		return list.stream().collect(Collectors.groupingBy(i -> counter.getAndIncrement() / size)).values();
	}

	/**
	 * Sums getPayThisAmount as doubles; an empty list gives 0.0.
	 */
	public double getTotalAmountExported(List<DTOManageInvoiceRequest> invoiceList) {
		return invoiceList.stream().mapToDouble(DTOManageInvoiceRequest::getPayThisAmount).sum();
	}

}
