/*
 * Refreshes the payment tokens of customer credit cards whose token expiry date is today or
 * earlier. execute opens a log file, loads the matching cards and passes each card to
 * refreshOneToken in its own transaction. refreshOneToken sends a test card through the FreedomPay
 * transaction processor. When the reply carries no status message, it stores the returned card;
 * otherwise it logs why the refresh failed. All log writes go through the shared logProcessing
 * field, and they are skipped when that field is null.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ProcessCreditCardTransactionFreedomPay;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerCreditCard;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessRefreshCreditCardTokens implements MethodObject {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardPayment_Res");
    /**
     * Set by createScheduledProcessLogFile; it stays null when the log could not be created, and
     * addMessageLine and addErrorLine then do nothing.
     */
    private ScheduledProcessLogFile logProcessing;
	private IPDCustomerCreditCard pdCustomerCreditCard;
	private IPDCustomer pdCustomer;
    /**
     * Line breaks in a processor status message are replaced by " / " so that each failure stays
     * on one log line.
     */
    private final static String NEW_LINE = "\n";
	private final static String SLASH = " / ";

	public void execute(PlantProcess plantProcess) throws ServerArchipelException {

		try {
        	// The log is created first so that errors raised while loading the card list can be
        	// written to it.
        	createScheduledProcessLogFile(plantProcess);
        	// If the card query fails, the list comes back empty, so the loop does nothing and the
        	// process is not marked as failed.
        	for (CustomerCreditCard cccIterated :getCustomerCreditCardList()) {
        		//inner transaction - each refresh commits immediately and again starts a new transaction
        		self(this).refreshOneToken(cccIterated);
        	}
        } catch (Exception e) {
    		addErrorLine(res.getString("msgError") + " " + e.getMessage());
    		// Only exceptions that escape the loop fail the process; a ServerArchipelException for
    		// one card is caught inside refreshOneToken, and the loop goes on.
    		plantProcess.setStatus(PlantProcess.STATUS_FAILED);

    		ExceptionHandlerServer.handle(e, res.getString("msgError"));
    		// The return still runs the finally block, so the log is ended on every path.
    		return;
    	} finally {
    		if (logProcessing != null) logProcessing.end();
    	}
	}

    /**
     * A new committed transaction per card keeps earlier successful refreshes stored even if a
     * later card fails.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void refreshOneToken(CustomerCreditCard cccIterated) throws ServerArchipelException {
		ResponseDTO responseDTO = null;
		String responseMessage = null;
		Date oldTokenExpiryDate = null;
		String customerStr = null;
		try {
			// The expiry is read before processing, so that the success message can show both the
			// old expiry and the value on cccIterated after the call.
			oldTokenExpiryDate = cccIterated.getTokenExpiryDate();
			BillToCustomerDTO billToCustomerDTO = new BillToCustomerDTO(pdCustomer.loadCustInfoForFreedomPay(cccIterated.getID()));
			// Gives the customer number and name separated by " / ", used to identify the customer
			// in every message for this card.
			customerStr = String.format("%d / %s", billToCustomerDTO.getCustomerNumber(), billToCustomerDTO.getCustomerName());
			responseDTO = Main.getBean(ProcessCreditCardTransactionFreedomPay.class).processTestCard(billToCustomerDTO, cccIterated);
			// There are three outcomes: no reply gives the "check 2" error line, a reply without a
			// status message is a success, and any status message is a failure.
			if (responseDTO != null) {
				if (ABSStringUtils.isEmpty(responseDTO.getProcStatusMessage())) {
					// On success, the card returned in the reply is stored, not cccIterated.
					pdCustomerCreditCard.store(responseDTO.getCustomerCreditCard());
					responseMessage = MessageFormat.format(res.getString("msgRefeshTokenSuccess"), customerStr, oldTokenExpiryDate, cccIterated.getTokenExpiryDate());
					addMessageLine(responseMessage);
				} else {
					responseMessage = MessageFormat.format(res.getString("msgRefeshTokenFailed"), customerStr, oldTokenExpiryDate, responseDTO.getProcStatusMessage().
							replace(NEW_LINE, SLASH));
					addErrorLine(responseMessage);
				}
			} else {
				responseMessage = MessageFormat.format(res.getString("msgRefeshTokenTransErrorCheck2"), customerStr, oldTokenExpiryDate);
				addErrorLine(responseMessage);
			}
		} catch (ServerArchipelException e) {
			// Only ServerArchipelException is caught here; any other exception passes on to
			// execute, which stops the loop and marks the process as failed.
			addErrorLine(res.getString("msgRefeshTokenTransErrorCheck") + " " + e.getMessage());
		}
	}
	
	private List<CustomerCreditCard> getCustomerCreditCardList() {
		List<CustomerCreditCard> cccList = new ArrayList<CustomerCreditCard>();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Selects cards whose token expiry date is on or before today's date in the JVM's
			// default time zone.
			sc.addCondition("TOKENEXPIRYDATE", SelectionCriteria.LESS_OR_EQUAL, java.sql.Date.valueOf(LocalDate.now()), SelectionCriteria.AND);
			cccList = pdCustomerCreditCard.getCollection(sc);
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandler.handle(e);
		}
		return cccList;
	}
	
    public void createScheduledProcessLogFile(PlantProcess plantprocess) {
		int settingLogDestination = ScheduledProcessLogFile
				.getSettingLogDestination(plantprocess.getPlant());
		// The log job ID is kept only when the log destination setting is above -1 and not 1;
		// otherwise it stays -1.
		long absLogProcessJobID = -1;
		if (settingLogDestination > -1 && settingLogDestination != 1) {
			AbsLogProcessJob absLogProcessJob = plantprocess
					.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}

		try {
			// If construction throws, logProcessing stays null and later log writes are skipped.
			logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID,
					settingLogDestination);
			logProcessing.addMessageLinePlusNewLine("");
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}
    
    private void addMessageLine(String message) {
		try {
			// Priority 1 is used for normal lines and 3 for error lines.
			if (logProcessing != null) logProcessing.addMessageLinePlusNewLine(message, 1);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

    private void addErrorLine(String message) {
		try {
			if (logProcessing != null) logProcessing.addMessageLinePlusNewLine(message, 3);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}
    
    /**
     * Writes to whatever writer and progress listener are given, not to logProcessing; either one
     * may be null and is then skipped.
     */
    public void addToLog(ScheduledProcessLogFile fw, ProxyCallbackProgressListener proxyPL, String message, int priority) {
		if (fw != null) {
			try {
				fw.addMessageLinePlusNewLine(message, priority);
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		if (proxyPL != null)
			proxyPL.setMessage(message);
	}	
    
    public int getDebugLevel() {
    	try {
    		// Reads DEBUG_LEVEL for the plant of the current session's business unit, and returns
    		// 0 on any failure.
    		return AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "DEBUG_LEVEL");
		} catch (Exception e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.addToLogOnly(e.getMessage());
			return 0;
		}
    }
}
