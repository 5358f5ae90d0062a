package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Timestamp;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Inherit Price List From Master Account Interface
 */

@Service
@Scope("prototype")
public class InheritPriceListFromMAInterface implements MethodObject {

	// Variables.
	private ABSResourceBundle res; // the Resource Bundle
	/**
	 * The session is read once, when the bean is created, so the language and business unit used
	 * later are those of the session that created this prototype instance.
	 */
	private Session session = AppServer.getCurrentSession(); // Get current session

	// Dependency Injection.
	private IPDPriceListPerCustomer pdPriceListPerCustomer;

	/**
	 * Constructor
	 */
	public InheritPriceListFromMAInterface() {
		// Construct the Resource Bundle.
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
	}

	/**
	 * This method is used to inherit price list from Master Account
	 *
	 * @param add Add means : create new Price List Per Customer that inherit data from master account
	 * @param update Update means : update existing Price List Per Customer by new data from master account
	 * @param delete Delete means : delete extra Price List Per Customer that applied by customer only
	 * @param pl {@link CallbackObject} To show the process bar
	 * @param plpOld {@link PriceListPerCustomer} the old data
	 * @param plpc {@link PriceListPerCustomer} the new data
	 * @throws ServerArchipelException
	 */
	public void inheritPriceListMA(boolean add, boolean update, boolean delete, CallbackObject pl, PriceListPerCustomer plpOld, PriceListPerCustomer plpc) throws ServerArchipelException {
		// Schedule Process Log File
		ScheduledProcessLogFile log = null;

		// Progress Listener
		ProxyCallbackProgressListener proxyPL = null;
		// The progress bar is optional; with no callback every progress call below is skipped.
		if (pl != null) {
			// Pass the Callback Object to the Proxy Object.
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		// Add, update and delete are independent flags and run in that order; any combination may
		// be requested in one call.
		try {
			if (proxyPL != null)
				proxyPL.startProcess();

			// CREATE
			if (add) {
				// Initialize the log file.
				log = new ScheduledProcessLogFile("CreatePriceListsOfMasterAccount", ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())), "", 3,
						ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));

				// add price list of MA
				self(this).addPriceListOfMA(plpc, log, proxyPL);
			}

			// UPDATE
			if (update) {
				// Initialize the log file.
				log = new ScheduledProcessLogFile("UpdatePriceListsOfMasterAccount", ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())), "", 3,
						ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));

				// update price list of MA
				self(this).updatePriceListOfMA(plpOld, plpc, log, proxyPL);
			}

			// DELETE
			if (delete) {
				// Initialize the log file.
				log = new ScheduledProcessLogFile("DeletePriceListsOfMasterAccount", ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())), "", 3,
						ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));

				// delete price list of MA
				self(this).deletePriceListOfMA(plpc, log, proxyPL);
			}

			// Each mode replaces the log, so only the log of the last mode that ran gets this
			// closing blank line and is ended in the finally block; earlier logs are not ended
			// here.
			if (log != null)
				log.addMessageLine("");
		} catch (Exception ex) {
			// Errors are handed to the handler rather than rethrown, so the caller does not see a
			// failure through this method.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Close the log
			try {
				// The log and the progress bar are closed even after a failure; a failure while
				// closing is handled the same way, so it cannot hide the first error.
				if (log != null)
					log.end();
				if (proxyPL != null)
					proxyPL.endProcess(session);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * This method is used to create price list for new master account. <br>
	 * - this method create new Price List Per Customer that inherit data from master account
	 *
	 * @param plpc {@link PriceListPerCustomer} the new data
	 * @param log {@link ScheduledProcessLogFile} The log file object
	 * @param proxyPL {@link ProxyCallbackProgressListener} To show the process bar
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void addPriceListOfMA(PriceListPerCustomer plpc, ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// Called through self(this) so the transactional annotation applies; each mode commits in
		// its own call, so a later mode failing does not undo an earlier one.
		pdPriceListPerCustomer.addPriceListOfMA(res, log, proxyPL, plpc);
	}

	/**
	 * This method is used to update price list for changed master account. <br>
	 * - this method update existing Price List Per Customer by new data from master account
	 *
	 * @param plpOld {@link PriceListPerCustomer} the old data
	 * @param plpc {@link PriceListPerCustomer} the new data
	 * @param log {@link ScheduledProcessLogFile} The log file object
	 * @param proxyPL {@link ProxyCallbackProgressListener} To show the process bar
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updatePriceListOfMA(PriceListPerCustomer plpOld, PriceListPerCustomer plpc, ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// Both the old and the new data are passed so the stored price lists can be compared
		// against what changed on the master account.
		pdPriceListPerCustomer.updatePriceListOfMA(res, log, proxyPL, plpOld, plpc);
	}

	/**
	 * This method is used to delete price list for deleted master account. <br>
	 * - this method delete extra Price List Per Customer that applied by customer only
	 *
	 * @param plpc {@link PriceListPerCustomer} the new data
	 * @param log {@link ScheduledProcessLogFile} The log file object
	 * @param proxyPL {@link ProxyCallbackProgressListener} To show the process bar
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void deletePriceListOfMA(PriceListPerCustomer plpc, ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// Only the new data is passed for deletion.
		pdPriceListPerCustomer.deletePriceListOfMA(res, log, proxyPL, plpc);
	}

}
