package obvatia.bl.invgen;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Template of every invoice run. {@link #generateInvoices} takes the input objects of the run
 * (customers, delivery notes, route controls, invoice headers ...) and:
 * <ol>
 * <li>opens the process-log job and the run log, reads the settings ({@link #initializeGeneralData}),</li>
 * <li>lets the run prepare its data for all inputs ({@link #initializeFixedData}); the run may replace
 * {@link #inputPersistentObjects} there (e.g. delivery notes by their customers),</li>
 * <li>per input object: {@link #validateParameters}, {@link #initializeFixedDataPersistentObjectDependent}
 * and {@link #doGenerate} (each run makes that its own transaction; a run that keeps a status on its
 * input sets it there, through {@link #doUpdateStatusOfPersistentObject}); an error for one object is
 * logged and the run goes on,</li>
 * <li>ends with {@link #endOperations} and closes the logs.</li>
 * </ol>
 * Per customer, a run delegates to a customer generator (cust package) that gets this generator as
 * its parent for logging and the shared {@link InvoiceEntities}.
 */
public abstract class AbstractInvoiceGenerator<T extends PersistentObject> extends GenericManager {

  public static final String MISSING_PRICE_FILE_NAME = "InvoiceMissingPrices";
  public static final String NOT_PROCESSED_FILE_NAME = "InvoiceNotProcessedNotes";
  public static final String NOT_CLOSED_BATCHES_FILE_NAME = "InvoiceNotClosedBatches";
  public static final String NOT_INVOICED_ACTIVITIES_FILE_NAME = "InvoiceNotInvoicedActivities";
  public static final String NOT_INVOICED_CUSTOMERS_FILE_NAME = "InvoiceNotInvoicedCustomers";
  public static final String DIRECT_MISSING_PRICE_FILE_NAME = InvoiceService.DIRECT_MISSING_PRICE_FILE_NAME;
  public static final String DIRECT_NOT_PROCESSED_FILE_NAME = InvoiceService.DIRECT_NOT_PROCESSED_FILE_NAME;
  public static final String PROCESSING_FILE_NAME = "InvoiceGeneration";

  protected static final int PRIORITY_INFO = 1;
  protected static final int PRIORITY_WARNING = 2;
  protected static final int PRIORITY_ERROR = 3;

  /** The objects the run invoices, one {@link #doGenerate} each. */
  protected List<T> inputPersistentObjects;
  protected InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO;
  protected InvoiceEntities invoiceEntities = new InvoiceEntities();
  /** Run log; its process-log job also takes the side logs (missing prices ...). */
  protected ScheduledProcessLogFile invoiceLog;
  protected ABSResourceBundle res;
  protected Session session;

  protected InvoiceLogger logMissingPrices;
  protected InvoiceLogger logNotProcessedNotes;
  protected InvoiceLogger logNotClosedBatches;
  protected InvoiceLogger logNotInvoicedActivities;
  protected InvoiceLogger logFinalization;
  public InvoiceLogger logNotInvoicedCustomers;

  protected int noOfMissingPrices;
  protected int noOfNotProcessedNotes;
  protected int noOfNotClosedBatches;
  protected int noOfNotInvoicedActivities;
  protected int noOfNotInvoicedCustomers;
  protected int noOfInvoicesGenerated;
  protected double generatedAmount;
  protected double lastGeneratedAmount;
  /** Invoice headers made by the run, returned by {@link #generateInvoices}. */
  protected ArrayList invoicesGenerated = new ArrayList();

  protected IPDCustomer pdCustomer;
  protected IPDCurrency pdCurrency;
  protected IPDPaymentTerms pdPaymentTerms;
  protected IPDInvoiceHeader pdInvoiceHeader;
  protected IPDRouteControl pdRouteControl;
  protected IPDRouteControlExtraInfo pdRouteControlExtraInfo;
  protected IPDRoute pdRoute;
  protected IPDRouteStop pdRouteStop;
  protected IPDStop pdStop;
  protected IPDCustomerActivities pdCustomerActivities;

  private ProxyCallbackProgressListener proxyPL;
  private InvoiceSettingAndModulesReader settingsAndModules;
  private final HashMap<PersistentObject, HashMap<GlobalCollection, List<?>>> globalCollections = new HashMap<>();

  // ---- template hooks ---------------------------------------------------------------------

  /** Reads a global collection for one input object (see {@link #getInitialGlobalCollection}). */
  protected abstract List<?> collect(T po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param)
      throws ServerArchipelException;

  /** Prepares the run for all inputs; may replace {@link #inputPersistentObjects}. */
  protected abstract void initializeFixedData(List<T> inputParams, InvoiceParametersForGlobalUseDTO param)
      throws ServerArchipelException;

  /** Loads what the run needs of one input object before it is invoiced. */
  protected abstract void initializeFixedDataPersistentObjectDependent(T obj) throws ServerArchipelException;

  /** Invoices one input object; returns the invoice headers made, or null. */
  public abstract ArrayList doGenerate(T po) throws ServerArchipelException;

  /** Marks the input object as invoiced (status of the note, route control ...). */
  public abstract void doUpdateStatusOfPersistentObject(T obj) throws ServerArchipelException;

  /** Whether the input object can be invoiced; false skips it. */
  protected boolean validateParameters(T obj) throws ServerArchipelException {
    // The default check rejects only a null object; a run overrides it to skip objects that cannot
    // be invoiced.
    return obj != null;
  }

  /** Reads the settings of the run; false stops the run before any input is processed. */
  public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    return true;
  }

  /** Locks the business-unit sequences the run draws numbers from. */
  protected void lockSequences() throws ServerArchipelException {
  }

  /** Soil tickets of an input object (route control); only the direct US run makes them. */
  public void doGenerateAndExportSoilTickets(T po) throws ServerArchipelException {
  }

  /**
   * Whether a stop can be invoiced: it must belong to a route control and not be cancelled
   * (status 4); a stop moved out (status 3) is invoiced through the stop it moved to.
   */
  protected boolean validateStopStatus(obvatia.bl.billing.Stop stop, obvatia.bl.delivery.RouteStop routeStop) {
    // A missing stop and a stop without a route control are both skipped; the customer number is
    // left empty when the route stop or its customer is unknown.
    if (stop == null || stop.getRouteControl() == null) {
      writeWarningLOG("\tNo stop found for the route stop of customer "
          + (routeStop != null && routeStop.getCustomer() != null ? routeStop.getCustomer().getNumber() : ""));
      return false;
    }
    // Only a cancelled stop is rejected here, so a moved stop passes this check.
    if (stop.getStatus() == obvatia.bl.billing.BillingService.STOP_STATUS_CANCELLED) {
      writeWarningLOG("\tStop is cancelled, not invoiced");
      return false;
    }
    return true;
  }

  /** Runs after all input objects, e.g. soil tickets or the closing log lines. */
  protected void endOperations(List<T> inputParams) throws ServerArchipelException {
  }

  // ---- the run ------------------------------------------------------------------------------

  /**
   * Runs the invoice generation for the given input objects and returns the invoice headers made.
   */
  public ArrayList generateInvoices(List<T> inputParams, InvoiceParametersForGlobalUseDTO param)
      throws ServerArchipelException {
    session = AppServer.getCurrentSession();
    res = getResourceBundle();
    invoiceParametersForGlobalUseDTO = param;
    // The run works on its own copy: null becomes an empty run, and replacing or changing the list
    // never touches the caller's list.
    inputPersistentObjects = inputParams == null ? new ArrayList<>() : new ArrayList<>(inputParams);
    // param must not be null: it is read before the try, so a null param fails before any log is
    // opened.
    CallbackObject callback = param.getCallbackobject();
    // A run without a client (e.g. started by the invoice job schedule) still reports its progress
    // to a listener without callback, so the generators can always call it.
    proxyPL = new ProxyCallbackProgressListener(callback);
    // The progress is started outside the try, and the finally always ends it, also after an
    // exception.
    proxyPL.startProcess();
    try {
      openRunLog(param.getDialogcode());
      // A run stopped by its settings returns the still empty result; the finally still closes the
      // logs.
      if (!initializeGeneralData(param)) {
        writeErrorLOG(res.getString("no_invoice_created"));
        return invoicesGenerated;
      }
      // The plant data is loaded before initializeFixedData, so that hook and every per-object
      // hook can use the line types and frequencies.
      invoiceEntities.initialize(session);
      initializeFixedData(inputPersistentObjects, param);
      // Sequences are locked after the inputs are final and before the first invoice draws a
      // number.
      lockSequences();
      // The bar counts the list as initializeFixedData left it, which can differ from the caller's
      // list.
      setNoOfUnitsBar(inputPersistentObjects.size());
      // The loop runs over a copy, so a hook that changes inputPersistentObjects cannot break the
      // iteration.
      for (T po : new ArrayList<>(inputPersistentObjects)) {
        // Cancellation is checked only between objects: invoices already made are kept, and
        // endOperations still runs.
        if (proxyPL != null && proxyPL.isProcessCancelled()) {
          writeWarningLOG(res.getString("msgProcessCancelled"));
          break;
        }
        processOne(po);
        incrementProgressBar();
      }
      endOperations(inputPersistentObjects);
      writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated, true);
      return invoicesGenerated;
    } finally {
      closeLogs();
      if (proxyPL != null) {
        proxyPL.endProcess(session);
      }
    }
  }

  private void processOne(T po) {
    try {
      if (!validateParameters(po)) {
        return;
      }
      initializeFixedDataPersistentObjectDependent(po);
      // self returns this instance, so doGenerate sees the run state while its transaction advice
      // still applies.
      ArrayList made = self(this).doGenerate(po);
      if (made != null) {
        for (Object o : made) {
          countInvoice(o);
        }
      }
    } catch (Exception e) {
      // Any Exception, runtime ones included, fails only this object and the run goes on; an Error
      // is not caught.
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      // The class name stands in for a missing message, so the log line is never empty.
      writeErrorLOG(e.getMessage() != null ? e.getMessage() : e.getClass().getName());
    }
  }

  /** Counts an invoice header made by the run (once) and adds it to the result. */
  public void countInvoice(Object invoice) {
    // contains compares headers by equals, so a header returned by several objects is counted
    // once. Example: two routes both returning header H give 1 invoice, not 2.
    if (invoice instanceof InvoiceHeader && !invoicesGenerated.contains(invoice)) {
      InvoiceHeader ih = (InvoiceHeader) invoice;
      noOfInvoicesGenerated++;
      // The total adds up each header once. Example: 100.0 and 250.5 give 350.5, and
      // lastGeneratedAmount is then 250.5.
      lastGeneratedAmount = ih.getPayThisAmount();
      generatedAmount += lastGeneratedAmount;
      invoicesGenerated.add(ih);
    }
  }

  /**
   * The generator keeps its run state (logs, entities, counters), so the calls that the template
   * makes on "self" stay on this instance; the transaction advice of the called methods applies
   * through the weaving of the transaction aspect.
   */
  @Override
  protected <S extends GenericManager> S self(S instance) {
    return instance;
  }

  /**
   * A global collection of one input object, read once through {@link #collect} and kept for the
   * rest of the run.
   */
  protected List<?> getInitialGlobalCollection(T po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param)
      throws ServerArchipelException {
    // Entries are keyed by the input object's equals and hashCode and are never cleared during the
    // run.
    HashMap<GlobalCollection, List<?>> perObject = globalCollections.computeIfAbsent(po, k -> new HashMap<>());
    // The check is containsKey, so a null list from collect is kept too and collect is not called
    // again for that object.
    if (!perObject.containsKey(name)) {
      perObject.put(name, collect(po, name, param));
    }
    return perObject.get(name);
  }

  // ---- settings -----------------------------------------------------------------------------

  public InvoiceSettingAndModulesReader getInvoiceSettingAndModulesReader() {
    // Read once per generator; before generateInvoices has set the session, the current session's
    // plant is used.
    if (settingsAndModules == null) {
      Session s = session != null ? session : AppServer.getCurrentSession();
      settingsAndModules = new InvoiceSettingAndModulesReader(s.getCurrentBusinessUnit().getPlant());
    }
    return settingsAndModules;
  }

  protected boolean getBooleanSystemSetting(String name) {
    return getInvoiceSettingAndModulesReader().getBooleanSystemSetting(name);
  }

  /** Writes the settings that steer the run to the run log (all of them with debug level 5+). */
  protected void logSystemSettingsAndModules(boolean all) {
    InvoiceSettingAndModulesReader s = getInvoiceSettingAndModulesReader();
    // With all, the line is written at any debug level of 1 or more; otherwise only from level 5.
    writeDebugMessage(all ? 1 : 5, "DEBUG_LEVEL=" + s.getDEBUG_LEVEL() + ", DELIVERYDAYS_US=" + s.isDeliveryDaysUS()
        + ", SETTLEMENTACTIVE=" + s.isSettlementActive() + ", TAXDEFINITION=" + s.getTaxDefinition()
        + ", USETURNOVERGROUP=" + s.isUseTurnoverGroup());
  }

  // ---- progress and logs --------------------------------------------------------------------

  public ProxyCallbackProgressListener getProxyPL() {
    return proxyPL;
  }

  public ScheduledProcessLogFile getLogProcessing() {
    return invoiceLog;
  }

  /** A message for the client and the run log. */
  public void writeMessage(String message) {
    writeMessage(message, true);
  }

  /** Restarts the progress of the current unit (the sub bar). */
  protected void setCurrentNoOfUnitsBar(int units) {
    if (proxyPL != null) {
      proxyPL.setNoOfSubunitsBar(units);
    }
  }

  protected void setNoOfUnitsBar(int units) {
    if (proxyPL != null) {
      proxyPL.setNoOfUnitsBar(units);
    }
  }

  protected void incrementProgressBar() {
    if (proxyPL != null) {
      proxyPL.incrementBar();
    }
  }

  public void incrementNoOfNotInvoicedCustomers() {
    noOfNotInvoicedCustomers++;
  }

  public void writeProcessLOG(String message) {
    log(message, PRIORITY_INFO);
  }

  public void writeWarningLOG(String message) {
    log(message, PRIORITY_WARNING);
    if (proxyPL != null) {
      proxyPL.setWarningMessage(message);
    }
  }

  public void writeErrorLOG(String message) {
    log(message, PRIORITY_ERROR);
    if (proxyPL != null) {
      proxyPL.setErrorMessage(message);
    }
  }

  /** A message for the client (and the run log when toLog). */
  public void writeMessage(String message, boolean toLog) {
    if (proxyPL != null) {
      proxyPL.setMessage(message);
    }
    if (toLog) {
      log(message, PRIORITY_INFO);
    }
  }

  /** Debug lines are written when their level is at most the DEBUG_LEVEL setting. */
  public void writeDebugMessage(int level, String message) {
    // A DEBUG_LEVEL of 0 suppresses every debug line, because levels start at 1.
    if (level <= getInvoiceSettingAndModulesReader().getDEBUG_LEVEL()) {
      log("DEBUG(" + level + ") " + message, PRIORITY_INFO);
    }
  }

  private void log(String message, int priority) {
    // Before the run log is opened, lines are dropped; warnings and errors still reach the
    // progress listener.
    if (invoiceLog == null) {
      return;
    }
    try {
      invoiceLog.addMessageLine(message == null ? "" : message, priority);
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
  }

  private void openRunLog(String dialogCode) throws ServerArchipelException {
    // -1 stays the job id when the log goes only to a file or no job was created.
    long jobID = -1;
    int destination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
    if (destination != ScheduledProcessLogFile.LOG_DESTINATION_FILE) {
      AbsLogProcessJob job = Main.getBean(LogProcessJob.class)
          .createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(dialogCode == null ? PROCESSING_FILE_NAME : dialogCode));
      if (job != null) {
        jobID = job.getID();
      }
    }
    // The file name carries a stamp to the minute (pattern yyyyMMdd_HHhmm), so runs started in the
    // same minute get the same stamp.
    invoiceLog = new ScheduledProcessLogFile(PROCESSING_FILE_NAME, timeMask(), jobID, destination);
    writeProcessLOG(res.getString("logDateTime") + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new java.util.Date()));
    // Only the not-invoiced-customers log is opened here. The other side logs are opened by the
    // run itself and may stay null.
    logNotInvoicedCustomers = initializeInvoiceLogger(null, NOT_INVOICED_CUSTOMERS_FILE_NAME, dialogCode,
        getInvoiceSettingAndModulesReader().getDEBUG_LEVEL(), jobID);
  }

  private void closeLogs() {
    // Side logs are ended before the run log; null entries are skipped.
    for (InvoiceLogger l : new InvoiceLogger[] {logMissingPrices, logNotProcessedNotes, logNotClosedBatches,
        logNotInvoicedActivities, logFinalization, logNotInvoicedCustomers}) {
      if (l != null) {
        l.end();
      }
    }
    if (invoiceLog != null) {
      try {
        invoiceLog.end();
      } catch (ServerArchipelException e) {
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      }
    }
  }

  private static String timeMask() {
    return new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(new java.util.Date());
  }

  /**
   * A side log of the run (missing prices, not processed notes ...): its own file, in the run's
   * process-log job. Lines go to the client too when a callback is given.
   */
  protected InvoiceLogger initializeInvoiceLogger(CallbackObject callback, String fileName, String dialogCode,
      int debugLevel, long absLogProcessJobID) {
    // When the file cannot be made, a logger without file or listener is returned. It still counts
    // lines but writes nothing, so callers need no null check.
    try {
      int destination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
      ScheduledProcessLogFile file = new ScheduledProcessLogFile(fileName, timeMask(), null, 0, absLogProcessJobID,
          destination, null, dialogCode);
      // A side log with a callback gets its own listener, and only its error lines reach the
      // client.
      return new InvoiceLogger(file, callback != null ? new ProxyCallbackProgressListener(callback) : null, debugLevel);
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      return new InvoiceLogger(null, null, debugLevel);
    }
  }

  /** A side log of an invoice run; see {@link AbstractInvoiceGenerator#initializeInvoiceLogger}. */
  public static class InvoiceLogger {
    private final ScheduledProcessLogFile logProcessing;
    private final ProxyCallbackProgressListener proxyPL;
    private final int debugLevel;
    private int lines;

    InvoiceLogger(ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, int debugLevel) {
      this.logProcessing = logProcessing;
      this.proxyPL = proxyPL;
      this.debugLevel = debugLevel;
    }

    public ScheduledProcessLogFile getLogProcessing() {
      return logProcessing;
    }

    public int getDebugLevel() {
      return debugLevel;
    }

    /** Number of lines written so far, titles excluded. */
    public int getNumberOfLines() {
      return lines;
    }

    public void initLogMissingPrices() {
      title("Customer;Invoice;Line type;Code;Description");
    }

    public void initLogNotProcessedNotes() {
      title("Customer;Delivery note;Delivery date;Status");
    }

    public void initLogNotClosedBatches() {
      title("Customer;Batch;Status");
    }

    /** One line per invoice line without a price. */
    public void writeLogMissingPrices(InvoiceHeader ih, InvoiceLine il) {
      // The fields follow the order of the initLogMissingPrices title; a missing customer, line
      // type, code or description is written as an empty field.
      add((ih.getCustomer() == null ? "" : String.valueOf(ih.getCustomer().getNumber())) + ";" + ih.getInvoiceNumber() + ";"
          + (il.getInvoiceLineType() == null ? "" : String.valueOf(il.getInvoiceLineType().getID())) + ";"
          + (il.getCode() == null ? "" : il.getCode()) + ";" + (il.getDescription() == null ? "" : il.getDescription()), PRIORITY_WARNING);
    }

    public void add(String line, int priority) {
      // Only lines from add are counted; titles are not, so a log with only its title ends as
      // empty.
      lines++;
      write(line, priority);
    }

    private void title(String line) {
      write(line, PRIORITY_INFO);
    }

    private void write(String line, int priority) {
      if (logProcessing != null) {
        try {
          logProcessing.addMessageLine(line, priority);
        } catch (ServerArchipelException e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
      }
      // Info and warning lines stay in the file; only PRIORITY_ERROR and higher reach the client.
      if (proxyPL != null && priority >= PRIORITY_ERROR) {
        proxyPL.setErrorMessage(line);
      }
    }

    public void end() {
      if (logProcessing != null) {
        try {
          // The file is told whether it got any counted line.
          logProcessing.end(lines == 0);
        } catch (ServerArchipelException e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
      }
    }
  }
}
