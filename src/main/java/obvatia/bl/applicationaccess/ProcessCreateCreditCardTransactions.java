/*
 * Finds the customers whose credit card charge schedule is due for the current date and plant, and
 * creates one credit card transaction for each of their invoices and finance-charge statements
 * that has an amount to pay and no transaction yet. doProcess calls processing and then
 * deleteDuplicates, each through self(this), and each is marked to run in its own committed
 * transaction. The run log opened at the start of processing is shared state: the message, warning
 * and error helpers all write to it and skip writing when it is null. Failed lookups are logged
 * and passed to the exception handler, then fall back to false or an empty list, so the loop goes
 * on whenever the handler returns.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.DTOCreditCardFixedPayDaysScheduled;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.plant.IPDCreditCardFixedPayDates;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCreateCreditCardTransactions implements MethodObject {

	private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDCreditCardFixedPayDates pdCreditCardFixedPayDates;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardPaymentSchedule_Res");
	/**
	 * Set by createScheduledProcessLogFile at the start of processing; it stays null if the log
	 * could not be opened, and addLineInLog then drops every line.
	 */
	private ScheduledProcessLogFile logProcessing;

	public void doProcess(PlantProcess plantProcess) throws ServerArchipelException {
		try {
			// A failure here marks the plant process as failed and is rethrown, so duplicate
			// cleanup and closing the log run only after processing completes.
			self(this).processing(plantProcess);
		} catch (Exception e) {
			plantProcess.setStatus(PlantProcess.STATUS_FAILED);
			throw e;
		}
		try {
			// Runs after processing has committed, so its own transaction removes duplicate
			// transaction rows that are already stored.
			self(this).deleteDuplicates();
		} finally {
			if (logProcessing != null) {
				logProcessing.end();
			}
		}
	}

	/**
	 * REQUIRES_NEW with doCommit makes the created transactions commit independently of the caller
	 * and of deleteDuplicates.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void processing(PlantProcess plantProcess) throws ServerArchipelException {
		createScheduledProcessLogFile(plantProcess);

		List<Customer> customerList = getCustomerList();
		DTOCreditCardFixedPayDaysScheduled dtoCreditCardFixedPayDaysScheduled = pdCreditCardFixedPayDates
		// Revisar si hoy se debe ejecutar el proceso para cada cliente
				.getFixedScheduledPayDatesInfo();
		// Customers on schedule type 5 or 6 get an extra day check; customers of other types are
		// never removed here.
		customerList.removeIf(c -> shouldExcludeCustomer(c, dtoCreditCardFixedPayDaysScheduled));

		for (Customer customer : customerList) {
			addMessageLine(
					res.getString("msgCustomer") + " " + customer.getNumber() + " " + customer.getName() + " "
							+ res.getString("msgSchedule") + " "
							+ getCreditCardChargeSheduleType(customer.getCreditCardChargeSchedule()));
			List<InvoiceHeader> invoiceList = getInvoices(customer.getID());
			// Revisar si las facturas deben ser procesadas
			int processedInvoiceNo = processInvoices(customer, invoiceList, false);
			List<InvoiceHeader> statementList = getStatementsWithFinanceCharge(customer.getID());
			// Revisar si los statements con cargo financiero se deben ejecutar
			int processedFinanceCharges = processInvoices(customer, statementList, true);
			// The counts are checked separately, so a customer with no eligible invoices and no
			// eligible statements gets two warnings.
			if (processedInvoiceNo == 0) {
				addWarningLine(res.getString("msgNoInvoiceToProcess"));
			}
			if (processedFinanceCharges == 0) {
				addWarningLine(res.getString("msgNoFinanceChargeToProcess"));
			}
		}
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void deleteDuplicates() throws ServerArchipelException {
		int rowsDeleted = pdCreditCardTransaction.deleteDuplicateRecords();
		if (rowsDeleted > 0) {
			addWarningLine(res.getString("msgDuplicatesFound") + rowsDeleted);
		}
	}

	/**
	 * Returns how many entries passed shouldProcessInvoice. The count goes up even when creating
	 * the transaction fails and the handler returns, so it counts attempts, not stored rows.
	 */
	private int processInvoices(Customer customer, List<InvoiceHeader> invoiceList, boolean isStatement)
			throws ServerArchipelException {
		int processedInvoiceNo = 0;
		for (InvoiceHeader invoice : invoiceList) {
			if (shouldProcessInvoice(invoice)) {

				// The debug level is read again for each eligible invoice, and only level 6 logs
				// each one; when the setting cannot be read it comes back as 0.
				if (getDebugLevel() == 6) {
					addMessageLine(getLogMessageForProcessedInvoiceOrStatement(isStatement, invoice));
				}

				createCreditCardTransactionForInvoice(customer, invoice.getID());
				processedInvoiceNo++;

			}
		}
		return processedInvoiceNo;
	}

	private String getLogMessageForProcessedInvoiceOrStatement(boolean isStatement, InvoiceHeader invoice) {
		if (isStatement) {
			return res.getString("msgFinanceChargeOnStatement") + " " + invoice.getInvoiceNumber() + " "
					+ res.getString("msgAmountToPay") + invoice.getPayThisAmount();
		}
		return res.getString("msgInvoice") + " " + invoice.getInvoiceNumber() + " "
				+ res.getString("msgAmountToPay") + invoice.getPayThisAmount();
	}

	/**
	 * Type 5 is excluded unless isTodayDayAfterBillingDay holds, and type 6 unless
	 * isTodayScheduledDay holds. For example, a type 6 customer with no scheduled pay date today
	 * returns true and is removed.
	 */
	private boolean shouldExcludeCustomer(Customer c,
			DTOCreditCardFixedPayDaysScheduled dtoCreditCardFixedPayDatesScheduled) {
		boolean result = false;
		try {
			result = (c.getCreditCardChargeSchedule().getType() == 5)
					&& !isTodayDayAfterBillingDay(c)
					|| (c.getCreditCardChargeSchedule().getType() == 6)
							&& !isTodayScheduledDay(c, dtoCreditCardFixedPayDatesScheduled);

			return result;

		} catch (ServerArchipelException e) {

			// removeIf takes a Predicate that cannot throw checked exceptions, so the checked
			// exception is wrapped and leaves processing as an unchecked one.
			throw new RuntimeException(e);
		}

	}

	public boolean isTodayDayAfterBillingDay(Customer customer) throws ServerArchipelException {
		try {
			// Passes today's day-of-week value from ABSDateUtils minus one, so the check is made
			// against the previous day's number, not today's.
			return pdCustomerDeliveryScheme.isBillingDayForCustomer(customer.getID(),
					ABSDateUtils.getABSDayOfWeek(new Date(System.currentTimeMillis())) - 1);
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	public boolean isTodayScheduledDay(Customer customer,
			DTOCreditCardFixedPayDaysScheduled dtoCreditCardFixedPayDatesScheduled) throws ServerArchipelException {
		try {
			// Customers with no future fixed pay date for their payment type get their header line
			// and a warning here, and are then excluded; the today check runs only when a future
			// date exists.
			boolean existFixedScheduledDays = dtoCreditCardFixedPayDatesScheduled
					.isFutureDateScheduledForCustomerPaymentType(customer.getPaymentType());
			if (!existFixedScheduledDays) {
				addMessageLine(res.getString("msgCustomer") + " " + customer.getNumber() + " " + customer.getName()
						+ " " + res.getString("msgSchedule") + " "
						+ getCreditCardChargeSheduleType(customer.getCreditCardChargeSchedule()));
				addWarningLine(getNoFuturePayDatesWarningMessage(customer));
				return false;
			}
			return dtoCreditCardFixedPayDatesScheduled
					.isTodayScheduledForCustomerPaymentType(customer.getPaymentType());
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	private String getNoFuturePayDatesWarningMessage(Customer customer) {
		// Payment type 2 gets the credit card wording; every other payment type gets the ACH
		// wording.
		if (customer.getPaymentType() == 2) {
			return res.getString("msgNoFutureCreditCardFixedPAyDates");
		}
		return res.getString("msgNoFutureACHFixedPAyDates");
	}

	private String getCreditCardChargeSheduleType(CreditCardChargeSchedule creditCardChargeSchedule) {
		String pattern = "";
		// Types 1, 3 and 4 fill the resource pattern through MessageFormat: type 1 with the day of
		// the month as {0}; type 3 with the ordinal as {0} and the weekday name as {1}; type 4
		// with the weekday name as {0}. For example, type 3 with day of week in month 2 puts the
		// rbSecond text in {0}. Unknown types give an empty label.
		switch (creditCardChargeSchedule.getType()) {
		case 1:
			pattern = res.getString("msgType1");
			MessageFormat messageFormat = new MessageFormat("");
			messageFormat.applyPattern(pattern);
			return messageFormat.format(new String[] {
					String.valueOf(creditCardChargeSchedule.getDayOfMonth()) });
		case 2:
			return res.getString("msgType2");
		case 3:
			pattern = res.getString("msgType3");
			messageFormat = new MessageFormat("");
			messageFormat.applyPattern(pattern);
			return messageFormat.format(new String[] {
					getDayOfWeekInMonthString(creditCardChargeSchedule.getDayOfWeekInMonth()),
					ABSDateUtils.getDayOfTheWeek(creditCardChargeSchedule.getDayOfWeek()) });
		case 4:
			pattern = res.getString("msgType4");
			messageFormat = new MessageFormat("");
			messageFormat.applyPattern(pattern);
			return messageFormat.format(new String[] {
					ABSDateUtils.getDayOfTheWeek(creditCardChargeSchedule.getDayOfWeek()) });
		case 5:
			return res.getString("msgType5");
		case 6:
			return res.getString("msgType6");
		default:
			return "";
		}
	}

	private String getDayOfWeekInMonthString(int dayOfWeekInMonth) {
		switch (dayOfWeekInMonth) {
		case 1:
			return res.getString("rbFirst");
		case 2:
			return res.getString("rbSecond");
		case 3:
			return res.getString("rbThird");
		case 4:
			return res.getString("rbFourth");
		default:
			return "";
		}
	}

	/**
	 * Priority 1 marks a message, 2 a warning and 3 an error. A write failure goes to the
	 * exception handler and does not reach the caller unless the handler rethrows.
	 */
	private void addLineInLog(String message, int priority) throws ServerArchipelException {
		try {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(message, priority);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	private void addMessageLine(String message) throws ServerArchipelException {
		addLineInLog(message, 1);
	}

	private void addWarningLine(String message) throws ServerArchipelException {
		addLineInLog(message, 2);
	}

	private void addErrorLine(String message) throws ServerArchipelException {
		addLineInLog(message, 3);
	}

	public List<Customer> getCustomerList() throws ServerArchipelException {
		List<Customer> customerList = new ArrayList<>();
		try {
			// Lists the customers scheduled for the current date and plant; if this fails, the
			// empty list made above is returned and processing has no customers to work on.
			customerList = pdCreditCardChargeSchedule.getCustomerListScheduledForCurrentDateAndPlant();
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return customerList;
	}

	public boolean shouldProcessInvoice(InvoiceHeader invoice) throws ServerArchipelException {
		try {
			// Requires a positive amount to pay, and skips invoices that already have a credit
			// card transaction, which keeps reruns from adding a second one.
			return invoice.getPayThisAmount() > 0 && !pdCreditCardTransaction.existsCCTForInvoice(invoice.getID());
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	public void createCreditCardTransactionForInvoice(Customer customer, long invoiceHeaderId)
			throws ServerArchipelException {
		try {
			createCreditCardTransaction(customer, invoiceHeaderId);
		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}

	public List<InvoiceHeader> getInvoices(long customerId) throws ServerArchipelException {
		try {
			return pdInvoiceHeader.getInvoicesForCustomer(customerId);

		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return new ArrayList<InvoiceHeader>();
	}

	public List<InvoiceHeader> getStatementsWithFinanceCharge(long customerId) throws ServerArchipelException {
		try {
			return pdInvoiceHeader.getStatementListWithFinanceChargesForCustomer(customerId);

		} catch (ServerArchipelException e) {
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		return new ArrayList<InvoiceHeader>();
	}

	public void createCreditCardTransaction(Customer customer, long invoiceHeaderId) throws ServerArchipelException {
		CreditCardTransaction cct = new CreditCardTransaction();
		// The customer's default invoice business unit is used when set; otherwise the business
		// unit of the current session is used.
		cct.setBusinessUnit(customer.getDefaultInvoiceBU() != null ? customer.getDefaultInvoiceBU()
				: AppServer.getCurrentSession().getCurrentBusinessUnit());
		cct.setCreationDate(new Date(System.currentTimeMillis()));
		cct.setOrigin(8);
		cct.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
		cct.setProfileNumber(customer.getCustomerBillingInfo().getProfileNumber());
		cct.setStatus(0);
		cct.setBillToCustomerLink(new CustomerLink(customer.getID()));
		long id = pdCreditCardTransaction.create(cct);
		// The RETRYTRACE column of the new row is set to the row's own generated id, so the row
		// can be written only after create returns that id.
		pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "RETRYTRACE", id, Long.valueOf(id));
	}

	public void createScheduledProcessLogFile(PlantProcess plantprocess) throws ServerArchipelException {
		long absLogProcessJobID = -1;

		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

		// Modify Log File if needed
		if ((settingLogDestination > -1 && settingLogDestination != 1)) {
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}

		// Open Log File
		try {
			logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null,
					0, absLogProcessJobID, settingLogDestination);
			// Writes a blank line first, so the entries for this run start after an empty line.
			logProcessing.addMessageLinePlusNewLine("");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Retrieve the debug level from the "DEBUG_LEVEL" settings.
	 * 
	 * @return the debug level, or 0 if it cannot be read
	 * @throws ServerArchipelException
	 */
	public int getDebugLevel() throws ServerArchipelException {
		int result = 0;
		try {
			AppServer appServer = AppServer.getInstance();
			result = appServer.getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
					"DEBUG_LEVEL");
		} catch (Exception e) {
			// Any failure is logged to the run log and to the server log only, then the method
			// returns 0, so debug logging stays off.
			addErrorLine(e.getMessage());
			ExceptionHandlerServer.addToLogOnly(e.getMessage());
		}
		return result;
	}

}
