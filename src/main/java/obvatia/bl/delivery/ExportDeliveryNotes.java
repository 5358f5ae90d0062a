package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * a method object for exporting VN.<br>
 */
@Service
@Scope("prototype")
public class ExportDeliveryNotes implements MethodObject {

  /**
   * Static because the static helpers use it. Each call to initialize replaces it for every
   * instance.
   */
  protected static ABSResourceBundle res;

  private static final String CRLF = "\r\n";
  private static final String CR = "\r";
  private static final String LF = "\n";
  private static final String SPACE = " ";
  private static final String SEMICOLON = ";";

  private Charset asciiCharset;

  private Plant plant;
  private IPDPlant pdPlant;
  private IPDPackingNote pdPackingNote;

  /**
   * Taken when the object is created. With prototype scope, that happens once per instance.
   */
  private Session session = AppServer.getCurrentSession();

  /**
   * Loads the language resources, the plant info and the export charset.
   */
  public void initialize(Plant plant) throws ServerArchipelException {
    this.plant = plant;
    res =
        ABSResourceBundle.getBundle(
            "ExportDeliveryNote_Res",
            ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
    pdPlant.loadInfo(plant);
    int chset = 0;
    try {
      chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(
          ex, res.getString("msgErrSystemSetting") + " EXPORTCHARSET");
      // If the setting cannot be read, the export falls back to the charset mapped to setting
      // value 0.
      chset = 0;
    }
    asciiCharset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(chset));
  }

  /** The scheduled start (plant process EXPORTDELIVERYNOTES): the export of the process's plant. */
  public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
    initialize(plantProcess.getPlant());
  }

  /**
   * Exports the delivery notes of the plant to a text file in the EXPDIRTVN directory and
   * writes the processing to a log file.
   */
  public void exportDeliveryNote() throws ServerArchipelException {
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    File directory = null;
    FileWriter logProcessing = null;
    File file = null;
    String fileName;
    String dirPath;
    String logMask;
    File logFile;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      Calendar cal = ABSCalendar.getInstance();
      logMask = sdf.format(cal.getTime());
      // The export file is named after the current time down to the second, as 14 digits followed
      // by .txt.
      fileName = logMask + ".txt";

      // set fileLogWriter
      logFile = createLogFile();
      logProcessing = new FileEncodingWriter(logFile);

      // make directory
      dirPath = "";
      try {
        dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRTVN");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(
            ex, res.getString("msgErrSystemSetting") + " EXPDIRTVN");
        dirPath = null;
      }
      if (dirPath == null || "".equals(dirPath.trim())) {
        ExceptionHandlerServer.addToLog(res.getString("msgNoDirectory"));
        showMessage(logProcessing, res.getString("msgNoDirectory"));
        // Leaves without creating an export file. The finally block still closes the log, and
        // because file is still null nothing is deleted.
        return;
      }
      HelperTools.makeFolder(dirPath);

      // make File
      directory = new File(dirPath);
      file = new File(directory, fileName);
      try {
        file.createNewFile();
      } catch (IOException ioe) {
        ExceptionHandlerServer.handleWithLogOnly(ioe, res.getString("msgDirectoryInvalid"));
        showMessage(logProcessing, res.getString("msgDirectoryInvalid"));
        // Rethrown so the outer catch reports it and rolls back the transaction. The finally block
        // still closes the log.
        throw ioe;
      }
      // Opens in append mode whenever the file already exists. The file name has a seconds
      // resolution, so two runs in the same second write into one file instead of overwriting it.
      fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
      osw = new OutputStreamWriter(fos, asciiCharset);
      exportDeliveryNote(plant, osw, logProcessing);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      Transaction.rollback();
    } finally {
      try {
        if (osw != null) osw.close();
        if (fos != null) fos.close();
        closeLog(logProcessing);
        // Runs only after both streams are closed, so the length is final. An export that wrote no
        // rows leaves no empty file behind. Any file with content is kept.
        if (file != null && file.length() < 1) file.delete();
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
  }

  /**
   * Creates the log file in the "processes" subfolder of the log folder.
   */
  protected File createLogFile() {
    Calendar cal = ABSCalendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
    String logMask = ExportDeliveryNotes.class.getSimpleName() + "_" + sdf.format(cal.getTime());
    String fileName = logMask + ".log";

    String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
    HelperTools.makeFolder(folder);
    return new File(folder, fileName);
  }

  /** Closes the log writer. */
  private void closeLog(FileWriter fw) {
    try {
      if (fw != null) fw.close();
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToDeliveryNotes"));
    }
  }

  /** Writes the message followed by a line break to the log. */
  protected static void addToLog(FileWriter fw, String message) throws IOException {
    // Log lines always end in CRLF, whatever the platform separator is.
    fw.write(message + CRLF);
  }

  /** Writes the message to the log, if there is one. */
  protected static void showMessage(FileWriter fw, String message) {
    // A null writer is ignored, so callers can log before the log file exists or after opening it
    // has failed.
    if (fw != null) try {
      addToLog(fw, message);
    } catch (IOException ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
    }
  }

  /**
   * Writes a packing note as a semicolon separated line to the export file and as a padded line
   * to the log. Columns: delivery date, customer number (legacy number if present), reference
   * number (or remark), total amount, note number.
   */
  public static void writeLineinLogs(
      DateTimeFormatter dateTimeFormatter, PackingNote pn, OutputStreamWriter osw, FileWriter log)
      throws ServerArchipelException {
    String line = "";
    String lineLog = "";
    try {
      String strTmp;
      // get/write date
      strTmp = dateTimeFormatter.format(pn.getDeliveryDate().toLocalDate());
      // Every field goes through fmt, which strips semicolons and line breaks. Without it, one
      // value could split a row or shift the columns.
      line += fmt(strTmp) + SEMICOLON;
      lineLog += fmt(strTmp) + "  ";

      // write customer number
      if (pn.getDeliveryPoint().getCustomer().getLegacyCustomerNumber() != null)
        strTmp = pn.getDeliveryPoint().getCustomer().getLegacyCustomerNumber();
      else strTmp = String.valueOf(pn.getDeliveryPoint().getCustomer().getNumber());
      line += fmt(strTmp) + SEMICOLON;
      // The log columns are padded to fixed widths (13, 16 and 9) so they line up under the header
      // written in exportDeliveryNote.
      lineLog += ABSStringUtils.rightPad(fmt(strTmp), 13, ' ');

      // write reference number, or remark if there is none
      if (pn.getReferenceNumber() != null) strTmp = pn.getReferenceNumber();
      else strTmp = pn.getRemark();
      line += fmt(strTmp) + SEMICOLON;
      lineLog += ABSStringUtils.rightPad(fmt(strTmp), 16, ' ');

      // write total amount
      strTmp = String.valueOf(pn.getTotalAmount());
      line += fmt(strTmp) + SEMICOLON;
      lineLog += ABSStringUtils.rightPad(fmt(strTmp), 9, ' ');

      // write VN number
      strTmp = String.valueOf(pn.getNoteNumber());
      line += fmt(strTmp) + SEMICOLON;
      lineLog += fmt(strTmp) + SEMICOLON;

      // write log (if there is one)
      showMessage(log, lineLog);

      // write line to file
      osw.write(line + CRLF);
      // Flushed after every line, so all rows written before a failure are already in the file.
      osw.flush();
    } catch (Exception e) {
      // A failure on one note is logged and passed on, so the run is rolled back and no note is
      // marked exported without its line.
      showMessage(log, res.getString("Cannot_write_to"));
      ExceptionHandlerServer.handle(e, res.getString("Cannot_write_to"));
    }
  }

  /**
   * Writes the log header, exports the packing notes, marks them as exported and commits.
   */
  private void exportDeliveryNote(Plant plant, OutputStreamWriter osw, FileWriter log)
      throws ServerArchipelException {
    showMessage(log, res.getString("logProcess"));

    // date of delivery note export (for information)
    SimpleDateFormat sdfHeader = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
    Calendar cal = ABSCalendar.getInstance();

    // write column titles (for information)
    showMessage(log, "");
    showMessage(log, res.getString("logProcessDate") + sdfHeader.format(cal.getTime()));
    showMessage(
        log,
        res.getString("colDelivery")
            + "  "
            + res.getString("colCustomer")
            + "    "
            + res.getString("colProduct")
            + " "
            + res.getString("colCode")
            + "    "
            + res.getString("colQuantity")
            + " "
            + res.getString("colDelivery")
            + " "
            + res.getString("colNote"));
    showMessage(log, res.getString("colDate") + "                  " + res.getString("colLegancyCode"));
    showMessage(log, "");
    showMessage(log, "");

    // header line of dashes
    String sHeader = "-";
    // A dash line 70 characters wide, written above and below the records.
    sHeader = ABSStringUtils.rightPad(sHeader, 70, '-');
    showMessage(log, sHeader);
    long recCount;
    try {
      // The DAL call writes the rows itself through osw and log, using writeLineinLogs. The notes
      // are marked as exported only after that call returns, and both steps are committed
      // together. If either step fails, everything is rolled back, so the notes stay unmarked and
      // are picked up again by the next run.
      recCount = pdPackingNote.getPackingNotesForExportToDelNote(plant, osw, log);
      // mark packing note found as exported
      pdPackingNote.updateExportedPackingNotes(plant);

      // finish with record footline
      showMessage(log, sHeader);
      showMessage(log, res.getString("logTotal") + " " + String.valueOf(recCount++));

      Transaction.commit();
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrUpdate"));
      showMessage(log, res.getString("msgErrUpdate"));
      Transaction.rollback();
    }
  }

  /** Remove line-breaks from output. */
  private static String removeCrLF(String input) {
    String sbuf = "";
    // Null becomes an empty string, so an absent value gives an empty field rather than the text
    // "null".
    if (input == null) return "";
    sbuf = input.replace(LF, "");
    sbuf = sbuf.replace(CR, "");
    sbuf = sbuf.replace(CRLF, "");
    return sbuf;
  }

  /** format string for use in csv-file, no semicolons in string. */
  private static String fmt(String input) {
    // Null becomes an empty field, which keeps the column count of the line unchanged.
    if (input == null) return "";
    String out = removeCrLF(input);
    out = out.replace(SEMICOLON, "");
    return out;
  }
}
