/*
 * Runs every database script linked to an invoice's customer, writes each successful script's text
 * output to an export file, and stores one execution record per script before a single commit.
 * runInvoiceScript resolves the customer and debtor, optionally creates a log-process job, opens a
 * log file and loops through the scripts. getExportFolderForDatabaseScript and createExportFile
 * decide where the output goes, and addToLog sends each message to both the log file and the
 * progress listener. The msg string is carried across scripts and through createExportFile and is
 * never cleared, so the method returns true only when no script set an error message.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptCustomer;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Clob;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RunInvoiceDatabaseScripts implements MethodObject {

  private static final String SPACE = " ";
  private ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res",
      AppServer.getCurrentSession().getLocale());
  private ProxyCallbackProgressListener proxyPL;

  private IPDDatabaseScriptCustomer pdDatabaseScriptCustomer;
  private IPDDatabaseScript pdDatabaseScript;
  private IPDDatabaseScriptExecution pdDatabaseScriptExecution;

  public boolean runInvoiceScript(ProxyCallbackProgressListener proxyPL, InvoiceHeader invoiceHeader,
      String languageCode, String reference, String comment, String userSelectedFilePath,
      char fileSeparatorFromClientEnv)
      throws ServerArchipelException {
    try {
      this.proxyPL = proxyPL;
      // Takes the customer ID from the entity, then from the DTO, and falls back to -1 when
      // neither is present; the debtor number below follows the same order.
      long customerID = (invoiceHeader.getCustomer() != null) ? invoiceHeader.getCustomer().getID() : (invoiceHeader.getDTOCustomer() != null) ? invoiceHeader.getDTOCustomer().getID() : -1;
      // Get the database scripts for the invoice's customer.
      List<DatabaseScript> dsList = pdDatabaseScriptCustomer.getDatabaseScriptsForInvoice(customerID);

      // Get debtor number, which is the folder number for the files
      long debtorNumber = (invoiceHeader.getDebtor() != null) ? invoiceHeader.getDebtor().getNumber()
          : (invoiceHeader.getDTODebtor() != null) ? invoiceHeader.getDTODebtor().getNumber()
              : -1;

      String msg = "";
      int scriptResult = -1;
      String statusMessage = "";
      // Log file creation.
      long absLogProcessJobID = -1;
      int settingLogDestination =
          ScheduledProcessLogFile
              .getSettingLogDestination(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());

      // A log-process job is created only when the destination setting is 0 or at least 2; for -1
      // or 1, absLogProcessJobID stays -1.
      if (settingLogDestination > -1 && settingLogDestination != 1) {
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        ContextAbsLogProcessJobCreation contextAbsLogprocess =
            new ContextAbsLogProcessJobCreation("DatabaseScripts");
        AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
        if (absLogProcessJob != null) {
          absLogProcessJobID = absLogProcessJob.getID();
          absLogProcessJob.setWorkstation(null);
          absLogProcessJob.setPlantProcess(null);
        }
      }
      ScheduledProcessLogFile logProcessing = null;
      // May be null when creation fails; addToLog checks for null, so logging then goes only to
      // the progress listener.
      logProcessing = createLogFile("processes", "InvoiceScript", absLogProcessJobID, settingLogDestination);
      for (DatabaseScript ds : dsList) {
        try {
          // Execute database script
          addToLog(logProcessing,
              res.getString("msgExecutingInvoiceScript") + ": " + ds.getCode() + SPACE + ds.getDescription(),
              1);
          // Result list layout as used here: index 0 holds the output Clob, index 1 the Integer
          // result code (0 is success), and index 2 the status message.
          List result = pdDatabaseScript.executeInvoiceScript(ds, invoiceHeader.getID(), languageCode);
          scriptResult = (Integer) result.get(1);
          if (scriptResult == 0)// result
                                // success
          {
            // Get file content
            Clob fileContent = (Clob) result.get(0);
            // Where to store file
            String exportFolder = "";
            // A non-empty user-selected path overrides the configured or script-specific folder.
            if (userSelectedFilePath != null && !"".equals(userSelectedFilePath)) {
              exportFolder = userSelectedFilePath;
            } else {
              exportFolder = getExportFolderForDatabaseScript(ds, debtorNumber);
            }
            // Create file name with correct path
            if (exportFolder != null && !"".equals(exportFolder.trim()))// Check
                                                                        // bl
                                                                        // exportPath
                                                                        // is
                                                                        // defined
            {
              msg = createExportFile(invoiceHeader, msg, logProcessing, ds, fileContent, exportFolder,
                  fileSeparatorFromClientEnv);
            } else // PDFEXPORTPATH is not defined.
            {
              msg = res.getString("msgError") + ": " + res.getString("msgNoExportPathDefined") + " PDFEXPORTPATH.";
              addToLog(logProcessing, msg, 3);
            }
          }
          // Stored on the execution record whatever the result code.
          statusMessage = (String) result.get(2);
          // Log alert if any
          if (scriptResult != 0) {
            msg = res.getString("msgError") + ": " + (String) result.get(2);
            addToLog(logProcessing, msg,
                3);
          } else {
            addToLog(logProcessing, res.getString("msgScriptSuccess"),
                1);
          }
        } catch (ServerArchipelException se) {
          // A failed execution is recorded as result 1 with an empty status, so an execution
          // record is still written for this script.
          scriptResult = 1;
          statusMessage = "";
          msg = res.getString("msgError") + ": " + res.getString("msgScriptExecutionFailed");
          addToLog(logProcessing, msg, 3);
          ExceptionHandlerServer.handleWithLogOnly(se, se.getMessage());
        }
        // Create database script execution record.
        DatabaseScriptExecution dse = createDatabaseScriptExecution(invoiceHeader, customerID, ds, reference, comment,
            scriptResult, statusMessage);
        // One record per script, whether it succeeded or failed.
        pdDatabaseScriptExecution.create(dse);
      }
      // Single commit after all scripts; an exception that reaches the outer catch skips it, and
      // the method then returns false once the exception is handled.
      Transaction.commit();
      return ("".equals(msg));
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    return false;
  }

  private String createExportFile(InvoiceHeader invoiceHeader, String msg, ScheduledProcessLogFile logProcessing,
      DatabaseScript ds, Clob fileContent, String exportFolder, char fileSeparatorFromClientEnv)
      throws ServerArchipelException {
    // Get separator for host this process is running in.
    char fileSeparatorFromServerEnv = File.separatorChar;
    // In case fileSeparatorFromClientEnv has not been set, use the server one
    if (fileSeparatorFromClientEnv == 0) {
      fileSeparatorFromClientEnv = fileSeparatorFromServerEnv;
    }
    // For example, prefix "INV", invoice number 1001 and extension "txt" give "INV_1001.txt".
    String exportFileName =
        ds.getFileNamePrefix() + "_" + invoiceHeader.getInvoiceNumber() + "." + ds.getFileNameExtension();

    // Normalizing removes redundant "." and ".." segments; both slash kinds are then turned into
    // the server's separator so the path resolves on this host.
    exportFolder = Paths.get(exportFolder).normalize().toString();
    // handling file separators
    exportFolder = exportFolder.replace('\\', fileSeparatorFromServerEnv);
    exportFolder = exportFolder.replace('/', fileSeparatorFromServerEnv);

    Path completeFilePath = Paths.get(exportFolder, exportFileName);
    // Create the path if needed
    try {
      // A failed directory creation only sets msg and logs it; execution goes on to the write
      // step.
      if ((!Files.exists(Paths.get(exportFolder)))) {
        Files.createDirectories(Paths.get(exportFolder));
      }
    } catch (SecurityException se)// Invalid write permissions
    {
      msg = res.getString("msgError") + ": " + res.getString("msgFile") + " " + exportFolder + " "
          + res.getString("msgFileCantBeAccessed");
      addToLog(logProcessing, msg, 3);
    } catch (IOException ioe)// Invalid paths, too many levels etc.
    {
      msg = res.getString("msgError") + ": " + res.getString("msgFile") + " " + exportFolder + " "
          + res.getString("msgFileCantBeCreated");
      addToLog(logProcessing, msg, 3);
    }
    // The writer is opened on the target path before the existence check below, and the Clob is
    // read as a character stream line by line.
    try (BufferedReader reader = new BufferedReader(fileContent.getCharacterStream());
        BufferedWriter writer = new BufferedWriter(
            new FileEncodingWriter(completeFilePath.toString()))) {
      String line;
      // Create file
      try {
        if (!Files.exists(completeFilePath)) {
          Files.createFile(completeFilePath);
        }
      } catch (SecurityException se)// Invalid write permissions
      {
        msg = res.getString("msgError") + ": " + res.getString("msgFile") + " " + completeFilePath + " "
            + res.getString("msgFileCantBeAccessed");
        addToLog(logProcessing, msg, 3);
      } catch (IOException ioe)// Invalid paths, too many levels etc.
      {
        msg = res.getString("msgError") + ": " + res.getString("msgFile") + " " + completeFilePath + " "
            + res.getString("msgFileCantBeCreated");
        addToLog(logProcessing, msg, 3);
      }

      // Input lines separated by newline
      while ((line = reader.readLine()) != null) {
        // Can be empty or may contain text, empty lines produced by database
        // script code.
        writer.write(line);
        // newLine writes the server platform's line separator, so output line endings follow the
        // server, not the script.
        writer.newLine();
      }
    } // reader and writer are closed automatically, an IOException may be
      // produced when streams getting closed.
    catch (Exception e) {
      // IOExceptions suppressed while closing the streams are logged before the main exception is
      // handled.
      for (Throwable t : e.getSuppressed()) {
        if (t instanceof IOException) {
          ExceptionHandlerServer.handleWithLogOnly((IOException) t, "Error closing streams");
        }
      }
      ExceptionHandlerServer.handle(e);
    }
    return msg;
  }

  /**
   * Default folder is the plant's PDFEXPORTPATH setting plus the separator and the debtor number;
   * for example, "/exports" and debtor 42 give "/exports/42" on Unix. A store location of 1
   * replaces this with the script's specific location.
   */
  private String getExportFolderForDatabaseScript(DatabaseScript ds, long debtorNumber)
      throws ServerArchipelException {
    String exportFolder = "";
    exportFolder =
        AppServer.getInstance()
            .getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                "PDFEXPORTPATH")
            + File.separatorChar + debtorNumber;

    if (ds.getStoreLocation() == 1) {
      exportFolder = ds.getSpecificLocation();
    }
    return exportFolder;
  }

  private DatabaseScriptExecution createDatabaseScriptExecution(InvoiceHeader invoiceHeader, long customerID,
      DatabaseScript ds, String reference, String comment, int scriptResult, String statusMessage) {
    DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
    databaseScriptExecution.setResult(scriptResult);
    databaseScriptExecution.setStatusMessage(statusMessage);
    databaseScriptExecution.setDatabaseScript(ds);
    databaseScriptExecution.setReference(
        (reference != null && !"".equals(reference)) ? reference : "" + invoiceHeader.getInvoiceNumber());
    // An empty comment is stored as null rather than as an empty string.
    databaseScriptExecution.setComment((comment != null && !"".equals(comment)) ? comment : null);
    databaseScriptExecution.setScript(ds.getScript());
    databaseScriptExecution.setCustomer(new Customer(customerID));
    // Links the invoice by ID only, through a new header object.
    databaseScriptExecution.setInvoiceHeader(new InvoiceHeader(invoiceHeader.getID()));
    return databaseScriptExecution;
  }

  private synchronized ScheduledProcessLogFile createLogFile(String directory, String fileName,
      long absLogProcessJobID, int settingLogDestination) {
    // Timestamp mask made of year, month and day, an underscore, the hour, a literal "h" and the
    // minutes.
    String logMask = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now());
    // Removes slashes, backslashes, colons, quotes, angle brackets and similar characters from the
    // name.
    fileName = fileName.replaceAll("\\\\|/|:|/(?)/|\"|<|>|/|[(.*?/|)]|", "");
    String folder = null;
    // An empty log folder setting leaves the directory relative.
    if (ABSFolders.getInstance().getLogFolder().length() > 0) {
      folder = ABSFolders.getInstance().getLogFolder() + directory;
    } else {
      folder = directory;
    }

    String subFileName = null;
    subFileName = fileName;
    // Appending the session object ID makes the file name differ per session, while subFileName
    // keeps the bare name.
    fileName = fileName + AppServer.getCurrentSession().getObjectID();
    try {
      return new ScheduledProcessLogFile(fileName, logMask, null,
          0, absLogProcessJobID, settingLogDestination, folder, subFileName);
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      // Returns null so callers continue without a log file.
      return null;
    }
  }

  /**
   * Callers pass priority 1 for progress messages and 3 for errors; every message also goes to the
   * progress listener when one is set.
   */
  private void addToLog(ScheduledProcessLogFile fw, String message, int priority) {
    try {
      if (fw != null) {
        fw.addMessageLinePlusNewLine(message, priority);
      }
      if (proxyPL != null) {
        proxyPL.setMessage(message);
      }
    } catch (ServerArchipelException ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
  }
}
