/*
 * Emails generated PDF reports of four report types to customers for one plant, while subclasses
 * choose the report type, select the rows and mark them sent. The main sendReportsByEmail overload
 * loads the resource bundle and the log, then checks the mail settings, the export folder and the
 * email setting for the document type. It then walks the selected entities, regenerating missing
 * delivery note or container usage PDFs on the report server before attaching them. Each entity is
 * mailed alone, or, when grouping is on, the entities are sorted and batched per customer and
 * contact person into one attachment. Status updates go through self(this) into methods marked
 * REQUIRES_NEW, and the run's counts decide the plant process status.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class SendReportsByEmail implements MethodObject {

  /**
   * Joins the translated message fragments that make up every log line.
   */
  private static final String SPACE = " ";
  /**
   * Base names for the PDF files; getFileName adds the customer or route-control folder, an
   * optional suffix and ".pdf".
   */
  private static final String REPORTFILENAME_DELIVERYNOTE = "DeliveryNote";
  private static final String REPORTFILENAME_CORRECTIONTICKET = "CorrectionTicket";
  private static final String REPORTFILENAME_CONSIGNMENTNOTE = "ConsignmentNote";
  /**
   * A SOILREPORTFORMAT value of 0 picks this name; any other value picks the Detail name below.
   */
  public static final String REPORTFILENAME_ONSITESCANLIST = "ReportOnSiteScan";
  public static final String REPORTFILENAME_ONSITESCANLISTDETAIL = "ReportOnSiteScanDetail";
  private static final String REPORTFILENAME_ORDERFORM = "OrderForm";
  private static final String REPORTFILENAME_CONTAINERUSAGE = "ReportContainerUsage";
  /**
   * Loaded at the start of each run from the SendInvoice_Res bundle in the session locale; every
   * message builder here reads it, so those helpers work only after a run has started.
   */
  private ABSResourceBundle res;

  /**
   * Returned by the subclass through getReportType; it selects the file names, the export-folder
   * setting, the document type used for the email setting and which PDFs are regenerated.
   */
  protected enum ReportType {
    DELIVERYNOTE, CONSIGNMENTNOTE, ONSITESCANLIST, CONTAINERUSAGE
  };

  /**
   * Captured when the instance is created, not once per run; its locale and its current business
   * unit are used by every later run.
   */
  private Session session = AppServer.getCurrentSession();
  /**
   * Created by createLogFile at the start of each run; write and its helpers add lines to it.
   */
  ScheduledProcessLogFile log;
  /**
   * When true, entities are sorted and sent as one attachment per customer and contact person; it
   * is set through setGrouppingUsed before a run.
   */
  private boolean grouppingUsed;
  private IPDEmailSetting pdEmailSetting;
  private IPDPackingNote pdPackingNote;
  private IPDReportParam pdReportParam;
  private IPDLanguage pdLanguage;
  private IPDStop pdStop;
  private IPDRouteControl pdRouteControl;
  private MailSender mailSender = null;
  /**
   * Set only by the PlantProcess overload; the other overloads keep whatever value it already
   * holds, which is null on a fresh instance, and every status update is skipped while it is null.
   */
  private PlantProcess plantProcess;
  protected HelperService helperService;
  
  /**
   * Read again at many steps of a run and for each entity, so all steps see the same type only if
   * the return value stays fixed.
   */
  protected abstract ReportType getReportType();

  /**
   * Selects the entities to mail for a plant when no client ids are given; a null or empty result
   * ends the run with a nothing-found info line.
   */
  protected abstract ArrayList<POEmailEntity> getDataToProcess(long plantID) throws Exception;

  /**
   * Selects entities from ids passed by a client call; null and empty results are handled the same
   * way, and the report server connection test is skipped on this path.
   */
  protected abstract ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList persistentObjectIds) throws Exception;

  /**
   * Marks one entity as sent; it is reached only through innerUpdateEmailStatusToSent or
   * updateEmailStatusToSend.
   */
  protected abstract void updateEmailStatusToSent(long entityID) throws Exception;

  /**
   * Names the log after the report type and the current timestamp, and ties it to the job ID and
   * destination worked out by the caller; it must run before any write call, because write uses
   * the log field.
   */
  protected void createLogFile(long absLogProcessJobID, int systemSettingLogDestination)
      throws ServerArchipelException {
    log = new ScheduledProcessLogFile(getLogFileName(),
                                      ABSStringUtils.getTimestampToString(new Timestamp(System
                                          .currentTimeMillis())), absLogProcessJobID,
                                      systemSettingLogDestination);
  }

  /**
   * Sends reports by email for one plant
   * 
   * @param plantProcess
   * @param absLogProcessJob
   * @throws Exception
   */
  public void sendReportsByEmail(PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob)
      throws Exception {
    // Stored so that the shared run can record failure statuses on this process.
    this.plantProcess = plantProcess;
    sendReportsByEmail(plantProcess.getPlant(), absLogProcessJob);
  }

  public void sendReportsByEmail(Plant plant, AbsLogProcessJob absLogProcessJob) throws Exception {
    // A null id list makes the run take its entities from getDataToProcess, which is the server
    // path.
    sendReportsByEmail(plant, absLogProcessJob, null);
  }

  /**
   * Builds the full path of the PDF expected for an entity from a base name chosen by report type,
   * plus a folder and a suffix. With export path /exp, customer 1001, note 55 and origin 3 for a
   * delivery note, the result is /exp/1001/CorrectionTicket_55.pdf when / is the separator.
   * Container usage uses the route control ID as the folder and the entity ID as the suffix, and
   * on-site scan lists have no suffix.
   */
  private String getFileName(String pdfExportPath, POEmailEntity entity)
      throws ServerArchipelException {
    String fileName = null;

    // get file name
    switch (getReportType()) {
    case DELIVERYNOTE:
      // Origin 3 selects the correction ticket name; every other origin uses the delivery note
      // name.
      if (entity.getPnOrigin() == 3) {
        fileName = REPORTFILENAME_CORRECTIONTICKET;
      } else {
        fileName = REPORTFILENAME_DELIVERYNOTE;
      }
      break;
    case CONSIGNMENTNOTE:
      fileName = REPORTFILENAME_CONSIGNMENTNOTE;
      break;
    case ONSITESCANLIST:
      fileName = AppServer.getIntSettingValue("SOILREPORTFORMAT") == 0
                     ? REPORTFILENAME_ONSITESCANLIST : REPORTFILENAME_ONSITESCANLISTDETAIL;
      break;
    case CONTAINERUSAGE:
      fileName = REPORTFILENAME_CONTAINERUSAGE;
      break;
    default:
      // do nothing - cannot be
    }

    // add path and extension
    switch (getReportType()) {
    case DELIVERYNOTE:
    case CONSIGNMENTNOTE:
      fileName = pdfExportPath + File.separator + entity.getCustomerNumber() + File.separator
                     + fileName + "_" + entity.getNoteNumber() + ".pdf";
      break;
    case ONSITESCANLIST:
      fileName = pdfExportPath + File.separator + entity.getCustomerNumber() + File.separator + fileName
                     + ".pdf";
      break;
    case CONTAINERUSAGE:
      fileName = pdfExportPath + File.separator + entity.getRouteControlID() + File.separator
                     + fileName + "_" + entity.getID() + ".pdf";
      break;
    default:
      // do nothing - cannot be
    }

    return fileName;
  }

  /**
   * Sends the reports of the current report type via email to customers.<br>
   * If no persistentObjectId is given (i.e. if the method is not called from client),<br>
   * all reports to email will be selected by getDataToProcess.<br>
   * If persistentObjectId is given, the data is selected by getDataToProcessFromClient.
   * 
   * @param plant
   * @param absLogProcessJob
   * @param persistentObjectId
   * @throws Exception
   */
  public void sendReportsByEmail(Plant plant, AbsLogProcessJob absLogProcessJob,
      ArrayList persistentObjectId) throws Exception {
    // file log declarations:
    long absLogProcessJobID = -1;
    // These defaults, job ID -1 and destination 1, apply only when no job is given; with a job,
    // the destination is 2 when it also writes to a file and 0 otherwise.
    int systemSettingLogDestination = 1;
    String msg = null;
    int noOfLinesRead = 0, noOfLinesProcessed = 0, noOfErrors = 0;
    EmailSetting emailSetting = null;

    boolean ok;

    try {
      // Must be loaded first, because every message below reads it, msgProcessWillBeStopped
      // included; the catch block checks it for null because a failure here on a fresh instance
      // leaves it unset.
      res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());

      if (absLogProcessJob != null) {
        absLogProcessJobID = absLogProcessJob.getID();
        systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
      }

      // create log file:
      createLogFile(absLogProcessJobID, systemSettingLogDestination);

      // message telling that process will be stopped:
      String msgProcessWillBeStopped = res.getString("msgProcessWillBeStopped1") + SPACE
                                           + getTranslatedDocumentName(true) + SPACE
                                           + res.getString("msgProcessWillBeStopped2");

      // WHERE ARE THE DATA RETRIEVED FROM?
      // if persistentObjectId was set it means that the caller is the client:
      // data retrieved from client, if not from server:
      //

      // PARAMETER CHECKINGS ------------------------------------------------------- :
      //

      // check System Settings, if not correctly set, reject:
      // - MAILPORT
      // - MAILUSERNAME
      // - MAILUSERPASSWORD
      // - SMTPSERVERNAME
      // - PDFEXPORTPATH / EXPORTDIRCNTUSAGERPT

      int mailPort = 0;
      // Each mail setting is read in its own try, so a read failure is logged and treated as a
      // missing value, and the run then stops with a specific error and a FAILED status instead of
      // reaching the outer catch.
      try {
        mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        mailPort = 0;
      }
      // A port of 0 counts as unset, whether it was read as 0 or defaulted after a failed read;
      // returning here also skips the footer and the final status block.
      if (mailPort == 0) {
        writeError(res.getString("msgNoMailPort") + " MAILPORT. " + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      String mailUserName = null;
      try {
        mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        mailUserName = null;
      }
      // The value user is rejected in any letter case, the same as null.
      if (mailUserName == null || "user".equalsIgnoreCase(mailUserName)) {
        writeError(res.getString("msgNoMailUserName") + " MAILUSERNAME. " + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      String mailUserPass = null;
      try {
        mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        mailUserPass = null;
      }
      // A single dash is rejected the same as a missing password.
      if (mailUserPass == null || "-".equalsIgnoreCase(mailUserPass)) {
        writeError(res.getString("msgNoMailPassword") + " MAILUSERPASSWORD. " + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      String smtpServerName = null;
      try {
        smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        smtpServerName = null;
      }
      // The value mail.com, in any letter case, is rejected the same as a missing server name.
      if (smtpServerName == null || "mail.com".equalsIgnoreCase(smtpServerName)) {
        writeError(res.getString("msgNoSmtpServerName") + " SMTPSERVERNAME. "
                       + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      // Read without its own try, so a failure here goes to the outer catch.
      boolean emailViaSecureSMTPs = AppServer.getInstance()
                                        .getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

      String pdfExportPath = null;
      // Container usage reports use their own export-folder setting; the other report types share
      // PDFEXPORTPATH.
      String ssNameForPdfExportPath = (getReportType() == ReportType.CONTAINERUSAGE)
                                          ? "EXPORTDIRCNTUSAGERPT"
                                          : "PDFEXPORTPATH";
      try {
        pdfExportPath = AppServer.getInstance()
                            .getStringSettingValue(plant, ssNameForPdfExportPath);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        pdfExportPath = null;
      }

      boolean folderExists = false;
      // The path must name an existing directory; a plain file or a missing path stops the run.
      if (pdfExportPath != null) {
        File f = new File(pdfExportPath);
        folderExists = f.exists() && f.isDirectory();
      }
      if (!folderExists) {
        writeError(res.getString("msgInvalidPdfExportPath1") + SPACE + ssNameForPdfExportPath
                       + SPACE
                       + res.getString("msgInvalidPdfExportPath2") + SPACE + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      // Get EmailSetting for the document type, if not found (error), reject
      int docType = 0;
      // Delivery notes and consignment notes share document type 9, so the later docType == 9
      // checks apply to both.
      switch (getReportType()) {
      case DELIVERYNOTE:
      case CONSIGNMENTNOTE:
        docType = 9;
        break;
      case ONSITESCANLIST:
        docType = 13;
        break;
      case CONTAINERUSAGE:
        docType = 20;
        break;
      default:
        // do nothing; cannot be here
      }

      // The plant is set on the session's business unit object itself before the lookup, so that
      // object still holds this plant after the run.
      BusinessUnit currentBU = session.getCurrentBusinessUnit();
      currentBU.setPlant(plant);

      emailSetting = Main.getBean(ABSEmailUtil.class).getEmailSettingForBUAndDocType(currentBU, docType);

      // Without an email setting there is no sender, subject or body, so the run stops here.
      if (emailSetting == null) {
        writeError(res.getString("msgNoEmailSettings1") + SPACE + docType + SPACE
                       + res.getString("msgNoEmailSettings2") + SPACE + plant.getCode() + ". "
                       + msgProcessWillBeStopped);
        if (plantProcess != null) {
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        }
        return;
      }

      // Retrieval of the entities to be processed:
      ArrayList<POEmailEntity> data = null;
      if (persistentObjectId == null) {
        // called from server:
        data = getDataToProcess(plant.getID());
      } else {
        // called from client:
        data = getDataToProcessFromClient(persistentObjectId);
      }

      // An empty selection is logged as an info line, not an error; the return skips the footer
      // and leaves the plant process status untouched.
      if (data == null || data.isEmpty()) {
        msg = res.getString("No") + SPACE + getTranslatedDocumentName(true) + SPACE
                  + res.getString("nothingFound");

        writeMsg(msg);
        return;
      }

      // DEBUG ? ------------------------------------------------------------------- :
      //
      boolean debug = false;
      // Any nonzero DEBUG_LEVEL turns on mail debugging, and a failed read leaves it off.
      try {
        debug = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL") != 0;
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }

      // One sender is created per run, and sendOneEmail sets its server settings again before
      // every message.
      mailSender = new MailSender();
      mailSender.setDebug(debug);

      // Only server runs test the report server; a failed test is logged as an error, but the loop
      // still runs.
      if (persistentObjectId == null) { // if the caller is the server:

        // Initialize and test report server connection ----------------------------- :
        //
        SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
        sendReportsFromServer.initialize(pdfExportPath, 0);

        boolean connectionOk = sendReportsFromServer.testConnection();
        if (!connectionOk) {
          msg = res.getString("msgNoReportServerFound");
          writeError(msg);
        }
      }

      // loop through list and send emails: ---------------------------------------- :
      //

      POEmailEntity entity = null;
      String fileName = null;
      String orderFormName = null;
      File pdfFile = null;
      File pdfOrderForm = null;
      // Holds the validated mail settings and the export path for the send helpers.
      EmailFixedInfo emailFixedInfo = new EmailFixedInfo(smtpServerName, mailPort, mailUserName, mailUserPass,
                                                         pdfExportPath, emailViaSecureSMTPs);

      // -999 marks that no group has been started yet.
      long prevCustomerNumber = -999;
      long prevContactPersonNumber = -999;

      ArrayList<POEmailEntity> entitiesToZip = new ArrayList<POEmailEntity>();
      // Sorting by customer number and then contact person puts each group's entities next to each
      // other. The grouping branch needs this because it flushes whenever that pair changes.
      if (grouppingUsed) {
        Collections.sort(data, new MyEntityComparator());
      }

      for (Iterator<POEmailEntity> it = data.iterator(); it.hasNext();) {
        entity = it.next();

        noOfLinesRead += 1;

        // fName below is the bare file name of this path and is used only in log lines.
        fileName = getFileName(pdfExportPath, entity);

        // Only delivery notes and consignment notes get the has-not-been-sent suffix; for other
        // types it stays empty in error messages.
        String hasNotBeenSentMessage = "";
        switch (getReportType()) {
        case DELIVERYNOTE:
        case CONSIGNMENTNOTE:
          hasNotBeenSentMessage = getTranslatedDocumentName(false, entity.getPnOrigin()) + SPACE
                                      + res.getString("withNumber") + SPACE + entity.getNoteNumber()
                                      + SPACE
                                      + res.getString("hasNotBeenSent");
          break;
        default:
          break;
        }

        ok = true;

        pdfFile = new File(fileName);
        String fName = pdfFile.getName();
        if (ok) {
          // check that the customer has a file in the corresponding path:
          // if file does not exist or cannot be read, then reportserver has failed in the
          // meantime:
          if (getReportType() == ReportType.DELIVERYNOTE
                  && (!pdfFile.exists() || !pdfFile.isFile() || !pdfFile.canRead())) {

            // export delivery note:
            PackingNote pn = new PackingNote(entity.getID());
            // A missing or unreadable delivery note PDF is regenerated: the packing note is loaded
            // by the entity ID and exported to the same path, and the file check below decides
            // whether that worked.
            pdPackingNote.load(pn);
            exportDeliveryNote(pn, pdfExportPath, pdfFile);
          }

          // Container usage entities whose allowEmail is false are exported here; those with
          // allowEmail true must already have their PDF on disk.
          if (getReportType() == ReportType.CONTAINERUSAGE && !entity.isAllowEmail()) {
            // export report
            exportContainerUsage(entity, pdfExportPath, fileName, pdfFile);
          }

          // This check runs after any regeneration, so an export that failed without an exception
          // is still caught here.
          if (!pdfFile.exists() || !pdfFile.isFile() || !pdfFile.canRead()) {
            msg = res.getString("noPdfFile") + " " + entity.getCustomerNumber() + " "
                      + entity.getCustomerName() + getAdditionalInfo(entity) + ". "
                      + hasNotBeenSentMessage;
            writeError(msg);
            ok = false;
          }
        }
        if (ok && getReportType() == ReportType.CONSIGNMENTNOTE) {
          // The order form is looked for beside the consignment note, named OrderForm_ plus the
          // note number, and is attached only if that file exists.
          orderFormName = pdfExportPath + File.separator + entity.getCustomerNumber()
                              + File.separator
                              + REPORTFILENAME_ORDERFORM + "_" + entity.getNoteNumber() + ".pdf";
          pdfOrderForm = new File(orderFormName);
        }
        // check that the customer has email profile for this document:
        if (ok && docType == 9 && !entity.isAllowEmail()) {
          // For document type 9, an entity whose allowEmail flag is false is not mailed and is
          // counted as an error.
          msg = res.getString("noLevelFor") + SPACE
                    + getTranslatedDocumentName(false, entity.getPnOrigin()) + SPACE
                    + res.getString("msgSetupEmail") + SPACE + entity.getCustomerNumber()
                    + SPACE + entity.getCustomerName() + ". " + hasNotBeenSentMessage;
          writeError(msg);
          ok = false;
        }
        // check that there is an email address for the contact person:
        if (ok && (entity.getToEmailAddress() == null
                       || "".equals(entity.getToEmailAddress().trim()))) {
          // A contact person number above -999 means a contact person exists but has no address;
          // otherwise the message reports that there is no contact person.
          if (entity.getContactPersonNumber() > -999) {
            msg = res.getString("msgNoEmailForContactPerson") + SPACE + entity
                                                                            .getContactPersonNumber()
                      + SPACE + entity.getContactPersonName() + SPACE + res.getString("ofCustomer");
          } else {
            msg = res.getString("msgNoContactPerson");
          }
          msg = msg + SPACE + entity.getCustomerNumber() + SPACE + entity.getCustomerName()
                    + getAdditionalInfo(entity) + ". " + hasNotBeenSentMessage;

          writeError(msg);
          ok = false;
        }

        String[] fileVector = null;
        // add orderform file for consignmentnote:
        if (getReportType() == ReportType.CONSIGNMENTNOTE && pdfOrderForm != null
                && pdfOrderForm.exists()) {
          // A consignment note with an existing order form is sent with two attachments; every
          // other case sends the single PDF.
          fileVector = new String[2];
          fileVector[0] = pdfFile.getAbsolutePath();
          fileVector[1] = pdfOrderForm.getAbsolutePath();
        } else {
          fileVector = new String[1];
          fileVector[0] = pdfFile.getAbsolutePath();
        }

        // for non grouping option:
        if (!grouppingUsed) {
          // Each entity is sent and then marked sent on its own, so a failed status update after a
          // delivered mail is still counted as an error.
          if (ok) {
            ok = sendOneEmail(emailFixedInfo, emailSetting, entity, fileVector, fName);
          }

          // set status to SENT:
          if (ok) {
            try {
              // The call goes through self(this), as every REQUIRES_NEW method here is called, so
              // each status write commits on its own.
              self(this).innerUpdateEmailStatusToSent(entity.getID());
            } catch (Exception e) {
              ExceptionHandlerServer.handleWithLogOnly(e, "");
              if (docType == 9) {
                msg = res.getString("msgErrorUpdatingStatus") + SPACE
                          + getTranslatedDocumentName(false, entity.getPnOrigin()) + SPACE
                          + res.getString("withNumber") + SPACE + entity.getNoteNumber() + "!";
              }
              writeError(msg + SPACE + e.getMessage());
              ok = false;
            }
          }
        } else { // for the grouping option:
          if (ok) {
            // The first accepted entity starts the first group.
            if (prevCustomerNumber == -999) {
              prevCustomerNumber = entity.getCustomerNumber();
              prevContactPersonNumber = entity.getContactPersonNumber();
            }

            // A change of customer or contact person flushes the collected group and starts a new
            // one with the current entity. In this mode each entity accepted into a group counts
            // as processed, and the result of a flush is counted against the entity that triggered
            // it.
            if (entity.getCustomerNumber() == prevCustomerNumber
                    && entity.getContactPersonNumber() == prevContactPersonNumber) {
              entitiesToZip.add(entity);
            } else {
              ok = sendOneGrouppedEmail(emailFixedInfo, emailSetting, entitiesToZip);
              entitiesToZip = new ArrayList<POEmailEntity>();
              entitiesToZip.add(entity);

              prevCustomerNumber = entity.getCustomerNumber();
              prevContactPersonNumber = entity.getContactPersonNumber();
            }
          }
        }
        if (ok) {
          noOfLinesProcessed += 1;
        } else {
          noOfErrors += 1;
        }
        entity = null;
        // Removing each handled entity empties the selected list as the loop goes.
        it.remove();
      }

      // The last group is never flushed inside the loop, so it is sent here and counted once.
      if (!entitiesToZip.isEmpty()) {
        ok = sendOneGrouppedEmail(emailFixedInfo, emailSetting, entitiesToZip);
        if (ok) {
          noOfLinesProcessed += 1;
        } else {
          noOfErrors += 1;
        }
        prevCustomerNumber = -999;
        prevContactPersonNumber = -999;
      }

      // write footer: ------------------------------------------------------------- :
      //
      writeFooter(noOfLinesRead, noOfLinesProcessed, noOfErrors);
    } catch (Exception ex) {
      // An unexpected failure rolls back the current transaction and is logged; the counts reached
      // so far still feed the status block below, but no footer is written.
      Transaction.rollback();
      msg = res != null ? res.getString("msgErrorSendingEmails") : "";
      ExceptionHandlerServer.handleWithLogOnly(ex, msg);
      writeError(msg + (ex.getMessage() != null ? SPACE + ex.getMessage() + SPACE : ""));
    }

    // change status of plant process:
    // if no lines have been read, nothing to be done.
    // if errors occurred and nothing was processed, then status = ERROR
    // if some errors occurred, but others processed, then status = WARNING
    if (plantProcess != null) {
      // The status changes only when something was read and at least one error occurred; an
      // error-free run leaves the status as it was.
      if (noOfLinesRead != 0 && noOfErrors > 0) {
        if (noOfLinesProcessed == 0) {
          // all errors
          plantProcess.setStatus(PlantProcess.STATUS_FAILED);
        } else {
          // some errors
          plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
        }
      }
    }
  }

  /**
   * Marked to commit in a new transaction with REQUIRES_NEW propagation, so each entity's status
   * is written apart from the rest of the run.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void innerUpdateEmailStatusToSent(long entityID) throws Exception {
    updateEmailStatusToSent(entityID);
  }

  /**
   * For container usage reports only, adds route details to customer messages: the stop number
   * taken from noteNumber, then the route number and the driving date as dd-MM-yyyy when the route
   * control is found. Every other type returns an empty string.
   */
  public String getAdditionalInfo(POEmailEntity entity) throws ServerArchipelException {
    switch (getReportType()) {
    case CONTAINERUSAGE:
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
      RouteControl routeControl = pdRouteControl.loadRouteControlMinInfo(entity.getRouteControlID());
      String stopMsg = SPACE + res.getString("andStop") + SPACE + entity.getNoteNumber()
                           + ((routeControl != null)
                                  ? ", " + res.getString("route") + SPACE
                                        + routeControl.getRoute().getRouteNumber() + ", "
                                        + res.getString("date") + SPACE + sdf.format(routeControl.getDrivingDate())
                                  : "");
      return stopMsg;
    default:
      return "";
    }
  }

  /**
   * Builds a stamp of the form year-month-day_hour-minute from ABSCalendar, with no zero padding;
   * Calendar months start at 0, which is why 1 is added.
   */
  private static final String getTimeStr() {
    Calendar cal = ABSCalendar.getInstance();
    int monthNr = 1 + cal.get(Calendar.MONTH);
    return cal.get(Calendar.YEAR) + "-" + monthNr + "-" + cal.get(Calendar.DAY_OF_MONTH)
               + "_" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);
  }

  /**
   * Sends one mail for a customer group. It collects each entity's PDF path, plus an existing
   * order form for consignment notes, sends a lone file as it is, or packs several files into a
   * zip named from the customer number and time stamp in the customer's folder. It then marks
   * every entity sent. It returns false for a null or empty list, a failed send or a failed status
   * update.
   */
  private boolean sendOneGrouppedEmail(EmailFixedInfo emailFixedInfo, EmailSetting emailSetting,
      ArrayList<POEmailEntity> entities) throws Exception {
    if (entities != null && !entities.isEmpty()) {
      POEmailEntity firstEntity = entities.get(0);
      String msg = "";
      boolean ok = true;
      String orderFormName = "";
      File pdfFile = null;
      File pdfOrderForm = null;

      // build Zip file name based on customer code and todays time:
      String fileName = "";
      POEmailEntity entity = null;
      // The zip name uses the first entity's customer number; all entities in the group share it
      // because groups are split on customer number.
      String zipFileName = firstEntity.getCustomerNumber() + "_" + getTimeStr() + ".zip";
      String zipFile = emailFixedInfo.getPdfExportPath() + File.separator
                           + firstEntity.getCustomerNumber() + File.separator + zipFileName;
      ArrayList<String> files = new ArrayList<String>();
      // add all pdf files:
      try {
        for (Iterator<POEmailEntity> it = entities.iterator(); it.hasNext();) {
          entity = it.next();

          if (ok && getReportType() == ReportType.CONSIGNMENTNOTE) {
            orderFormName = emailFixedInfo.getPdfExportPath() + File.separator
                                + entity.getCustomerNumber()
                                + File.separator + REPORTFILENAME_ORDERFORM + "_"
                                + entity.getNoteNumber() + ".pdf";
            pdfOrderForm = new File(orderFormName);
          }

          fileName = getFileName(emailFixedInfo.getPdfExportPath(), entity);

          pdfFile = new File(fileName);
          if (getReportType() == ReportType.CONSIGNMENTNOTE && pdfOrderForm != null
                  && pdfOrderForm
                         .exists()) {
            files.add(pdfFile.getAbsolutePath());
            files.add(pdfOrderForm.getAbsolutePath());
          } else {
            files.add(pdfFile.getAbsolutePath());
          }
        }
        // A single file is mailed directly, and zipFileName then becomes that PDF's file name, so
        // the log names the real attachment.
        if (files.size() == 1) {
          zipFile = files.get(0);
          zipFileName = zipFile.substring(zipFile.lastIndexOf(File.separator) + 1);
        } else {
          // compress pdflist to zip file:
          ABSSystemUtils.packToZip(files, zipFile, false);
        }

        // send zip file:
        String[] fileVector = new String[1];
        fileVector[0] = zipFile;
        // The recipient comes from the entity the loop ended on, which has the same customer and
        // contact person as the rest of the group.
        ok = sendOneEmail(emailFixedInfo, emailSetting, entity, fileVector, zipFileName);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
        msg = zipFileName + SPACE + res.getString("msgCouldNotBeSentTo") + SPACE
                  + firstEntity.getCustomerNumber() + SPACE + firstEntity.getCustomerName() + " ("
                  + firstEntity.getToEmailAddress() + ")";
        writeError(msg + SPACE + e.getMessage());
        ok = false;
      } finally {
        // This always runs, whether sending succeeded or failed. In the single-file case zipFile
        // is the PDF itself, so that PDF is deleted here only after a successful send.
        if (ok || !files.contains(zipFile)) {
          File f = new File(zipFile);
          f.delete();
        }
        // With more than one file, the source PDFs and order forms that went into the zip are
        // deleted as well after a successful send.
        if (ok && files.size() > 1) {
          // delete all pdf files:
          files.forEach(x -> new File(x).delete());
        }
      }

      // The status update runs only after a successful send, for all entities of the group in one
      // call.
      if (ok) {
        // set status of all grouped entities to SENT
        try {
          self(this).updateEmailStatusToSend(entities);
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
          writeError(msg + SPACE + e.getMessage());
          ok = false;
        }
      }
      return ok;
    } else {
      return false;
    }
  }

  /**
   * Marks every given entity sent inside one transaction marked REQUIRES_NEW with commit, and
   * removes each entity from the list as it goes, so the caller's list is emptied by the time the
   * loop finishes.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void updateEmailStatusToSend(List<POEmailEntity> entities) throws Exception {
    // set status of all given entities to SENT
    Iterator<POEmailEntity> it = entities.iterator();
    while (it.hasNext()) {
      POEmailEntity entity = it.next();
      updateEmailStatusToSent(entity.getID());

      it.remove();
    }
  }

  /**
   * Method to export delivery note
   * 
   * @throws ServerArchipelException
   */
  public void exportDeliveryNote(PackingNote pn, String exportPath, File pdfFile)
      throws ServerArchipelException {
    // Any error in the export is passed to ExceptionHandler.handle and not rethrown, so the caller
    // learns the outcome only by checking the PDF file again.
    try {
      // get language code for report selection:
      Language l = pdLanguage.getLanguageForCustomer(pn.getCustomer().getID());
      // The customer's language is tried first, then getLanguageCode for the same customer ID; the
      // code stays null if both lookups return null.
      String languageCode = null;
      if (l != null) {
        languageCode = l.getCode();
      } else {
        // fall back to the customer's language code:
        l = pdLanguage.getLanguageCode(pn.getCustomer().getID());
        if (l != null) {
          languageCode = l.getCode();
        }
      }

      // set delivery note printing engine
      ReportEngineNew ren = null;
      ReportParam rp = null;
      ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
      // Origin 3 prints CorrectionTicket.rpt with only the note number; other origins print
      // DeliveryNote.rpt with the note number, 1 and the language code, plus the fixed extra
      // values N and 0.
      if (pn.getOrigin() == 3) {
        ren = new ReportEngineNew("CorrectionTicket.rpt");
        rp = new ReportParam(pn.getNoteNumber());
      } else {
        ren = new ReportEngineNew("DeliveryNote.rpt");
        rp = new ReportParam(pn.getNoteNumber(), 1,
                             String.valueOf(languageCode));
        rp.setStringValue1("N");
        rp.setNumber1Value(0);
      }
      parameters.add(rp);
      // The parameters are stored first, and the returned run ID is handed to the report as
      // PARAM_REPORT_RUN_ID.
      long reportRunID = pdReportParam.createReportParams(parameters);

      long pnNumber = pn.getNoteNumber();
      long custNumber = pn.getCustomer().getNumber();

      // prepare info about email to remove attachment name if only one archive is generated:
      ren.setInvoiceInfo(new ReportInvoiceInfo(pnNumber, 4,
                                               custNumber, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));

      ren.setParameter("{?REPRINT}", String.valueOf(false));
      ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",
                       String.valueOf(true));

      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
      // The report server port and host come from ServerMgr and are set on the shared
      // PrintingEngineManager before it connects, on every export.
      PrintingEngineManager.getInstance()
          .setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
      PrintingEngineManager.getInstance()
          .setReportServerName(ServerMgr.getInstance().getReportServerHost());

      ren.setPdfExportPath(exportPath);

      // connect and export report on the server
      PrintingEngineManager.getInstance().connectReportServer();
      PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);

      // if export ok change email status:
      if (pdfFile.exists() && pdfFile.isFile() && pdfFile.canRead()) {
        // Only a readable file at the expected path counts as success, and it sets EMAILSTATUS on
        // the packing note through a separate REQUIRES_NEW call.
        self(this).updateEmailStatusForPackingNote(pn);
      }

    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Writes 1 to the EMAILSTATUS column of this packing note's PACKINGNOTE row and commits in its
   * own transaction.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void updateEmailStatusForPackingNote(PackingNote pn) throws ServerArchipelException {
    pdPackingNote.updateColumn("PACKINGNOTE", "EMAILSTATUS", pn.getID(), Integer.valueOf(1));
  }

  /**
   * Method to export container usage report
   * 
   * @throws ServerArchipelException
   */
  public void exportContainerUsage(POEmailEntity entity, String exportPath, String fileName, File pdfFile)
      throws ServerArchipelException {
    // As in exportDeliveryNote, errors are handled here without being rethrown, and success is
    // judged by the PDF file afterwards.
    try {
      ReportEngineNew ren = null;
      String languageCode = null;
      // Only getLanguageForCustomer is tried here; with no language found, both language
      // parameters are left unset.
      Language language = pdLanguage.getLanguageForCustomer(entity.getCustomerID());
      if (language != null) {
        languageCode = language.getCode();
      }

      // set container usage printing engine
      ren = new ReportEngineNew("ReportContainerUsage.rpt");
      // prepare info about email to remove attachment name if only one archive is generated:
      ren.setInvoiceInfo(new ReportInvoiceInfo(entity.getID(), 4,
                                               entity.getRouteControlID(), AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));

      ren.setParameter("{?REPRINT}", String.valueOf(false));
      // The entity ID is passed as the stop ID, which matches the entity ID suffix in the file
      // name from getFileName.
      ren.setParameter("{?PARAM_STOP_ID}", String.valueOf(entity.getID()));
      if (languageCode != null) {
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",
                         String.valueOf(true));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
      }
      PrintingEngineManager.getInstance()
          .setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
      PrintingEngineManager.getInstance()
          .setReportServerName(ServerMgr.getInstance().getReportServerHost());

      ren.setPdfExportPath(exportPath);

      // connect and export report on the server
      PrintingEngineManager.getInstance().connectReportServer();
      PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);

      // if export ok change email status:
      if (pdfFile.exists() && pdfFile.isFile() && pdfFile.canRead()) {
        // On success, the stop records the file name and the route control's container usage email
        // flag is cleared, both in one new transaction.
        self(this).updateEmailCNTUsageReportForRouteAndRouteControl(entity, fileName);
      }

    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Stores the generated file name on the stop and sets the route control's container usage email
   * flag to false, committing both in a REQUIRES_NEW transaction.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void updateEmailCNTUsageReportForRouteAndRouteControl(POEmailEntity entity, String fileName)
      throws ServerArchipelException {
    pdStop.updateStopForPDFCntUsageReportGeneration(entity.getID(), fileName);
    pdRouteControl.updateEmailCNTUsageRpt(entity.getRouteControlID(), false);
  }

  /**
   * Sets up the shared mailSender from the fixed info, builds the to, cc and bcc arrays, waits the
   * setting's delay, then sends with the setting's sender, subject and body. It logs an info line
   * and returns true on success. Any exception is logged as an error naming fName and returns
   * false, so one failed mail does not stop the run.
   */
  private boolean sendOneEmail(EmailFixedInfo emailFixedInfo, EmailSetting emailSetting,
      POEmailEntity entity, String[] fileVector, String fName) throws Exception {
    String msg = "";
    boolean ok = true;
    try {
      mailSender.setSmtpServer(emailFixedInfo.getSmtpServerName());
      mailSender.setMailPort(emailFixedInfo.getMailPort());
      mailSender.setUserName(emailFixedInfo.getMailUserName());
      mailSender.setPassword(emailFixedInfo.getMailUserPass());
      mailSender.setUseSTARTTLS(emailFixedInfo.isEmailViaSecureSMTPs());

      ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
      String[] to = absEmailUtil.getEmailAddresses(entity.getToEmailAddress());
      String[] cc = absEmailUtil.getEmailAddresses(emailSetting.getToCC());
      String[] bcc = absEmailUtil.getEmailAddresses(emailSetting.getToBCC());

      // A nonzero delay, in the milliseconds Thread.sleep takes, pauses before every message, each
      // group mail included.
      if (emailSetting.getDelay() != 0) {
        Thread.sleep(emailSetting.getDelay());
      }
      mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(),
                           emailSetting.getSubject(), emailSetting.getBody(), fileVector);
      msg = fName + SPACE + res.getString("sentSuccessfully") + SPACE
                + entity.getCustomerNumber() + SPACE
                + entity.getCustomerName() + " (" + entity.getToEmailAddress() + ")";
      writeMsg(msg);
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      msg = fName + SPACE + res.getString("msgCouldNotBeSentTo") + SPACE
                + entity.getCustomerNumber() + SPACE
                + entity.getCustomerName() + " (" + entity.getToEmailAddress() + ")";
      writeError(msg + SPACE + e.getMessage());
      ok = false;
    }
    return ok;
  }

  /**
   * Gives the log base name for each report type; types without a case get an empty name.
   */
  private String getLogFileName() {
    switch (getReportType()) {
    case DELIVERYNOTE:
      return "BatchEmailDeliveryNotes";
    case CONSIGNMENTNOTE:
      return "BatchEmailConsignmentNotes";
    default:
      return "";
    }
  }

  /**
   * Origin -1 never matches the correction ticket case, so delivery notes always use the delivery
   * note words here.
   */
  private String getTranslatedDocumentName(boolean plural) {
    return this.getTranslatedDocumentName(plural, -1);
  }

  /**
   * Picks the translated singular or plural word; for delivery notes, origin 3 switches to
   * correction tickets, and on-site scan lists fall to the empty default.
   */
  private String getTranslatedDocumentName(boolean plural, int pnOrigin) {
    switch (getReportType()) {
    case DELIVERYNOTE:
      if (pnOrigin == 3) {
        return plural ? res.getString("corrTickets") : res.getString("corrTicket");
      } else {
        return plural ? res.getString("delNotes") : res.getString("delNote");
      }
    case CONSIGNMENTNOTE:
      return plural ? res.getString("consNotes") : res.getString("consNote");
    case CONTAINERUSAGE:
      return plural ? res.getString("containerUsageRpts") : res.getString("containerUsageRpt");
    default:
      return "";
    }
  }

  /**
   * Writes a blank line, then either a nothing-read line or three count lines whose numbers are
   * left-padded so they line up. The pad width is the longest label length minus this label's
   * length, plus 10: labels of 20, 24 and 25 characters give widths 15, 11 and 10.
   */
  private void writeFooter(int noOfLinesRead, int noOfLinesProcessed, int noOfErrors)
      throws Exception {
    writeMsg(" ");
    if (noOfLinesRead == 0) {
      writeMsg(res.getString("msgNothing1") + SPACE + getTranslatedDocumentName(true)
                   + SPACE + res.getString("msgNothing2"));
    } else {
      String msg1 = res.getString("noOf") + SPACE + getTranslatedDocumentName(true) + SPACE
                        + res.getString("msgRead")
                        + ":";
      String msg2 = res.getString("noOf") + SPACE + getTranslatedDocumentName(true) + SPACE
                        + res.getString("msgProcessedOk")
                        + ":";
      String msg3 = res.getString("noOf") + SPACE + getTranslatedDocumentName(true) + SPACE
                        + res.getString("msgNotProcessed")
                        + ":";
      int maxLength = msg1.length();
      if (msg2.length() > maxLength) {
        maxLength = msg2.length();
      }
      if (msg3.length() > maxLength) {
        maxLength = msg3.length();
      }
      writeMsg(msg1 + SPACE
                   + ABSStringUtils.LeftPad(noOfLinesRead + "",
                                             maxLength - msg1.length() + 10));
      writeMsg(msg2 + SPACE
                   + ABSStringUtils.LeftPad(noOfLinesProcessed + "",
                                             maxLength - msg2.length() + 10));
      writeMsg(msg3 + SPACE
                   + ABSStringUtils.LeftPad(noOfErrors + "", maxLength - msg3.length() + 10));
    }
  }

  /**
   * Errors go to the log with priority 3, and info lines from writeMsg go with priority 1.
   */
  protected void writeError(String msg) throws Exception {
    write(msg, 3);
  }

  protected void writeMsg(String msg) throws Exception {
    write(msg, 1);
  }

  /**
   * A failure while adding the line is caught here and passed to ExceptionHandlerServer.handle.
   */
  protected void write(String msg, int priority) throws Exception {
    try {
      log.addMessageLine(msg, priority, true);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
  }

  public void setGrouppingUsed(boolean grouppingUsed) {
    this.grouppingUsed = grouppingUsed;
  }

  public boolean isGrouppingUsed() {
    return grouppingUsed;
  }

  /**
   * One row to be mailed, built by the subclass selection methods. routeControlID and customerID
   * are not constructor arguments and stay 0 until their setters are called; container usage
   * entities need them for file names, route info and the language lookup.
   */
  static public final class POEmailEntity {
    private long ID;
    private long customerNumber;
    private long noteNumber;
    private String toEmailAddress;
    private String customerName;
    private long contactPersonNumber;
    private String contactPersonName;
    private boolean allowEmail;
    private int pnOrigin;
    private long routeControlID;
    private long customerID;

    public POEmailEntity(long ID, long noteNumber, long customerNumber, String customerName, long contactPersonNumber,
                         String contactPersonName, String toEmailAddress, boolean allowEmail,
                         int pnOrigin) {
      this.ID = ID;
      this.noteNumber = noteNumber;
      this.customerNumber = customerNumber;
      this.customerName = customerName;
      this.contactPersonNumber = contactPersonNumber;
      this.contactPersonName = contactPersonName;
      this.toEmailAddress = toEmailAddress;
      this.allowEmail = allowEmail;
      this.pnOrigin = pnOrigin;
    }

    public void setCustomerNumber(long customerNumber) {
      this.customerNumber = customerNumber;
    }

    public long getCustomerNumber() {
      return customerNumber;
    }

    public void setNoteNumber(long noteNumber) {
      this.noteNumber = noteNumber;
    }

    public long getNoteNumber() {
      return noteNumber;
    }

    public void setID(long ID) {
      this.ID = ID;
    }

    public long getID() {
      return ID;
    }

    /**
     * Stores the raw address string that sendOneEmail later turns into an array of recipients.
     */
    public void setToEmailAddresses(String toEmailAddress) {
      this.toEmailAddress = toEmailAddress;
    }

    public String getToEmailAddress() {
      return toEmailAddress;
    }

    public void setCustomerName(String customerName) {
      this.customerName = customerName;
    }

    public String getCustomerName() {
      return customerName;
    }

    public void setContactPersonNumber(long contactPersonNumber) {
      this.contactPersonNumber = contactPersonNumber;
    }

    public long getContactPersonNumber() {
      return contactPersonNumber;
    }

    public void setContactPersonName(String contactPersonName) {
      this.contactPersonName = contactPersonName;
    }

    public String getContactPersonName() {
      return contactPersonName;
    }

    public void setAllowEmail(boolean allowEmail) {
      this.allowEmail = allowEmail;
    }

    public boolean isAllowEmail() {
      return allowEmail;
    }

    public void setPnOrigin(int pnOrigin) {
      this.pnOrigin = pnOrigin;
    }

    public int getPnOrigin() {
      return pnOrigin;
    }

    public long getRouteControlID() {
      return routeControlID;
    }

    public void setRouteControlID(long routeControlID) {
      this.routeControlID = routeControlID;
    }

    public long getCustomerID() {
      return customerID;
    }

    public void setCustomerID(long customerID) {
      this.customerID = customerID;
    }
  }

  /**
   * Orders by customer number and then by contact person number, both ascending, with null entries
   * sorted after all others. For example, the pairs (5,2), (3,9) and (5,1) sort to (3,9), (5,1),
   * (5,2), which keeps each group's entities together.
   */
  public static final class MyEntityComparator implements Comparator<POEmailEntity> {
    @Override
    public int compare(POEmailEntity o1, POEmailEntity o2) {
      if (o1 != null && o2 == null) {
        return -1;
      } else if (o1 == null && o2 != null) {
        return 1;
      } else if (o1 == null && o2 == null) {
        return 0;
      } else { // compare customer number
        if (o1.getCustomerNumber() < o2.getCustomerNumber()) {
          return -1;
        } else if (o1.getCustomerNumber() > o2.getCustomerNumber()) {
          return 1;
        } else { // if same customer then compare contact person
          if (o1.getContactPersonNumber() < o2.getContactPersonNumber()) {
            return -1;
          } else if (o1.getContactPersonNumber() > o2.getContactPersonNumber()) {
            return 1;
          } else {
            return 0;
          }
        }
      }
    }
  }

  /**
   * Carries the settings validated at the start of a run to sendOneEmail and sendOneGrouppedEmail;
   * the group sender also uses its export path to find files.
   */
  private final static class EmailFixedInfo {
    private String smtpServerName;
    private int mailPort;
    private String mailUserName;
    private String mailUserPass;
    private String pdfExportPath;
    private boolean emailViaSecureSMTPs;

    public EmailFixedInfo(String smtpServerName, int mailPort, String mailUserName, String mailUserPass,
                          String pdfExportPath, boolean emailViaSecureSMTPs) {
      this.smtpServerName = smtpServerName;
      this.mailPort = mailPort;
      this.mailUserName = mailUserName;
      this.mailUserPass = mailUserPass;
      this.pdfExportPath = pdfExportPath;
      this.emailViaSecureSMTPs = emailViaSecureSMTPs;
    }

    public void setSmtpServerName(String smtpServerName) {
      this.smtpServerName = smtpServerName;
    }

    public String getSmtpServerName() {
      return smtpServerName;
    }

    public void setMailPort(int mailPort) {
      this.mailPort = mailPort;
    }

    public int getMailPort() {
      return mailPort;
    }

    public void setMailUserName(String mailUserName) {
      this.mailUserName = mailUserName;
    }

    public String getMailUserName() {
      return mailUserName;
    }

    public void setMailUserPass(String mailUserPass) {
      this.mailUserPass = mailUserPass;
    }

    public String getMailUserPass() {
      return mailUserPass;
    }

    public void setPdfExportPath(String pdfExportPath) {
      this.pdfExportPath = pdfExportPath;
    }

    public String getPdfExportPath() {
      return pdfExportPath;
    }

    public boolean isEmailViaSecureSMTPs() {
      return emailViaSecureSMTPs;
    }

    public void setEmailViaSecureSMTPs(boolean emailViaSecureSMTPs) {
      this.emailViaSecureSMTPs = emailViaSecureSMTPs;
    }
  }
}
