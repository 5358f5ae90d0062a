/*
 * Exports the packing notes of a date range to a fixed-width text file and, along the way, lists
 * them per customer through a progress listener. The constructor takes the session, the language
 * resource bundle and the export charset setting. The export method then reads the directory and
 * file-name settings, opens a ProcessLogFile and lists the notes in their fetched order. It then
 * sorts them by note number and writes one K line per note, followed by one D line per note line.
 * The file must be started before lines are added, and it is ended in the finally block.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Business procedures <code>ExportDeliveryInfoToPassePartout</code>
 */
@Service
@Scope("prototype")
public class ExportDeliveryInfoToPassePartout implements MethodObject {

	private ABSResourceBundle res;
	protected Session session;

	protected IPDPackingNote pdPackingNote;

	/**
	 * Formats the delivery date for the 10-character date field of each K line.
	 */
	protected SimpleDateFormat dateFormat;
	/**
	 * Writes amounts with exactly two decimals, rounding half up; for example, 3 becomes "3.00"
	 * and 12.5 becomes "12.50".
	 */
	protected DecimalFormat floatFormat;
	protected String charsetName = "";

	/**
	 * Carriage return plus line feed, written after every export line.
	 */
	protected static final String NEWLINE = "\r\n";
	protected static final char SPACE = ' ';

	public ExportDeliveryInfoToPassePartout() throws ServerArchipelException {
		this.session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("ExportDeliveryInfoToPassePartout_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		floatFormat = new DecimalFormat("###0.00");
		floatFormat.setRoundingMode(RoundingMode.HALF_UP);

		// Falls back to setting value 0 when EXPORTCHARSET cannot be read, so the export still
		// runs and the failure is only logged.
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " " + "EXPORTCHARSET");
			// log and continue
			chset = 0;
		}

		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
	}

	/**
	 * Method to export the Packing notes. The export file contains one K line per packing note,
	 * followed by one D line per packing note line.<br>
	 * Export is done to "PASSE PARTOUT" program.
	 * 
	 * @param pl     progress logger, to report back the progress of the process.
	 * @param minDate min date to export packing notes for delivery purposes.
	 * @param maxDate max date to export packing notes for delivery purposes.
	 * @throws ServerArchipelException
	 */
	public void exportDeliveryInfoToPassePartout(CallbackObject pl, Date minDate, Date maxDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ProcessLogFile exportFile = null;

		try {
			proxyPL.startProcess();

			// Either value may be null if the setting cannot be read, since getStringSystemSetting
			// returns null after handling the error.
			String exportDirName = getStringSystemSetting("FINEXPORTDIRECTORY");
			String exportFileName = getStringSystemSetting("FINEXPORTFILENAME");

			// The constructor only prepares the directory; start opens the file with append off,
			// so a previous export of the same name is replaced.
			exportFile = new ProcessLogFile(exportDirName, exportFileName);
			exportFile.start();

			proxyPL.setMessage(res.getString("titleExportInfoToPassePartout"));
			proxyPL.setMessage(res.getString("lblFromDate") + " " + DateFormat.getDateInstance().format(minDate) + " " + res.getString("lblToDate") + " "
					+ DateFormat.getDateInstance().format(maxDate));
			proxyPL.setMessage("");

			// get packingnotes
			ArrayList<PackingNote> packingnotes = pdPackingNote.getAllForExportToPassePartout(minDate, maxDate);

			// With no notes, the method returns early, but the finally block still closes the file
			// and ends the process, so the file is left empty.
			if ((packingnotes == null) || (packingnotes.isEmpty())) {
				proxyPL.setErrorMessage(res.getString("msgNoPackingNotes"));
				return;
			}

			// WRITE HEADER
			proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("Customer"), 40, SPACE) + ABSStringUtils.rightPad(res.getString("DeliveryDate"), 20, SPACE)
					+ ABSStringUtils.rightPad(res.getString("DeliveryNotes"), 20, SPACE));

			// A rule of 80 dashes, matching the 40 + 20 + 20 column widths of the header.
			proxyPL.setMessage(ABSStringUtils.rightPad("-", 80, '-'));

			// The bar counts packing notes and advances once per note in the writing loop below.
			proxyPL.setNoOfUnitsBar(packingnotes.size());
			// WRITE RESULTS
			Iterator<PackingNote> it = packingnotes.iterator();
			// Starting values that differ from any real row, so the first row prints both the
			// customer and the date.
			long prevCustnr = -1;
			Date prevDate = null;

			while (it.hasNext()) {
				PackingNote pn = it.next();

				String customer = "";

				// The customer column is filled only when the customer number changes from the
				// previous row; consecutive notes of one customer show it once.
				if (prevCustnr != pn.getCustomer().getNumber()) {
					customer = pn.getCustomer().getNumber() + " " + pn.getCustomer().getName();
				}

				String deliveryDate = "";

				// The date is shown again whenever the customer changes or the delivery date
				// differs from the previous row.
				if ((prevCustnr != pn.getCustomer().getNumber()) || (ABSDateUtils.compareSQLDates(prevDate, pn.getDeliveryDate()) != 0)) {
					deliveryDate = DateFormat.getDateInstance().format(pn.getDeliveryDate());
				}

				// Only the customer column is cut to 40 characters; the date and note columns are
				// padded but never truncated.
				proxyPL.setMessage(ABSStringUtils.rightPad(customer, 40, SPACE).substring(0, 40) + ABSStringUtils.rightPad(deliveryDate, 20, SPACE)
						+ ABSStringUtils.rightPad("" + pn.getNoteNumber(), 20, SPACE));

				prevCustnr = pn.getCustomer().getNumber();
				prevDate = pn.getDeliveryDate();
			}

			// The file is written in note-number order, while the on-screen list above kept the
			// order in which the notes were fetched.
			Collections.sort(packingnotes, new MyComparator());

			it = packingnotes.iterator();

			while (it.hasNext()) {
				PackingNote pn = it.next();

				// K<6 packing note number><8 customer number><10 date>
				String msg = "K" + ABSStringUtils.LeftPad("" + pn.getNoteNumber(), 6, '0').substring(0, 6) + ABSStringUtils.LeftPad("" + pn.getCustomer().getNumber(), 8, '0').substring(0, 8)
						+ ABSStringUtils.rightPad(dateFormat.format(pn.getDeliveryDate()), 10, SPACE);
				exportFile.addMessageLine(msg);

				// A note without lines produces a K line only.
				if ((pn.getAllPackingNoteLines() != null) && (!pn.getAllPackingNoteLines().isEmpty())) {
					Iterator<PackingNoteLine> it2 = pn.getAllPackingNoteLines().iterator();

					while (it2.hasNext()) {
						// D<6 note number><12 product><6 size><6 finishing method><30 description><sign: 0 or -><8 amount>
						PackingNoteLine pnl = it2.next();
						String sign = "0";

						// The sign gets its own character, and the amount field below holds the
						// absolute value.
						if (pnl.getDeliveredAmount() < 0) {
							sign = "-";
						}

						// in case length of size > 6 chars
						String hlp = pnl.getSizeDefinition().getCode();

						// The size code is cut here because, unlike the other D-line fields, it
						// gets no substring after padding.
						if (hlp.length() > 6) {
							hlp = hlp.substring(0, 6);
						}

						// Text fields are left-padded with spaces, so they are right-aligned, and
						// a missing description becomes blanks. An amount of -3 gives sign "-" and
						// then "00003.00", followed by the constant tail.
						String msg2 = "D" + ABSStringUtils.LeftPad("" + pn.getNoteNumber(), 6, '0').substring(0, 6) + ABSStringUtils.LeftPad(pnl.getProduct().getCode(), 12, SPACE).substring(0, 12)
								+ ABSStringUtils.LeftPad(hlp, 6, SPACE) + ABSStringUtils.LeftPad(pnl.getFinishingMethod().getCode(), 6, SPACE).substring(0, 6)
								+ ABSStringUtils.LeftPad(pnl.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : pnl.getProduct().getDescription(session.getCurrentLanguage()).getDescription(), 30, SPACE).substring(0, 30) + sign
								+ ABSStringUtils.LeftPad(floatFormat.format(Math.abs(pnl.getDeliveredAmount())), 8, '0') + "000000.000000000.000";
						exportFile.addMessageLine(msg2);
					}
				}

				proxyPL.incrementBar();
			}

		} catch (ServerArchipelException ex) {
			// Errors are reported to the listener and logged, not rethrown; the finally block
			// still closes the file and ends the process.
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage3") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "Export Delivery Info to Passe Partout");
		} catch (Exception ex) {
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage3") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "Export Delivery Info to Passe Partout");
		} finally {
			if (exportFile != null) {
				exportFile.end();
			}

			proxyPL.endProcess(session);
		}
	}

	/**
	 * Returns the systemsetting of the given type for this Plant.
	 *
	 * @param settingName
	 * @return StringSetting, or null if it could not be read
	 */
	protected String getStringSystemSetting(String settingName) throws ServerArchipelException {
		// The setting is read for the plant of the session's current business unit.
		try {
			String string = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
			return string;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Export_DeliveryInfo"), res.getString("Error_getting1") + " " + settingName + " " + res.getString("systemsetting"), false, true);
			return null;
		}
	}

	/**
	 * A simple comparator for PackingNote sorting
	 */
	private static class MyComparator implements Comparator<PackingNote> , Serializable {

		@Override
		public int compare(PackingNote pn1, PackingNote pn2) {
			// Sorts ascending by note number; equal numbers compare as 0, and because
			// Collections.sort is stable, duplicates keep their fetched order.
			if (pn1.getNoteNumber() == pn2.getNoteNumber()) {
				return 0;
			}

			if (pn1.getNoteNumber() > pn2.getNoteNumber()) {
				return 1;
			}

			if (pn1.getNoteNumber() < pn2.getNoteNumber()) {
				return -1;
			}

			return 0;
		}
	}

	/**
	 * Writes the export lines to the export file.
	 */
	private class ProcessLogFile {

		/**
		 * Stays empty if the constructor fails before the directory path is taken.
		 */
		private String path = "";
		private String fileName = "";
		private OutputStreamWriter fileOutput = null;

		public ProcessLogFile(String exportDir, String exportFile) throws ServerArchipelException {
			try {
				File dir = new File(exportDir);

				if (!dir.isDirectory()) {
					dir.mkdirs();
				}

				path = dir.getPath();
				fileName = exportFile;
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

		public void end() throws ServerArchipelException {
			// Returns without action when start never opened a writer.
			if (fileOutput == null) {
				return;
			}

			try {
				fileOutput.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

		/**
		 * Writes the message, padded to 78 characters, as a line to the export file.
		 */
		public void addMessageLine(String msg) throws ServerArchipelException {
			try {
				// Lines shorter than 78 characters are padded with spaces, while longer lines are
				// written as they are. Flushing after every line keeps the lines already written
				// in the file if a later write fails.
				fileOutput.write(ABSStringUtils.rightPad(msg, 78, SPACE));
				fileOutput.write(NEWLINE);
				fileOutput.flush();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

		private void start() throws ServerArchipelException {
			try {
				// The charset name comes from the constructor's EXPORTCHARSET lookup; if
				// Charset.forName or the open fails, the error is handled and fileOutput stays
				// null.
				Charset asciiCharset = Charset.forName(charsetName);
				fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName, false), asciiCharset);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
}
