/*
 * Emails proof-of-delivery documents for packing notes, either as a scheduled run for one plant or
 * on a user's request for chosen packing notes. Both entry points look up the plant's email
 * setting, then hand off to sendEmails. That method builds one MailSender from plant settings and
 * mails each returned packing note through emailOnePackingNote. Each document is written to a temp
 * file from stored bytes or a URL, sent as an attachment, then deleted. Progress and a fixed-width
 * report go through proxyPL when it is set; a null proxyPL means the run produces no report
 * output.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.delivery.PackingNotePod;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.delivery.IPDPackingNotePod;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ProcessEmailPOD implements MethodObject {

	/**
	 * Used as the logger name and as the prefix of the callback object name in scheduled runs.
	 */
	public static final String LOG_NAME = "EmailPODDocuments";

	private static final String SPACE = " ";
	private static final String CR = "\r";
	private static final String LF = "\n";
	/**
	 * Column widths of the report: packing note number, customer, email addresses.
	 */
	private static final int[] COLS = { 14, 35, 35 };
	private static final String ROW_SEPARATOR = ABSStringUtils.LeftPad("-", 120, '-');

	/**
	 * Marks expected failures whose localized message is shown to the user as is, without the
	 * generic error prefix or a stack-trace log.
	 */
	private static class ProcessException extends Exception {
		public ProcessException(String msg) {
			super(msg);
		}
	}

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessEmailPOD_Res");

	/**
	 * Read once from java.io.tmpdir; all attachment files are created directly in this folder.
	 */
	private final String tempFolder;

	/**
	 * Taken from AppServer at construction; the prototype scope gives each bean instance its own
	 * session.
	 */
	private Session session;
	/**
	 * Set only through setPlantProcess; when null, the plant comes from the session and packing
	 * notes are never marked archived.
	 */
	private PlantProcess plantProcess;
	private IPDPackingNotePod pdPackingNotePod;

	/**
	 * Shared by all helpers for the duration of one run and reset to null in both entry points'
	 * finally blocks; every writer checks it for null.
	 */
	private ProxyCallbackProgressListenerWithLogger proxyPL;

	public ProcessEmailPOD() {
		this.tempFolder = System.getProperty("java.io.tmpdir");
		this.session = AppServer.getCurrentSession();
	}

	/**
	 * The scheduled path dereferences plantProcess right away, so setPlantProcess must run first.
	 * The callback thread uses a dummy listener, so output goes only to the plant process log job
	 * that proxyPL is tied to. Failures are reported to proxyPL and then rethrown to the
	 * scheduler.
	 */
	@Override
	public void runScheduledProcess() throws Exception {
		CallbackObject callbackObj = new CallbackObject(LOG_NAME + this.hashCode());
		CallbackThreadServer callbackThreadServer = new CallbackThreadServer(
				new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false,
				ServerMgr.getInstance().getCallbackManager());
		callbackThreadServer.start();

		this.proxyPL = null;
		try {
			this.proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj,
					this.plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
			this.proxyPL.startProcess();
			this.proxyPL.setMessage(this.res.getString("titleProcess"));
			this.proxyPL.setMessage(
					this.res.getString("msgProcessStartedForPlant") + SPACE + this.plantProcess.getPlant().getCode());

			long plantId = this.plantProcess.getPlant().getID();
			ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
			// The plant's email setting for document type 12; without it nothing is sent.
			EmailSetting emailSetting = absEmailUtil
					.getEmailSettingsForPlantAndDocType(plantId, 12);

			if (emailSetting == null) {
				throw new ProcessException(this.res.getString("msgNoEmailSettings"));
			}

			// A null id array passes no packing-note selection to the data query.
			sendEmails(emailSetting, plantId, null);

		} catch (Exception e) {

			if (e instanceof ProcessException) {
				this.proxyPL.setErrorMessage(e.getMessage());
			} else {
				this.proxyPL.setErrorMessage(this.res.getString("msgErrorWhileProcessing") + SPACE + e.getMessage());
			}

			// Rethrown after reporting so the scheduler sees the run as failed; finally still
			// closes the process log.
			throw e;
		} finally {
			if (this.proxyPL != null) {
				this.proxyPL.endProcess(this.session);
			}

			this.proxyPL = null;
		}
	}

	/**
	 * User-triggered path; callbackObj may be null, in which case the run is silent. The plant
	 * comes from the session's current business unit rather than plantProcess. Exceptions go to
	 * ExceptionHandlerServer.handle instead of being rethrown directly.
	 */
	public void runOnUserRequest(CallbackObject callbackObj, long[] packingNoteIds, String dialogCode)
			throws ServerArchipelException {
		this.proxyPL = null;
		try {
			if (callbackObj != null) {
				this.proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, dialogCode, LOG_NAME,
						this.session, true);
			}
			if (this.proxyPL != null) {
				this.proxyPL.startProcess();
			}
			if (this.proxyPL != null) {
				this.proxyPL.setMessage(this.res.getString("titleProcess"));
			}

			long plantId = this.session.getCurrentBusinessUnit().getPlant().getID();
			ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
			EmailSetting emailSetting = absEmailUtil
					.getEmailSettingsForPlantAndDocType(plantId, 12);

			if (emailSetting == null) {
				throw new ProcessException(this.res.getString("msgNoEmailSettings"));
			}

			sendEmails(emailSetting, plantId, packingNoteIds);

		} catch (Exception e) {

			if (e instanceof ProcessException) {
				if (this.proxyPL != null) {
					this.proxyPL.setErrorMessage(e.getMessage());
				}
			} else {
				if (this.proxyPL != null) {
					this.proxyPL.setErrorMessage(this.res.getString("msgErrorWhileProcessing") + SPACE + e.getMessage());
				}
			}

			ExceptionHandlerServer.handle(e);
		} finally {
			if (this.proxyPL != null) {
				this.proxyPL.endProcess(this.session);
			}
			this.proxyPL = null;
		}
	}

	/**
	 * Each required mail setting is read in its own try block, so a lookup failure is only logged
	 * and then reported as "not defined" by the null or zero check that follows. Only
	 * EMAILVIASECURESMTPS is read without a guard, so its failure propagates. One MailSender is
	 * configured once and reused for every packing note.
	 */
	private void sendEmails(EmailSetting emailSetting,
			long plantId, long[] packingNoteIds) throws ServerArchipelException, ProcessException {

		Plant plant = plantProcess == null ? this.session.getCurrentBusinessUnit().getPlant() : this.plantProcess.getPlant();
        int debugLevel = 0;
        try{
        	debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
        }catch (Exception e){
        	ExceptionHandlerServer.handleWithLogOnly(e, "DEBUG_LEVEL");
        }

        // Debug output needs DEBUG_LEVEL of 6 or more; a failed lookup leaves 0 and disables it.
        boolean debug = debugLevel > 5;

		String smtpServerName = null;
		try{
			smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
		}catch (Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "SMTPSERVERNAME");
		}

        if (smtpServerName == null){
        	throw new ProcessException(this.res.getString("System_Setting") + " SMTPSERVERNAME " + this.res.getString("for_plant") + " " + plant.getCode() + " " + this.res.getString("not_defined"));
        }

        int mailPort = 0;
        try{
        	mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
        }catch (Exception e){
        	ExceptionHandlerServer.handleWithLogOnly(e, "MAILPORT");
        }

        // A port of 0 counts as missing, which includes the case where the lookup threw.
        if  (mailPort == 0){
        	throw new ProcessException(this.res.getString("System_Setting") + " MAILPORT " + this.res.getString("for_plant") + " " + plant.getCode() + " " + this.res.getString("not_defined"));
        }

        String mailUserName = null;
        try{
        	mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
        }catch (Exception e){
        	ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERNAME");
        }

        if  (mailUserName == null){
        	throw new ProcessException(this.res.getString("System_Setting") + " MAILUSERNAME " + this.res.getString("for_plant") + " " + plant.getCode() + " " + this.res.getString("not_defined"));
        }

        String mailUserPass = null;
        try{
        	mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
        }catch (Exception e){
        	ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERPASSWORD");
        }

        if  (mailUserPass == null){
        	throw new ProcessException(this.res.getString("System_Setting") + " MAILUSERPASSWORD " + this.res.getString("for_plant") + " " + plant.getCode() + " " + this.res.getString("not_defined"));
        }

		boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

		MailSender mailSender = new MailSender();
		mailSender.setDebug(debug);
		mailSender.setSmtpServer(smtpServerName);
		mailSender.setMailPort(mailPort);
		mailSender.setUserName(mailUserName);
		mailSender.setPassword(mailUserPass);
		mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

		if (debug && this.proxyPL != null) {
			this.proxyPL.setWarningMessage("DEBUG mode enabled (DEBUG_LEVEL = " + debugLevel + ")");
		}

		ArrayList<DTOPackingNotePOD> data = this.pdPackingNotePod.retrieveCollectionProofOfDeliveryProcess(plantId, packingNoteIds);
		// With no packing notes, only a message is written; no header, footer or MailSender use
		// follows.
		if (data == null || data.isEmpty()) {
			if (this.proxyPL != null) {
				this.proxyPL.setMessage(this.res.getString("msgNoPackingNotesFound"));
			}
			return;
		}

		writeHeaders();
		boolean mailSent;
		int totalOk = 0, total = data.size();
		DTOPackingNotePOD dto = null;
		if (this.proxyPL != null) {
			this.proxyPL.setNoOfUnitsBar(data.size());
		}
		Iterator<DTOPackingNotePOD> it = data.iterator();
		while (it.hasNext()) {
			dto = it.next();

			// A failure for one packing note is caught inside emailOnePackingNote, so the loop
			// continues with the next note.
			mailSent = emailOnePackingNote(mailSender, emailSetting, dto, debug);
			if (mailSent) {
				totalOk++;
			}
			if (this.proxyPL != null) {
				this.proxyPL.incrementBar();
			}
			// Each processed entry is dropped from the list, so processed records no longer stay
			// referenced by it.
			it.remove();
		}
		// The error count is everything not counted as sent, so archived notes count there too: 10
		// notes with 7 sent, 2 archived and 1 failed give footer totals 7 and 3.
		writeFooters(totalOk, total - totalOk);
	}

	/**
	 * The packing-note column is left-padded so numbers right-align, while the other columns are
	 * right-padded, matching the data rows written in emailOnePackingNote.
	 */
	private void writeHeaders() {
		if (this.proxyPL == null) {
			return;
		}
		String line = "";
		line = ABSStringUtils.LeftPad(this.res.getString("colPackingNote"), COLS[0], ' ', true) + SPACE +
				ABSStringUtils.RightPad(this.res.getString("colCustomer"), COLS[1], ' ', true) + SPACE +
				ABSStringUtils.RightPad(this.res.getString("colEmailAddress"), COLS[2], ' ', true) + SPACE +
				this.res.getString("colStatus");

		this.proxyPL.setMessage(line);
		this.proxyPL.setMessage(ROW_SEPARATOR);
	}

	private void writeFooters(int totalOk, int totalError) {
		if (this.proxyPL == null) {
			return;
		}

		this.proxyPL.setMessage(ROW_SEPARATOR);

		String line = "";
		String totalStr1 = this.res.getString("msgTotalSend");
		String totalStr2 = this.res.getString("msgTotalErrors");
		// Both labels are padded to the longer label's length so the two counts, each left-padded
		// to 9 characters, line up in one column.
		int maxLen = Math.max(totalStr1.length(), totalStr2.length());

		line = ABSStringUtils.RightPad(totalStr1, maxLen, ' ', true) + SPACE +
				ABSStringUtils.LeftPad("" + totalOk, 9, ' ');
		this.proxyPL.setMessage(line);

		line = ABSStringUtils.RightPad(totalStr2, maxLen, ' ', true) + SPACE +
				ABSStringUtils.LeftPad("" + totalError, 9, ' ');
		this.proxyPL.setMessage(line);
	}

	/**
	 * Returns true only when the email went out and the note was not archived. Every expected
	 * failure is raised as ProcessException inside the inner try, so the catch turns it into the
	 * report status and sets email status 3. The outer finally deletes the temp file in both the
	 * success and failure cases.
	 */
	private boolean emailOnePackingNote(MailSender mailSender, EmailSetting emailSetting, DTOPackingNotePOD dto, boolean debug) throws ServerArchipelException {
		String errorMessage = null;
		boolean archived = false;
		// Raw addresses are captured before any check so the report line can show them even when
		// parsing fails.
		String emails = dto.getEmailAddresses(), fileName;
		File f = null;
		try {
			try {
				if (debug && this.proxyPL != null) {
					this.proxyPL.setDebugMessage("\tprocess packing note with id: " + dto.getID());
				}

				if (!dto.isPodInfoExists()) {
					throw new ProcessException(this.res.getString("msgNoPODInformation"));
				}

				ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
				String[] to = absEmailUtil.getEmailAddresses(dto.getEmailAddresses());
				if (to == null || to.length == 0) {
					throw new ProcessException(this.res.getString("msgNoEmail"));
				}

				f = createTempFile(dto.getID(), dto.getNoteNumber(), debug);
				if (f == null) {
					throw new ProcessException(this.res.getString("msgNoData"));
				}
				fileName = f.getParent() + File.separator + f.getName();
				if (debug && this.proxyPL != null) {
					this.proxyPL.setDebugMessage("\tsending e-mail using attachement: " + fileName);
				}

				String[] cc = absEmailUtil.getEmailAddresses(emailSetting.getToCC());
				String[] bcc = absEmailUtil.getEmailAddresses(emailSetting.getToBCC());
				// A non-zero delay pauses this thread before every send, spacing out messages to
				// the SMTP server.
				if (emailSetting.getDelay() != 0) {
					Thread.sleep(emailSetting.getDelay());
				}

				mailSender.sendEmail(to, cc, bcc,
						emailSetting.getFromAccount(),
						emailSetting.getSubject(), emailSetting.getBody(), fileName);

				// Status 2 is set only on scheduled runs for notes without a contact person; every
				// other successful send gets status 1.
				archived = !dto.isContanctPersonExists() && this.plantProcess != null;
					if (archived) {
						if (debug && this.proxyPL != null) {
							this.proxyPL.setDebugMessage("\tupdate emailstatus of packing note id " + dto.getID() + " to 2");
						}
						this.pdPackingNotePod.updateEmailStatus(dto.getID(), 2);
					} else {
						if (debug && this.proxyPL != null) {
							this.proxyPL.setDebugMessage("\tupdate emailstatus of packing note id " + dto.getID() + " to 1");
						}
						this.pdPackingNotePod.updateEmailStatus(dto.getID(), 1);
					}

				errorMessage = null;
			} catch (Exception e) {
				// Unexpected exceptions are also logged with details; ProcessExceptions carry only
				// the user-facing message.
				if (!(e instanceof ProcessException)) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				// Line breaks are stripped so the error stays on this packing note's single report
				// line.
				errorMessage = this.res.getString("msgStatusError") + SPACE + removeCRLF(e.getMessage());

				this.pdPackingNotePod.updateEmailStatus(dto.getID(), 3);
			}
		}
		finally {
			// Deletion runs even when sending failed; a failed delete is only reported in debug
			// mode.
			if (f != null && f.exists()) {
				boolean fileDeleted = f.delete();
				if (debug && this.proxyPL != null) {
					this.proxyPL.setDebugMessage("\ttemporary file was " + (fileDeleted ? "" : "not ") + "deleted");
				}
			}
		}

		// log line

		String line = "";
		// Data row uses the same widths and padding as writeHeaders, then appends one status.
		line = ABSStringUtils.LeftPad("" + dto.getNoteNumber(), COLS[0], ' ', true) + SPACE +
				ABSStringUtils.RightPad(dto.getCustomerNumber() + SPACE + dto.getCustomerName(), COLS[1], ' ', true) + SPACE +
				ABSStringUtils.RightPad(emails == null ? "" : emails, COLS[2], ' ', true);

		// write status...
		boolean mailSent = true;
		if (errorMessage != null) {
			line += SPACE + errorMessage;
			mailSent = false;

		} else if (archived) {
			line += SPACE + this.res.getString("msgStatusArchived");
			mailSent = false;

		} else {
			line += SPACE + this.res.getString("msgStatusSend");

		}

		if (this.proxyPL != null) {
			this.proxyPL.setMessage(line);
		}

		return mailSent;
	}

	/**
	 * A null message stays null, so the status text then ends with the string null.
	 */
	private String removeCRLF(String in) {
		if (in == null) {
			return in;
		}

		return in.replace(LF, "").replace(CR, "");
	}

	/**
	 * Writes the note's PDF into the temp folder and returns that file, or null when neither
	 * stored bytes nor a document path exist. The caller turns the null result into the no-data
	 * error.
	 */
	private File createTempFile(long packingNotePodId, long noteNumber, boolean debug) throws ServerArchipelException, IOException {
		File temp = null;

		File f;
		String tempFileName;
		if (debug && this.proxyPL != null) {
			this.proxyPL.setDebugMessage("\t\tload PNPOD.BinaryContentData from DB...");
		}

		PackingNotePod pn = new PackingNotePod(packingNotePodId);
		// Loads the details that include the binary content; the info with the document path is
		// loaded only when that content is missing.
		this.pdPackingNotePod.loadDetails(pn);

		tempFileName = noteNumber + ".pdf";

		// find a file name that is not used yet in the temp folder
		f = new File(this.tempFolder, tempFileName);
		// Tries noteNumber.pdf, then noteNumber_0.pdf, noteNumber_1.pdf and so on: if 4711.pdf and
		// 4711_0.pdf exist, 4711_1.pdf is used.
		int counter = 0;
		while (f.exists() && counter < Integer.MAX_VALUE) {
			if (debug && this.proxyPL != null) {
				this.proxyPL.setDebugMessage("\t\tfile " + tempFileName + " already exists!");
			}
			tempFileName = noteNumber + "_" + counter + ".pdf";
			f = new File(this.tempFolder, tempFileName);
			counter++;
		}

		if (debug && this.proxyPL != null) {
			this.proxyPL.setDebugMessage("\t\tuse temporary file " + this.tempFolder + File.separator + tempFileName);
		}

		byte[] data = pn.getBinaryContentData();
		if (data == null || data.length == 0) {
			if (debug && this.proxyPL != null) {
				this.proxyPL.setDebugMessage("\t\tload PNPOD info from DB...");
			}
			this.pdPackingNotePod.loadInfo(pn);

			if (debug && this.proxyPL != null) {
				this.proxyPL.setDebugMessage("\t\tPNPOD.BinaryContentData not filled. Try to use PNPOD.DocumentPath: " + pn.getDocumentPath());
			}
			// A blank or whitespace-only path is treated like no path.
			if (pn.getDocumentPath() == null || "".equalsIgnoreCase(pn.getDocumentPath().trim())) {
				return null;
			}

			if (debug && this.proxyPL != null) {
				this.proxyPL.setDebugMessage("\t\tReading from mentioned URL and writing data to temporary file...");
			}
			temp = retrieveDataFromUrl(this.tempFolder, tempFileName, pn.getDocumentPath());

		} else {
			FileOutputStream outStream = null;
			try {
				if (debug && this.proxyPL != null) {
					this.proxyPL.setDebugMessage("\t\tWriting PNPOD.BinaryContentData to temporary file...");
				}
				temp = new File(this.tempFolder + File.separator + tempFileName);
				outStream = new FileOutputStream(temp);
				outStream.write(data);
				outStream.flush();
			}
			finally {
				// Close errors are only logged, since the data was already written and flushed.
				try {
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
		}
		return temp;
	}

	/**
	 * Copies the URL's content to folder/fileName in 1024-byte chunks until read returns -1. Open
	 * and read errors propagate to the caller. Close errors are logged only, and the input is
	 * closed before the buffered output and its underlying stream.
	 */
	private File retrieveDataFromUrl(String folder, String fileName, String urlStr) throws IOException {
		OutputStream outStream = null;
		FileOutputStream fis = null;
		URLConnection urlConn = null;
		int size = 1024;
		InputStream inStream = null;
		File file = null;
		try {
			file = new File(folder + File.separator + fileName);
			URL url = new URL(urlStr);
			fis = new FileOutputStream(file);
			outStream = new BufferedOutputStream(fis);
			urlConn = url.openConnection();
			inStream = urlConn.getInputStream();
			byte[] buf = new byte[size];
			int byteRead;
			while ((byteRead = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, byteRead);
			}
			outStream.flush();
		}
		finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			try {
				if (outStream != null) {
					outStream.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return file;
	}

	@Override
	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}
}
