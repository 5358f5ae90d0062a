/*
 * Handles two synchronous web service requests, removing transactions up to a date and updating a
 * customer's web ordering flags, and records each request in a web service log. Each public
 * process method calls its Transactional twin through self(this) and swallows the rollback signal,
 * so the caller never gets the error thrown and reads the outcome from msgResponse instead. Each
 * Transactional method first looks up the log by message ID and application to detect a repeated
 * request, then does the work, and in its finally block writes a log record in a separate
 * transaction and fills msgResponse. The response is instance state that getABSServerResponse
 * returns afterwards, so one instance should serve one request at a time.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, which keeps msgResponse and levelLog apart
 * between requests handled by different instances.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrvSync implements MethodObject {
    //Session
    protected Session session = AppServer.getCurrentSession();
    //Pds
    protected IPDWebServiceTransaction pdWebServiceTransaction;
    /**
     * Persistence delegate for the log table, used both for the duplicate lookup and for creating
     * log rows.
     */
    protected IPDWebServiceLog pdWebServiceLog;
    protected IPDCustomer pdCustomer;
    protected IPDCustomerInternetOptions pdCustomerInternetOptions;
    //Constants

    //New Created Transaction Type
    public static final String TRANSACTIONTYPE_NEW = "New";
    //Update Transaction Type
    public static final String TRANSACTIONTYPE_UPDATE = "Update";
    //Remove Type
    public static final String TRANSACTIONTYPE_REMOVE = "Remove";
    //Retrieve Transaction Type
    public static final String TRANSACTIONTYPE_RETRIEVE = "Retrieve";
    //Return Code OK
    public static final String CODE_OK = "OK";
    //Return Code Warning
    public static final String CODE_WARNING = "WARNING";
    //Return Code Error
    public static final String CODE_ERROR = "ERROR";
    //Log level (ALWAYS_LOG, ONLY_ERROR or NEVER_LOG)
    protected int levelLog;
    //Charset
    protected String charsetName = "";
    //always log
    public static final int ALWAYS_LOG = 0;
    //only log if return code is "ERROR", when return codes are "OK" and "WARNING" there is no log
    public static final int ONLY_ERROR = 1;
    //do not log at all
    public static final int NEVER_LOG = 2;
    //New Line
    protected static final String NEWLINE = "\r\n";
    //Standard date time format for responses
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    //Message response to the sender
    protected ABSServiceResponse msgResponse;

    //Constructor
    public InterfaceBOSWebSrvSync() throws ServerArchipelException {
        // Falls back to 0 when the setting cannot be read.
        int chset = 0;
        try {
            // The cast fails if the setting is not an Integer, and the catch also covers a missing
            // session or plant, so any failure here ends in setting 0.
            chset = (Integer) ProxyAppServer.getInstance().getSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            chset = 0;
        }
        // The numeric system setting is mapped to a charset name once, at construction.
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
    }

    /**
     * Returns the response built by the last process call on this instance, or null if none has
     * run yet.
     */
    public ABSServiceResponse getABSServerResponse() {
        return msgResponse;
    }

    /**
     * Runs in a new transaction that commits by itself, so the log row is kept even when the
     * caller's transaction is later rolled back, as happens on ABS004 or a failed remove.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void createOrStoreWebServiceLog(String messageID, String transactionType, String function, String application,
            String customer, String webUser, String returnCode, String code, String message,
            String data, WebServiceLog wsLog) throws ServerArchipelException {
        // Every caller in this class passes null, so a new WebServiceLog is built for each call.
        if (wsLog == null) {
            wsLog = new WebServiceLog();
        }
        try {
            // The timestamp is taken when the log is written, not when the request arrived, and it
            // is this value the duplicate check later measures in days.
            wsLog.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
            wsLog.setCode(code);
            wsLog.setFunction(function);
            wsLog.setCustomer(customer);
            wsLog.setWebUser(webUser);
            wsLog.setReturnCode(returnCode);
            wsLog.setMessage(message);
            wsLog.setMessageID(messageID);
            wsLog.setTransactionType(transactionType);
            wsLog.setApplication(application);
            // Null or empty data is stored as a single space; callers here pass "", so the stored
            // data is always " ".
            if (data != null && !data.isEmpty()) {
                wsLog.setData(new StringBuilder(data));
            } else {
                wsLog.setData(new StringBuilder(" "));
            }

            //create or update the log record based on the current Web Service Log ID
            if (wsLog.getID() > 0) {
                this.pdWebServiceLog.store(wsLog);
            } else {
                this.pdWebServiceLog.create(wsLog);
            }
        } catch (Exception e) {
            // 2 is the value of NEVER_LOG: a failed log write is passed to the handler unless
            // logging is off, and is never rethrown from here.
            if (this.levelLog != 2) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    //Remove Transaction
    public void processRemoveTransaction(boolean isIncludedelete, Timestamp transactionDate,
            String reference, String messageID, String function,
            String application, String customer, String webUser) throws ServerArchipelException {
        // A TransactionShouldNotBeCommittedException means validation failed after the response
        // and the log were already set, so it is ignored; other ServerArchipelExceptions are only
        // logged.
        try {
            self(this).processRemoveTransactionTransactional(isIncludedelete, transactionDate,
                    reference, messageID, function, application, customer, webUser);
        } catch (TransactionShouldNotBeCommittedException e) {
            //ok this exception only is fired when rollback
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
        }
    }

    /**
     * Commits on normal return; the rollback path is taken by throwing, either the validation
     * signal or the original failure.
     */
    @AbsTransactional(doCommit = true)
    public void processRemoveTransactionTransactional(boolean isIncludedelete, Timestamp transactionDate,
            String reference, String messageID, String function,
            String application, String customer, String webUser) throws ServerArchipelException {
        // These start empty so the finally block can log whatever state was reached when an
        // exception interrupted the work.
        String returnCode = "";
        String codeError = "";
        String errorMsg = "";
        // Cleared only on the duplicate path, which skips both the log write and the response
        // overwrite in finally.
        boolean createWebServiceLog = true;
        try {
            ObjectFactory objFactory = new ObjectFactory();
            msgResponse = objFactory.createABSServiceResponse();
            Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
            returnCode = CODE_OK;
            //Verify if the web service is already processed if not create WSLog (Incoming)
            WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
            Date today = new Date(System.currentTimeMillis());

            // The request is processed anew when there is no log, the last return code was not OK,
            // a different function (ignoring case) handled it, or getDaysBetween of today and the
            // log date exceeds 1; for example, an OK log from the same function with a day count
            // of 1 or less is answered as already processed.
            if (wsLog == null || !wsLog.getReturnCode().equals("OK") || !wsLog.getFunction().equalsIgnoreCase(function) ||
                    ABSDateUtils.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) > 1) {
                //Verify: TransactionDate can´t be after current date. Error code: ABS004
                if (ABSDateUtils.compareTimestamps(transactionDate, currentTimestamp, false) >= 0) {
                    // A compare result of 0 also sets ABS004, so a transaction date equal to the
                    // current moment is rejected as well.
                    codeError = "ABS004";
                }
                // The remove runs only when validation left no error code.
                if ("".equals(codeError)) {
                    try {
                        // Failures of the remove itself are logged and passed on, so the catch
                        // below answers ERROR and the transaction is rolled back.
                        pdWebServiceTransaction.removeTransactionRequest(transactionDate, isIncludedelete);
                    } catch (Exception e) {
                        // The failure is logged here and again in the outer catch, each time only
                        // when logging is enabled.
                        if (levelLog != NEVER_LOG) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }     
                        throw e;
                    }
                }
            } else {
                // Repeats get an OK-based answer built from the earlier log, e.g. response code
                // "OK - Record already processed".
                returnCode = CODE_OK;
                msgResponse.setMessageID(messageID);
                msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                msgResponse.setCode(wsLog.getCode());
                msgResponse.setMessage("Record already processed by " + wsLog.getFunction()
                        + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
                // The return still runs finally, where this flag stops a second log row and keeps
                // this response.
                createWebServiceLog = false;
                //don't continue processing
                return;
            }
            // The message is looked up even for an empty code on success.
            errorMsg = ErrorMessages.getInstance().getMessage(codeError);
            if (!"".equals(codeError)) {
                //warning or error, set code error
                returnCode = CODE_ERROR;
            }
            if (!"".equals(codeError)) {
                //And because of warnings or errors forces a rollback
                throw new TransactionShouldNotBeCommittedException();
            }
        } catch (TransactionShouldNotBeCommittedException ex) {
            // Rethrown unchanged so the generic catch below does not turn it into an
            // exception-text error; finally still logs ERROR with ABS004.
            throw ex;
        } catch (Exception ex) {
            // The exception text is cut by substr to 1000, and codeError is nulled, so the log and
            // the response carry no code for unexpected failures.
            errorMsg = ABSStringUtils.substr(ex.getMessage(), 1000);
            codeError = null;
            returnCode = CODE_ERROR;
            if (levelLog != NEVER_LOG) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error Remove Transaction!");
            }
            // Rethrowing rolls back the remove; the public wrapper then logs it instead of passing
            // it on.
            throw ex;
        } finally {
            // The remove is logged with the Update transaction type, and a failed log write is
            // only logged, so the response below is filled in either case.
            if (createWebServiceLog) {
                try {
                    self(this).createOrStoreWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer, webUser,
                            returnCode, codeError, errorMsg, "", null);
                } catch (Exception ex) {
                    if (levelLog != NEVER_LOG) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error when store/create web service log record!");
                    }
                }
                //keep the "already processed" response untouched
                msgResponse.setMessageID(messageID);
                msgResponse.setResponseCode(returnCode);
                msgResponse.setCode(codeError);
                msgResponse.setMessage(errorMsg);
            }
        }
    }

    //Customer Web Order Settings
    public void processUpdateCustomerWebOrderSettings(long customernumber, boolean webgarmentordering, boolean weblinenordering,
            String reference, String messageID, String function,
            String application, String customer, String webUser) throws ServerArchipelException {
        try {
            self(this).processUpdateCustomerWebOrderSettingsTransactional(customernumber, webgarmentordering, weblinenordering, reference, messageID, function, application, customer, webUser);
        } catch (TransactionShouldNotBeCommittedException e) {
            //ok this exception only is fired when rollback
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "An exception has occurred: " + ex.getMessage());
        }
    }

    /**
     * Same pattern as the remove: duplicate check, work, then logging and response in finally.
     */
    @AbsTransactional(doCommit = true)
    public void processUpdateCustomerWebOrderSettingsTransactional(long customernumber, boolean webgarmentordering, boolean weblinenordering,
            String reference, String messageID, String function,
            String application, String customer, String webUser) throws ServerArchipelException {
        String returnCode = "";
        String codeError = "";
        String errorMsg = "";
        boolean createWebServiceLog = true;
        try {
            ObjectFactory objFactory = new ObjectFactory();
            msgResponse = objFactory.createABSServiceResponse();
            returnCode = CODE_OK;
            //Verify if the order is already processed if not create WSLog (Incoming)
            WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
            Date today = new Date(System.currentTimeMillis());

            if (wsLog == null || !wsLog.getReturnCode().equals("OK") || !wsLog.getFunction().equalsIgnoreCase(function) ||
                    ABSDateUtils.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) > 1) {
                // The incoming customer number is resolved to the internal customer ID through a
                // generic code lookup.
                long customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customernumber);
                Customer cust = new Customer(customerID);
                pdCustomer.loadInfo(cust);
                // The internet options row shares the customer's ID, so it is keyed by the
                // customer.
                CustomerInternetOptions cio = new CustomerInternetOptions();
                cio.setID(cust.getID());
                cust.setCustomerInternetOptions(cio);
                try {
                    // When no options row exists, loadInfo raises NoDataFoundException and the
                    // catch below creates one with the requested flags.
                    pdCustomerInternetOptions.loadInfo(cust.getCustomerInternetOptions());
                    cust.getCustomerInternetOptions().setOrderLinen(weblinenordering);
                    cust.getCustomerInternetOptions().setOrderGarments(webgarmentordering);
                    pdCustomerInternetOptions.store(cio);
                } catch (NoDataFoundException e) {
                    cio.setOrderGarments(webgarmentordering);
                    cio.setOrderLinen(weblinenordering);
                    pdCustomerInternetOptions.create(cio);
                } 

                //Set InternetOrdering of the customer: disable it when no items are enabled any longer,
                //enable it when garment or linen ordering is enabled.
                if (!webgarmentordering && !weblinenordering) {
                      // Sales item ordering also counts: internet ordering is switched off only
                      // when garments, linen and sales items are all off, and otherwise left
                      // unchanged.
                      if (!webgarmentordering && !weblinenordering 
                              && !cust.getCustomerInternetOptions().isOrderSalesItems()) {
                        try {
                            // A failure to store the customer flag is only logged, so the options
                            // change still commits.
                            cust.setInternetOrdering(false);
                            pdCustomer.storeInfo(cust);
                            
                        } catch (Exception e) {
                            if (levelLog != NEVER_LOG) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }
                        }
                    }         
                } else {
                    try {
                        // Either flag on is enough to switch internet ordering on.
                        cust.setInternetOrdering(true);
                        pdCustomer.storeInfo(cust);
                    } catch (Exception e) {
                        if (levelLog != NEVER_LOG) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                        }
                    }
                }

            } else {
                // Same repeated-request answer as in the remove; no log is written and the
                // response is kept.
                returnCode = CODE_OK;
                msgResponse.setMessageID(messageID);
                msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                msgResponse.setCode(wsLog.getCode());
                msgResponse.setMessage("Record already processed by " + wsLog.getFunction()
                        + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
                createWebServiceLog = false;
                return;
            }
            // In this method codeError is not set on the normal path, so the message comes from
            // the empty code and the return code stays OK.
            errorMsg = ErrorMessages.getInstance().getMessage(codeError);
            if (!"".equals(codeError)) {
                //warning or error, set code error
                returnCode = CODE_ERROR;
            }
            if (!"".equals(codeError)) {
                //And because of warnings or errors forces a rollback
                throw new TransactionShouldNotBeCommittedException();
            }
        } catch (Exception ex) {
            // Any failure, including a missing customer, becomes an ERROR response with the
            // truncated exception text, and the transaction is rolled back by the rethrow.
            errorMsg = ABSStringUtils.substr(ex.getMessage(), 1000);
            codeError = null;
            returnCode = CODE_ERROR;
            if (levelLog != NEVER_LOG) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error Update Customer Web Order Settings!");
            }
            throw ex;
        } finally {
            // Logged with the Update transaction type; a failed log write does not stop the
            // response from being filled.
            if (createWebServiceLog) {
                try {
                    self(this).createOrStoreWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer, webUser,
                            returnCode, codeError, errorMsg, "", null);
                } catch (Exception ex) {
                    if (levelLog != NEVER_LOG) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error when store/create web service log record!");
                    }
                }
                //keep the "already processed" response untouched
                msgResponse.setMessageID(messageID);
                msgResponse.setResponseCode(returnCode);
                msgResponse.setCode(codeError);
                msgResponse.setMessage(errorMsg);
            }
        }
    }
}
