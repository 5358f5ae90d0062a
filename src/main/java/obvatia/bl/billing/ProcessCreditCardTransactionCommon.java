package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Steps that every credit-card gateway shares: logging to the process log and the progress
 * listener, cash application of a settled payment to its invoice, early-payment discount of a
 * charge and the status update of a card transaction.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionCommon implements MethodObject {

  /** Card transaction statuses. */
  public static final int STATUS_NEW = 0;
  /**
   * Used when updateCreditCardTransactionStatus is given a null status.
   */
  public static final int STATUS_CANCELLED = 9;

  /**
   * Priorities at or above this go to the progress listener as error messages.
   */
  private static final int PRIORITY_ERROR = 3;

  private IPDCreditCardTransaction pdCreditCardTransaction;
  private IPDARTransaction pdARTransaction;
  private BillingService billingService;

  /** Amount format of the log lines: two decimals, no grouping. */
  public NumberFormat getFormat() {
    // A new instance is built on each call because DecimalFormat is not thread-safe. For example,
    // 1234.5 becomes "1234.50".
    DecimalFormat format = new DecimalFormat("0.00");
    format.setGroupingUsed(false);
    return format;
  }

  /**
   * Writes the message to the process log (when there is one) with the priority (1 info,
   * 2 warning, 3 error) and to the progress listener (errors as error messages).
   */
  public void addToLog(ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL, String message, int priority)
      throws ServerArchipelException {
    // Either target may be null. Each one is written only when it is present.
    if (log != null) {
      log.addMessageLinePlusNewLine(message, priority);
    }
    if (proxyPL != null) {
      // Priority 3 and higher go out as errors; 1 and 2 go out as plain messages.
      if (priority >= PRIORITY_ERROR) {
        proxyPL.setErrorMessage(message);
      } else {
        proxyPL.setMessage(message);
      }
    }
  }

  /** The title line of a run, with the date of the run and, if given, the business unit code. */
  public void createHeaderLog(String title, ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, Date date,
      String businessUnitCode) throws ServerArchipelException {
    // A new SimpleDateFormat is built per call because it is not thread-safe. A null business unit
    // code adds no trailing space.
    String line = title + " " + new SimpleDateFormat("dd-MM-yyyy").format(date)
        + (businessUnitCode == null ? "" : " " + businessUnitCode);
    addToLog(log, proxyPL, line, 1);
    // A blank line separates the title from the lines that follow.
    addToLog(log, proxyPL, "", 1);
  }

  public void logException(ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL, Exception e)
      throws ServerArchipelException {
    // Falls back to the class name so that the log never shows a null message.
    String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    ExceptionHandlerServer.handleWithLogOnly(e, message);
    addToLog(log, proxyPL, message, PRIORITY_ERROR);
  }

  /**
   * Applies a settled card payment to the invoice it was taken for: the open debit of the invoice
   * gets the part of the payment that is still free (payment amount minus what is applied already),
   * at most its own amount.
   */
  public void applyCashForInvoice(ScheduledProcessLogFile log, CreditCardTransaction cct, double appliedAmount,
      double paymentAmount, byte cashApplicationOrigin) throws ServerArchipelException {
    // Returns when there is no invoice, or when the payment is already fully applied (applied at
    // or above the payment amount).
    if (cct.getInvoiceHeader() == null || appliedAmount >= paymentAmount) {
      return;
    }
    List<ARTransaction> debits = pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID());
    List<ARTransaction> toApply = new ArrayList<>();
    // For example, a payment of 100 with 30 already applied leaves 70 free.
    double free = paymentAmount - appliedAmount;
    for (ARTransaction debit : debits) {
      // continue rather than break: once free reaches 0, the remaining debits are still walked but
      // none is added. Debits of 0 or less are never applied.
      if (free <= 0 || debit.getAmount() <= 0) {
        continue;
      }
      // The discount has to be known before the part is taken, so only the net amount is applied.
      fillARTransactionDiscount(debit);
      // For example, with 70 free, a debit of 50 with a discount of 2 takes 48 and leaves 22. A
      // next debit of 40 then takes 22 and leaves 0.
      double part = Math.min(free, debit.getAmount() - debit.getDiscount());
      debit.setAppliedAmount(part);
      free -= part;
      toApply.add(debit);
    }
    if (toApply.isEmpty()) {
      addToLog(log, null, "No open invoice amount for card transaction " + cct.getID(), 2);
      return;
    }
    // The leftover free amount is passed on with the debits, whose applied amounts and discounts
    // were set above.
    billingService.applyCash(toApply, cct.getArtransaction().getID(), free, true, null, cashApplicationOrigin);
  }

  /** Reads the early-payment discount of the charge (discount already granted stays as it is). */
  public void fillARTransactionDiscount(ARTransaction charge) throws ServerArchipelException {
    // A non-zero discount is kept. A zero discount triggers a lookup, so a real zero is read again
    // on every call.
    if (charge.getDiscount() != 0) {
      return;
    }
    charge.setDiscount(pdARTransaction.getDiscountAmountART(charge.getID()));
  }

  /**
   * Cancels the card transaction (status 9), or sets the given status, with the gateway's
   * authorisation code and response message when there are any.
   */
  public void updateCreditCardTransactionStatus(CreditCardTransaction cct, Integer status, String responseMessage)
      throws ServerArchipelException {
    // A null status means cancelled (9).
    int newStatus = status == null ? STATUS_CANCELLED : status.intValue();
    // The response message is stored only through the four-argument update. Without a message,
    // only the status changes.
    if (responseMessage == null) {
      pdCreditCardTransaction.updateCreditCardTransactionStatus(cct.getID(), newStatus);
    } else {
      pdCreditCardTransaction.updateCreditCardTransactionStatus(cct.getID(), newStatus, null, responseMessage);
    }
    // The in-memory status changes only after the database update returns. If that update throws,
    // cct keeps its old status.
    cct.setStatus(newStatus);
  }
}
