/*
 * Writes packing notes to CSV files in a directory set per plant. Each note gets one file, and
 * each row joins the note's header fields with the fields of one of its lines. initialize reads
 * the plant settings for directory, filename pattern, separator and charset, and it must run
 * before startExport. startExport checks the directory and passes the ID list, together with this
 * exporter, to the packing-note data-access object; notes are written one at a time through the
 * public exportPackingNote. Progress and errors go to a ProxyCallbackProgressListener and, when
 * requested, to an in-memory text log read through getStrExportResult.
 */
package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring container a fresh instance. This matters
 * because the IDs, separator, formatters and result log are per-run fields.
 */
@Service
@Scope("prototype")
@SuppressWarnings("rawtypes")
public class ExportDeliveryNoteToCSV implements MethodObject {

	/**
	 * IDs of the packing notes to export. startExport hands the whole list to the data-access
	 * object.
	 */
	private List<Long> packingNoteIDs;
	/**
	 * Log of every message and error. It is created only when initialize receives
	 * useStrExportResult true, and otherwise stays null.
	 */
	private StringBuffer strExportResult;
	private boolean useStrExportResult;

	private IPDPackingNote pdPackingNote;
	private String exportDirectory;
	/**
	 * Value of setting EXPFILENAMEDELNOTEINFO; exportPackingNote handles the values 0 and 1.
	 */
	private int exportFilenamePattern;
	private Charset exportCharset;

	/**
	 * An instance field rather than a constant because initialize may switch it to a semicolon for
	 * this run. Every field writer and getEmptyFields read it.
	 */
	public String SEPARATOR = ",";
	public static final String SPACE = " ";
	/**
	 * Written for a null or absent value: a pair of quotes, giving an empty quoted field.
	 */
	public static final String EMPTY = "\"\"";
	public static final String EXTENSION = ".CSV";
	public static final String FIELDWRAPERCHARACTER = "\"";
	public static final String CRLF = "\r\n";

	/**
	 * Formats SQL dates in field values as eight digits: year, then month, then day.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Built in initialize from the default locale with at least two fraction digits. It is used
	 * only for the two note totals.
	 */
	private NumberFormat numFormat2Decimals;

	private Session session;
	private ProxyCallbackProgressListener proxyPL;
	/**
	 * True only when the CallbackObject overload of initialize was used. In that case this class
	 * itself starts, advances and ends the listener's progress bar.
	 */
	private boolean standAloneProcess;
	private ABSResourceBundle res;

	/**
	 * Captures the calling thread's session at construction, so the bean must be created where
	 * AppServer has a current session. initialize later reads its business unit, and the export
	 * reads its language.
	 */
	public ExportDeliveryNoteToCSV() {
		session = AppServer.getCurrentSession();
	}

	/**
	 * Wraps the callback in a new progress listener and marks the run as stand-alone. The flag is
	 * set only after the delegated initialize has returned.
	 */
	public void initialize(List<Long> packingNoteIDs, CallbackObject co) throws ServerArchipelException {
		initialize(packingNoteIDs, new ProxyCallbackProgressListener(co));
		standAloneProcess = true;
	}

	/**
	 * For callers that already own the progress listener and drive its bar; no result log is kept.
	 */
	public void initialize(List<Long> packingNoteIDs, ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {
		initialize(packingNoteIDs, proxyPL, false);
	}

	/**
	 * Must run before startExport, because every setting the export needs is read here.
	 */
	public void initialize(List<Long> packingNoteIDs, ProxyCallbackProgressListener proxyPL, boolean useStrExportResult)
			throws ServerArchipelException {
		this.packingNoteIDs = packingNoteIDs;
		this.proxyPL = proxyPL;
		this.useStrExportResult = useStrExportResult;
		if (useStrExportResult)
			strExportResult = new StringBuffer();
		int chset = 0;
		// If reading plant settings fails, including when there is no current business unit, the
		// charset setting falls back to 0. Values read before the failure are kept, and later ones
		// keep their defaults.
		try {
			Plant pl = session.getCurrentBusinessUnit().getPlant();
			exportDirectory = AppServer.getInstance().getStringSettingValue(pl, "EXPDIRDELNOTEINFO");
			exportFilenamePattern = AppServer.getInstance().getIntSettingValue(pl, "EXPFILENAMEDELNOTEINFO");
			// setting value 2 selects the semicolon separator
			if (AppServer.getInstance().getIntSettingValue(pl, "CSVGRIDEXPORTSEPARATOR") == 2)
				SEPARATOR = ";";
			chset = AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSET");
		} catch (Exception ex) {
			chset = 0;
		}

		// ABSStringUtils maps the numeric setting to a charset name, which is then resolved
		// through Charset.forName.
		exportCharset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(chset));

		res = ABSResourceBundle.getBundle("DeliveryNote_Res");

		// For example, 12.5 becomes "12.50" in an English locale. A grouped value such as
		// "1,234.50" later has its comma turned into a space by getTextToPrint.
		numFormat2Decimals = NumberFormat.getInstance();
		numFormat2Decimals.setMinimumFractionDigits(2);
	}

	public void startExport() throws ServerArchipelException {
		// A missing directory is reported once and ends stand-alone progress before returning, so
		// no note is exported.
		File dir = new File(exportDirectory);
		if (!dir.exists()) {
			setErrorMessage(res.getString("InvalidEXPDIRDELNOTEINFOvalue1") + SPACE + exportDirectory + SPACE
					+ res.getString("InvalidEXPDIRDELNOTEINFOvalue2"));
			if (standAloneProcess)
				proxyPL.endProcess(session);
			return;
		}
		// The bar is sized to one unit per requested note. exportPackingNote advances it once for
		// each note it writes or skips.
		if (standAloneProcess) {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(packingNoteIDs.size());
		}

		// With an empty list the data-access call is skipped, but stand-alone progress is still
		// ended below.
		if (null != packingNoteIDs && !packingNoteIDs.isEmpty()) {
			pdPackingNote.loadAndExportPackingNotesToCSV(packingNoteIDs, this);
		}

		if (standAloneProcess)
			proxyPL.endProcess(session);
	}

	/**
	 * Builds the filename first, then writes one CSV row per packing note line, but only for
	 * customers flagged for delivery-note export.
	 */
	public void exportPackingNote(PackingNote pn) throws ServerArchipelException {
		if (pn == null)
			return;

		String filename = null;
		DateFormat formatter = null;
		MasterAccount mc = pn.getDeliveryPoint().getCustomer().getMasterAccount();
		int maRelation = pn.getDeliveryPoint().getCustomer().getMasterAccountRelation();
		// pattern 1: timestamp, note, BU, master account (relation 3 only), customer; pattern 0: note, BU, timestamp
		if (exportFilenamePattern == 1) {
			// Pattern 1 example: note 1234, processing BU code A1, no master account and customer
			// 5678 give "<yyMMdd_HHmmssSSS>_1234_A1_000000000000_5678.CSV". The master account
			// number replaces the zeros only when the relation is 3.
			formatter = new SimpleDateFormat("yyMMdd_HHmmssSSS");
			filename = formatter.format(new Date()) + "_";

			filename = filename.concat(pn.getNoteNumber() + "_" + pn.getProcessBU().getCode() + "_");
			filename = filename.concat(null == mc || maRelation != 3
					? "000000000000" : String.valueOf(mc.getNumber()));
			filename = filename.concat("_" + pn.getDeliveryPoint().getCustomer().getNumber());
		} else if (exportFilenamePattern == 0) {
			// Pattern 0 example: note 1234 with processing BU A1 gives
			// "1234_A1_<yyMMdd_HHmmss>.CSV".
			filename = pn.getNoteNumber() + "_" + pn.getProcessBU().getCode() + "_";
			formatter = new SimpleDateFormat("yyMMdd_HHmmss");
			filename = filename.concat(formatter.format(new Date()));
		}

		filename = filename.concat(EXTENSION);

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// Notes of customers without the flag get no file. They are reported as skipped but
			// still advance the bar by one.
			if (pn.getDeliveryPoint().getCustomer().isExportDelNoteInfo()) {
				File file = new File(exportDirectory, filename);

				// The second argument appends when a file of that name already exists, so a
				// repeated name adds rows instead of replacing the file.
				fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
				osw = new OutputStreamWriter(fos, exportCharset);

				// Passing false keeps this progress message out of the result log.
				setMessage(res.getString("ExportingDelNoteNo") + SPACE + pn.getNoteNumber() + ".", false);

				// The note's fields are built once and prefixed to every line row. The header ends
				// with a separator, so the line fields follow it directly.
				StringBuffer sbuffHeader = new StringBuffer();
				sbuffHeader.append(getTextToPrint(pn.getNoteNumber()));

				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getSequenceNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getReferenceNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getCorrectedNoteNumber()));
				sbuffHeader.append(SEPARATOR);
				// The consignment number is written only when it is positive. Otherwise an empty
				// quoted field takes its place, so the column count stays the same.
				if (pn.getConsignmentNoteNr() > 0) {
					sbuffHeader.append(getTextToPrint(pn.getConsignmentNoteNr()));
					sbuffHeader.append(SEPARATOR);
				} else {
					// getEmptyFields appends its own separators, so else branches need no separate
					// append.
					sbuffHeader.append(getEmptyFields(1));
				}
				sbuffHeader.append(getTextToPrint(pn.getBulkPackingNoteNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDeliveryPoint().getCustomer().getNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDepartment().getNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDistributionPoint().getDistributionPointNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDeliveryPoint().getCode())); // deliverypoint.code
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDistributionPoint().getCostCenter().getCode())); // costcenter.code
				sbuffHeader.append(SEPARATOR);
				if (pn.getFreeOfChargeReason() != null) {
					sbuffHeader.append(getTextToPrint(pn.getFreeOfChargeReason().getCode()));
					sbuffHeader.append(SEPARATOR);
				} else {
					sbuffHeader.append(getEmptyFields(1));
				}
				sbuffHeader.append(getTextToPrint(pn.getProductionDate()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDeliveryDate()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getOriginalDate()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getYear()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getWeek()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getDayNumber()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getReturnDateLoan()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getPlantDepartment().getDescription()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getTransportArticle().getDescription(session.getCurrentLanguage()))); // packagingdescription
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getProcessBU().getCode()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getInvoiceBU().getCode()));
				sbuffHeader.append(SEPARATOR);
				if (pn.getRoute() != null) {
					sbuffHeader.append(getTextToPrint(pn.getRoute().getRouteNumber()));
					sbuffHeader.append(SEPARATOR);
					sbuffHeader.append(getTextToPrint(pn.getRoute().getDescription()));
					sbuffHeader.append(SEPARATOR);
				} else {
					sbuffHeader.append(getEmptyFields(2));
				}
				// A stop number of zero is written; only negative values become an empty field.
				if (pn.getStopNumber() >= 0) {
					sbuffHeader.append(getTextToPrint(pn.getStopNumber()));
					sbuffHeader.append(SEPARATOR);
				} else {
					sbuffHeader.append(getEmptyFields(1));
				}
				sbuffHeader.append(getTextToPrint(pn.getOccupancy()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.isStraightEvenReturn() ? "Y" : "N"));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.isShowOnInvoiceAppendix() ? "Y" : "N"));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.isPickListPrinted() ? "Y" : "N"));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getInvoiceStatus()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.getNumberOfColli()));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(pn.isPricesCalculated() ? "Y" : "N"));
				sbuffHeader.append(SEPARATOR);
				// Both totals pass through the two-decimal format before being quoted.
				sbuffHeader.append(getTextToPrint(numFormat2Decimals.format(pn.getTotalAmountExcludingVat())));
				sbuffHeader.append(SEPARATOR);
				sbuffHeader.append(getTextToPrint(numFormat2Decimals.format(pn.getTotalAmount())));
				sbuffHeader.append(SEPARATOR);

				// A note with no lines produces no rows, so a newly created file stays empty.
				Iterator it = pn.getAllPackingNoteLines().iterator();
				StringBuffer sbuff = new StringBuffer();
				while (it.hasNext()) {
					PackingNoteLine pnl = (PackingNoteLine) it.next();
					// The buffer is reused across lines. Clearing it here ensures only the current
					// line's fields follow the header.
					sbuff.delete(0, sbuff.length());

					sbuff.append(getTextToPrint(pnl.getProduct().getCode()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getProduct().getDescription(session.getCurrentLanguage())));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getCustomCode()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getCustomDesc()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getSizeDefinition().getDescription(session.getCurrentLanguage())));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getFinishingMethod().getDescription(session.getCurrentLanguage())));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getPackingSequence()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getLocation()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getOrigin()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getPutUpType()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getStandardAmount()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getVariationAmount()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getToBeDeliveredAmount()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getDeliveredAmount()));
					sbuff.append(SEPARATOR);
					// Delivered quantity minus delivered COG quantity; for example, 10 and 3 give
					// "7". The next column carries the COG part itself.
					sbuff.append(getTextToPrint(pnl.getDeliveredAmount() - pnl.getDeliveredCogQty()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getDeliveredCogQty()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getReplacementQty()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getAutoReplacementQty()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getUpdateRentQty()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoChargeFirstIssue()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoChargeFirstIssueCog()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoChargeActiveSeason()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getBundleQty())); // BundleQuantity
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getScannedBundles()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoDeliveryAmount()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoChargePrevRejected()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getNoChargePrevShortage()));
					sbuff.append(SEPARATOR);
					if (pnl.getAdjustmentReason() != null) {
						sbuff.append(getTextToPrint(pnl.getAdjustmentReason().getCode()));
						sbuff.append(SEPARATOR);
						sbuff.append(getTextToPrint(pnl.getAdjustmentReason().getDescription(session.getCurrentLanguage())));
						sbuff.append(SEPARATOR);
					} else {
						sbuff.append(getEmptyFields(2));
					}
					if (pnl.getFreeOfChargeReason() != null) {
						sbuff.append(getTextToPrint(pnl.getFreeOfChargeReason().getCode()));
						sbuff.append(SEPARATOR);
						sbuff.append(getTextToPrint(
								pnl.getFreeOfChargeReason().getDescription(session.getCurrentLanguage())));
						sbuff.append(SEPARATOR);
					} else {
						sbuff.append(getEmptyFields(2));
					}
					sbuff.append(getTextToPrint(pnl.getTaxGroupCode()));
					sbuff.append(SEPARATOR);
					sbuff.append(getTextToPrint(pnl.getTaxPercentage()));
					sbuff.append(SEPARATOR);
					if (pnl.getPrice() != null) {
						sbuff.append(getTextToPrint(pnl.getPrice()));
						sbuff.append(SEPARATOR);
					} else {
						sbuff.append(getEmptyFields(1));
					}
					sbuff.append(getTextToPrint(pnl.getDiscount()));
					sbuff.append(SEPARATOR);
					if (pnl.getPriceCOG() != null) {
						sbuff.append(getTextToPrint(pnl.getPriceCOG()));
						sbuff.append(SEPARATOR);
					} else {
						sbuff.append(getEmptyFields(1));
					}
					sbuff.append(getTextToPrint(pnl.getAmount()));
					sbuff.append(SEPARATOR);
					// The invoice number is the last column and has no trailing separator; CRLF
					// then ends the row.
					if (pnl.getInvoiceHeader() != null) {
						sbuff.append(getTextToPrint(pnl.getInvoiceHeader().getInvoiceNumber()));
					} else {
						sbuff.append(EMPTY);
					}
					sbuff.append(CRLF);
					// A failed write is reported with the note, product, size, finishing method
					// and cost centre. The loop then continues with the next line.
					try {
						osw.write((sbuffHeader.toString()).concat(sbuff.toString()));
					} catch (IOException iox) {
						String msg = res.getString("ErrorExportingLine1") + SPACE + pn.getNoteNumber() + SPACE + res
								.getString("ErrorExportingLine2") + pnl.getProduct().getCode() + ", " + pnl.getProduct()
										.getDescription(session.getCurrentLanguage()).getDescription()
								+ res.getString("ErrorExportingLine3") + pnl.getSizeDefinition()
										.getDescription(session.getCurrentLanguage()).getDescription()
								+ SPACE + res.getString("ErrorExportingLine4") + pnl.getFinishingMethod()
										.getDescription(session.getCurrentLanguage()).getDescription()
								+ res.getString("ErrorExportingLine5")
								+ pn.getDistributionPoint().getCostCenter().getCode() + "!"; // costcenter.code
						setErrorMessage(msg);
					}
				}
				// Completion messages and the bar step are reached only if every step up to here
				// succeeded.
				osw.flush();
				osw.close();

				setMessage(res.getString("FinishedDelNote") + " " + pn.getNoteNumber() + ".");
				setMessage(res.getString("CreatedFile1") + " " + filename + " " + res.getString("CreatedFile2") + " "
						+ exportDirectory);

				if (standAloneProcess)
					proxyPL.incrementBar();
			} else {
				setMessage(res.getString("SkippedDelNoteNo1") + " " + pn.getNoteNumber() + res.getString("SkippedDelNoteNo2"));
				if (standAloneProcess)
					proxyPL.incrementBar();
			}
		} catch (FileNotFoundException fnfe) {
			// Raised when the file cannot be opened in the directory. This catch has to come
			// before the IOException one, because FileNotFoundException is a subclass of it.
			setErrorMessage(res.getString("ErrorCreatingFile1") + " " + filename + " "
					+ res.getString("ErrorCreatingFile2") + " " + exportDirectory);
			if (standAloneProcess)
				proxyPL.endProcess(session);
			// After the error is reported and stand-alone progress is ended, the exception is
			// passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(fnfe);
		} catch (IOException iox) {
			setErrorMessage(res.getString("ErrorCreatingFile1") + " " + filename + " "
					+ res.getString("ErrorCreatingFile2") + " " + exportDirectory);
			if (standAloneProcess)
				proxyPL.endProcess(session);
			ExceptionHandlerServer.handle(iox);
		} finally {
			// Runs on every path out of the try. A failure while closing is only logged.
			try {
				if (fos != null)
					fos.close();
				if (osw != null)
					osw.close();
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	/**
	 * In these overloads, a null object becomes an empty quoted field, and any other value is
	 * wrapped in quote characters.
	 */
	private String getTextToPrint(DescriptionObject dObj) {
		if (null == dObj)
			return EMPTY;
		return getTextToPrint(dObj.getDescription());
	}

	private String getTextToPrint(java.sql.Date date) {
		if (null == date)
			return EMPTY;
		return getTextToPrint(sdf.format(date));
	}

	/**
	 * Commas are replaced by spaces before quoting, so "Red, large" becomes "Red  large" inside
	 * quotes, with two spaces.
	 */
	private String getTextToPrint(String text) {
		return (text == null ? EMPTY
				: FIELDWRAPERCHARACTER + text.replace(',', ' ') + FIELDWRAPERCHARACTER);
	}

	/**
	 * Written as plain decimal digits inside quotes; for example, 42 becomes "42".
	 */
	private String getTextToPrint(long number) {
		return (FIELDWRAPERCHARACTER + number + FIELDWRAPERCHARACTER);
	}

	/**
	 * Uses Java's double-to-string form, so 3.0 becomes "3.0", and magnitudes of ten million or
	 * more switch to exponent notation, such as 1.0E7.
	 */
	private String getTextToPrint(double number) {
		return (FIELDWRAPERCHARACTER + number + FIELDWRAPERCHARACTER);
	}

	/**
	 * Unboxes the value. The price columns check for null before calling this overload.
	 */
	private String getTextToPrint(Double number) {
		return (FIELDWRAPERCHARACTER + number.doubleValue() + FIELDWRAPERCHARACTER);
	}

	/**
	 * For example, 2 with a comma separator gives "","", with each empty field followed by a
	 * comma. The constructor argument only sets the buffer's initial capacity.
	 */
	private String getEmptyFields(int noOfFields) {
		StringBuffer sbuf = new StringBuffer(noOfFields);
		for (int i = 0; i < noOfFields; i++) {
			sbuf.append(EMPTY).append(SEPARATOR);
		}
		return sbuf.toString();
	}

	/**
	 * Sends the message to the listener if one exists, and also to the result log when it is kept.
	 */
	private void setMessage(String msg) {
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		if (useStrExportResult)
			strExportResult.append(msg + "\n");
	}

	/**
	 * When appendMsg is false, the message reaches only the listener.
	 */
	private void setMessage(String msg, boolean appendMsg) {
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		if (appendMsg && useStrExportResult)
			strExportResult.append(msg + "\n");
	}

	/**
	 * Uses the listener's error channel. Errors also go to the result log when it is kept.
	 */
	private void setErrorMessage(String msg) {
		if (proxyPL != null)
			proxyPL.setErrorMessage(msg);
		if (useStrExportResult)
			strExportResult.append(msg + "\n");
	}

	public void setPackingNoteIDs(List<Long> packingNoteIDs) {
		this.packingNoteIDs = packingNoteIDs;
	}

	public List<Long> getPackingNoteIDs() {
		return packingNoteIDs;
	}

	/**
	 * Returns the accumulated log. The buffer exists only after initialize was called with
	 * useStrExportResult true.
	 */
	public String getStrExportResult() {
		return strExportResult.toString();
	}

}
