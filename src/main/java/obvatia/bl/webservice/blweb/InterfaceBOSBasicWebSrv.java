package obvatia.bl.webservice.blweb;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;

/**
 * Base of the BOS web-service interfaces: the session, the log level, the response header sent
 * back to the caller (ABSServiceResponse), the web-service log (WEBSERVICELOG) and the checks of
 * the header's transaction type (New, Update, CreateOrUpdate, Retrieve, Remove/Delete).
 */
@Service
@Scope("prototype")
public class InterfaceBOSBasicWebSrv implements MethodObject {

	public static final String TRANSACTIONTYPE_NEW = "New";
	public static final String TRANSACTIONTYPE_UPDATE = "Update";
	public static final String TRANSACTIONTYPE_CREATEORUPDATE = "CreateOrUpdate";
	public static final String TRANSACTIONTYPE_REMOVE = "Remove";
	public static final String TRANSACTIONTYPE_DELETE = "Delete";
	public static final String TRANSACTIONTYPE_RETRIEVE = "Retrieve";
	public static final String CODE_OK = "OK";
	public static final String CODE_WARNING = "WARNING";
	public static final String CODE_ERROR = "ERROR";
	/** Log level: always log, only errors, never. */
	public static final int ALWAYS_LOG = 0;
	public static final int ONLY_ERROR = 1;
	public static final int NEVER_LOG = 2;

	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Taken when the bean is created. Being prototype scoped, each instance holds the session
	 * current at that moment; runRetrieve replaces it when given one.
	 */
	protected Session session = AppServer.getCurrentSession();
	protected int levelLog = ALWAYS_LOG;
	protected boolean createWebServiceLog = true;
	/**
	 * Kept per instance. SimpleDateFormat holds state while formatting, so this instance's
	 * formatter should not be shared with other threads.
	 */
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	/**
	 * Filled by reIssue and setWebServiceLogAndMessageResponse; each call overwrites what the
	 * previous one set.
	 */
	protected ABSServiceResponse msgResponse = new ObjectFactory().createABSServiceResponse();
	/** Whether a request with a message ID already processed is answered from the log (reissue). */
	private boolean reissue = true;

	/** Module flags: set once the module was found for the plant of the session. */
	protected boolean hasWS_CPL;
	protected boolean hasWS_CUSTOMER;
	protected boolean hasWS_CUSTOMERSPECIALCHARGE;
	protected boolean hasWS_PRICELISTS;
	protected boolean hasWS_REPORT;
	protected boolean hasWS_WEARERINVENTORY;

	protected IPDWebServiceLog pdWebServiceLog;
	protected IPDPlant pdPlant;
	protected IPDReportParam pdReportParam;
	protected ContractService contractService;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDWorkstation pdWorkstation;

	public ABSServiceResponse getABSServerResponse() {
		return msgResponse;
	}

	public void setReissue(boolean reissue) {
		this.reissue = reissue;
	}

	public boolean isReissue() {
		return reissue;
	}

	/** The work of one function; the subclasses override it. */
	public String processMethod(ABSServiceHeader header) throws Exception {
		// The base has no function of its own and answers null.
		return null;
	}

	/** Refuses the request (ABS008) when the plant of the session lacks the module of the function. */
	protected void initializeWebServiceForUsage(boolean hasModule, ABSModules module) throws ABSWebServiceException {
		// A module already known for the plant skips the server lookup.
		if (hasModule) {
			return;
		}
		AppServer appServer = AppServer.getInstance();
		// No AppServer instance counts as the module being absent.
		boolean available = appServer != null && appServer.hasModule(module);
		if (!available) {
			throw new ABSWebServiceException("ABS008", "", " module " + module);
		}
	}

	/**
	 * Returns the logged response when this message (ID and application) was already processed OK
	 * for the same function within a day and reissue is on; null otherwise.
	 */
	protected String reIssue(ABSServiceHeader header) throws ServerArchipelException {
		// Off, no header or no message ID: the request is processed normally.
		if (!reissue || header == null || header.getMessageID() == null) {
			return null;
		}
		WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
		Date today = new Date(System.currentTimeMillis());
		// Only an OK log of the same function (case ignored), not a Retrieve, at most one day old,
		// is replayed. A Retrieve always runs again.
		if (wsLog != null && CODE_OK.equals(wsLog.getReturnCode()) && wsLog.getFunction() != null
				&& wsLog.getFunction().equalsIgnoreCase(header.getFunction())
				&& !TRANSACTIONTYPE_RETRIEVE.equalsIgnoreCase(header.getTransactionType())
				&& ABSDateUtils.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
			msgResponse.setMessageID(header.getMessageID());
			msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
			msgResponse.setCode(wsLog.getCode());
			msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: "
					+ dateTimeFormat.format(wsLog.getRequestTimestamp()));
			// Never null on a replay, so the caller can tell a replay from a normal run.
			return wsLog.getData() != null ? wsLog.getData().toString() : "";
		}
		return null;
	}

	/**
	 * Fills the response header (message ID, return code, error code and its text plus the extra
	 * text) and writes the web-service log as the log level asks (all, only errors, never).
	 */
	public void setWebServiceLogAndMessageResponse(ABSServiceHeader header, String codeError, String codeAddition,
			String returnCode, String data) {
		String message = ErrorMessages.getInstance().getMessage(codeError);
		if (codeAddition != null && !codeAddition.isEmpty()) {
			// Example: message "Not found" and addition " Code X" give "Not found  Code X" before
			// trimming the ends.
			message = (message + " " + codeAddition).trim();
		}
		message = ABSStringUtils.substr(message, 1000);
		String messageID = header != null ? header.getMessageID() : null;
		msgResponse.setMessageID(messageID);
		msgResponse.setResponseCode(returnCode);
		msgResponse.setCode(codeError);
		msgResponse.setMessage(message);
		// ALWAYS_LOG logs every call, ONLY_ERROR only CODE_ERROR, NEVER_LOG nothing. The response
		// header above is filled in every case.
		boolean log = levelLog == ALWAYS_LOG || (levelLog == ONLY_ERROR && CODE_ERROR.equals(returnCode));
		// Without a header there is nothing to key the log on, so nothing is logged.
		if (!log || header == null) {
			return;
		}
		try {
			self(this).createOrStoreWebServiceLog(messageID, header.getTransactionType(), header.getFunction(),
					header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, message, data, null);
		} catch (Exception ex) {
			// A failed log write is only reported. The request keeps the response already set.
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error when store/create web service log record!");
		}
	}

	/** Writes the log row in its own committed transaction, so it survives a rollback of the request. */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void createOrStoreWebServiceLog(String messageID, String transactionType, String function, String application,
			String customer, String webUser, String returnCode, String code, String message, String data, WebServiceLog wsLog)
			throws ServerArchipelException {
		WebServiceLog log = wsLog == null ? new WebServiceLog() : wsLog;
		// Also renewed when an existing row is stored, which moves the start of reIssue's one-day
		// window.
		log.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
		log.setCode(code);
		log.setFunction(function);
		log.setCustomer(customer);
		log.setWebUser(webUser);
		log.setReturnCode(returnCode);
		log.setMessage(message);
		log.setMessageID(messageID);
		log.setTransactionType(transactionType);
		log.setApplication(application);
		// Empty or null data is stored as a single space, so reIssue then returns " ".
		log.setData(data != null && !data.isEmpty() ? data : " ");
		// An ID above 0 means the row is already in WEBSERVICELOG.
		if (log.getID() > 0) {
			pdWebServiceLog.store(log);
		} else {
			pdWebServiceLog.create(log);
		}
	}

	/** Whether a text value was sent (not null, not empty). */
	protected boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	private static boolean is(ABSServiceHeader header, String type) {
		// Case is ignored. A null header or null transaction type matches no mode.
		return header != null && header.getTransactionType() != null && header.getTransactionType().equalsIgnoreCase(type);
	}

	/** New, or CreateOrUpdate of a record that does not exist yet (id <= 0). */
	protected boolean isAddMode(ABSServiceHeader header, long id) {
		// Example: CreateOrUpdate with id 0 is add mode, and with id 12 it is update mode. For
		// CreateOrUpdate the two modes never overlap.
		return is(header, TRANSACTIONTYPE_NEW) || (is(header, TRANSACTIONTYPE_CREATEORUPDATE) && id <= 0);
	}

	/** Update, or CreateOrUpdate of an existing record (id > 0). */
	protected boolean isUpdateMode(ABSServiceHeader header, long id) {
		return is(header, TRANSACTIONTYPE_UPDATE) || (is(header, TRANSACTIONTYPE_CREATEORUPDATE) && id > 0);
	}

	protected boolean isRetrieveMode(ABSServiceHeader header, long id) {
		// The id plays no part here.
		return is(header, TRANSACTIONTYPE_RETRIEVE);
	}

	protected boolean isDeleteMode(ABSServiceHeader header) {
		// Remove and Delete are accepted as the same transaction type.
		return is(header, TRANSACTIONTYPE_REMOVE) || is(header, TRANSACTIONTYPE_DELETE);
	}

	protected boolean isCreateOrUpdateMode(ABSServiceHeader header) {
		return is(header, TRANSACTIONTYPE_CREATEORUPDATE);
	}

	protected boolean isAddModeOnly(ABSServiceHeader header) {
		return is(header, TRANSACTIONTYPE_NEW);
	}

	protected boolean isUpdateModeOnly(ABSServiceHeader header) {
		return is(header, TRANSACTIONTYPE_UPDATE);
	}

	protected boolean isRetrieveModeOnly(ABSServiceHeader header) {
		return is(header, TRANSACTIONTYPE_RETRIEVE);
	}

	protected boolean isDeleteModeOnly(ABSServiceHeader header) {
		return isDeleteMode(header);
	}

	protected boolean isCreateOrUpdateModeOnly(ABSServiceHeader header) {
		return is(header, TRANSACTIONTYPE_CREATEORUPDATE);
	}

	/** Rejects (ABS003) a date/time that does not exist, e.g. month 13 or 31 February. */
	protected void validateDateTimeStamp(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds)
			throws ABSWebServiceException {
		checkDateTimeStamp(year, month, day, hour, minutes, seconds, milliseconds);
	}

	private static void checkDateTimeStamp(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds)
			throws ABSWebServiceException {
		Calendar cal = Calendar.getInstance();
		// Non-lenient: month 13 or day 31 of February throws instead of rolling over into the next
		// month.
		cal.setLenient(false);
		try {
			// Clears every field, so no part of the current time remains.
			cal.clear();
			// Calendar months count from 0: month 2 (February) is passed as 1.
			cal.set(year, month - 1, day, hour, minutes, seconds);
			cal.set(Calendar.MILLISECOND, milliseconds);
			// Fields are checked only when the time is computed, so this call is what raises the
			// error.
			cal.getTime();
		} catch (IllegalArgumentException e) {
			// Milliseconds are left out of the message.
			throw new ABSWebServiceException("ABS003", "", " " + year + "-" + month + "-" + day + " " + hour + ":" + minutes + ":" + seconds);
		}
	}

	/** The date of a DateTimeStamp (null for none); missing time parts are 0. */
	protected Date convertFromDateTimaStampToDate(DateTimeStamp stamp) throws ABSWebServiceException {
		if (stamp == null) {
			return null;
		}
		// Year, month and day must be present. A null one throws NullPointerException rather than
		// ABS003.
		int year = stamp.getYear().intValue();
		int month = stamp.getMonth().intValue();
		int day = stamp.getDay().intValue();
		int hour = stamp.getHours() != null ? stamp.getHours().intValue() : 0;
		int minutes = stamp.getMinutes() != null ? stamp.getMinutes().intValue() : 0;
		int seconds = stamp.getSeconds() != null ? stamp.getSeconds().intValue() : 0;
		int millis = stamp.getMilliseconds() != null ? stamp.getMilliseconds().intValue() : 0;
		validateDateTimeStamp(year, month, day, hour, minutes, seconds, millis);
		return ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, millis);
	}

	/** The date of a DateTimeStamp (null for none); a date/time that does not exist is refused (ABS003). */
	public static Date getDateFromDateTimeStamp(DateTimeStamp stamp) throws ABSWebServiceException {
		if (stamp == null) {
			return null;
		}
		int year = stamp.getYear().intValue();
		int month = stamp.getMonth().intValue();
		int day = stamp.getDay().intValue();
		int hour = stamp.getHours() != null ? stamp.getHours().intValue() : 0;
		int minutes = stamp.getMinutes() != null ? stamp.getMinutes().intValue() : 0;
		int seconds = stamp.getSeconds() != null ? stamp.getSeconds().intValue() : 0;
		int millis = stamp.getMilliseconds() != null ? stamp.getMilliseconds().intValue() : 0;
		checkDateTimeStamp(year, month, day, hour, minutes, seconds, millis);
		return ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, millis);
	}

	/**
	 * Runs a retrieve-only function: any other transaction type is refused (ABS006); the fetched records go to XML,
	 * an error gives the empty XML of the function. The response header carries OK or the error code, and the log is
	 * written as the log level asks.
	 */
	protected String runRetrieve(Session session, ABSServiceHeader header, Fetch fetch, Convert convert) throws Exception {
		if (session != null) {
			// A null session keeps the one taken when the bean was created.
			this.session = session;
		}
		String response = null;
		try {
			if (!isRetrieveModeOnly(header)) {
				// A null header also lands here, and reading its transaction type then throws
				// NullPointerException, which ends in the ABS999 branch.
				throw new ABSWebServiceException("ABS006", "", " " + header.getTransactionType());
			}
			response = convert.xml(fetch.get());
			setWebServiceLogAndMessageResponse(header, "", "", CODE_OK, response);
		} catch (ABSWebServiceException ex) {
			// Converters must accept null and then produce the empty XML. If this call throws, the
			// exception leaves the method.
			response = convert.xml(null);
			// The exception's message is the error code, which is looked up as text in
			// setWebServiceLogAndMessageResponse.
			setWebServiceLogAndMessageResponse(header, ex.getMessage(), ex.getAditionalErrorMessage(), CODE_ERROR, response);
		} catch (Exception ex) {
			if (levelLog != NEVER_LOG) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			response = convert.xml(null);
			// String.valueOf turns a null message into "null". The text is cut to 500 characters.
			setWebServiceLogAndMessageResponse(header, "ABS999", ABSStringUtils.substr(String.valueOf(ex.getMessage()), 500), CODE_ERROR, response);
		}
		return response;
	}

	/** Reads the records of a retrieve function. */
	protected interface Fetch {
		/**
		 * Raw list; its element types are agreed between each Fetch and its Convert.
		 */
		ArrayList get() throws Exception;
	}

	/** Writes the records (null: none, after an error) as the response XML of a function. */
	protected interface Convert {
		String xml(ArrayList list) throws Exception;
	}
}
