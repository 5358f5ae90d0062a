package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDStop;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Billing operations shared by several billing jobs: cash application of a payment to open
 * charges, cancelling a stop, copying product/size/finishing information between invoice lines,
 * and the plain-text log files that the billing jobs write.
 */
@Service
@Scope("prototype")
public class BillingService extends GenericService {

  /**
   * Subfolder of the configured log folder that holds the billing job log files.
   */
  private static final Logger LOG = Logger.getLogger(BillingService.class);
  private static final String LOG_FOLDER = "BILLING";
  /**
   * Every log line ends with CR LF, whatever platform the server runs on.
   */
  private static final String CRLF_TEXT = "\r\n";

  /** Stop status of a cancelled stop. */
  public static final int STOP_STATUS_CANCELLED = 4;

  // Every manager and service gets a BillingService injected (GenericManager/GenericService), so
  // its own delegates are looked up when used, not injected: a manager never depends on them.
  private static IPDARTransaction pdARTransaction() {
    return obvatia.bl.Main.getBean(IPDARTransaction.class);
  }

  private static IPDCashApplication pdCashApplication() {
    return obvatia.bl.Main.getBean(IPDCashApplication.class);
  }

  private static IPDStop pdStop() {
    return obvatia.bl.Main.getBean(IPDStop.class);
  }

  /**
   * Applies a payment (credit AR transaction) to each open charge in the list: one CASHAPPLICATION
   * row per charge for the charge's applied amount. A remaining difference (payment above the
   * charges) stays open on the payment; with closeWhenFullyApplied the payment is closed when no
   * difference is left. The origin tells which process applied the cash.
   */
  @AbsTransactional(doCommit = false)
  public void applyCash(List<ARTransaction> charges, long paymentARTransactionID, double difference,
      boolean closeWhenFullyApplied, Date applyDate, byte origin) throws ServerArchipelException {
    // With no charges the method returns at once, so the payment is not closed either, even with
    // closeWhenFullyApplied and a zero difference.
    if (charges == null || charges.isEmpty()) {
      return;
    }
    // Without an apply date, every row gets today's date from ABSCalendar, one value shared by the
    // whole call.
    Date date = applyDate != null ? applyDate : new Date(ABSCalendar.getInstance().getTimeInMillis());
    // The payment is referenced by ID only; it is not loaded here.
    ARTransaction payment = new ARTransaction(paymentARTransactionID);
    // Without a session the rows record user ID 0.
    long userID = getSession() != null ? getSession().getSysUserProfile().getID() : 0L;
    for (ARTransaction charge : charges) {
      // A charge with exactly 0 applied gets no row and is not closed.
      if (charge.getAppliedAmount() == 0) {
        continue;
      }
      CashApplication ca = new CashApplication();
      ca.setDebitARTransaction(charge);
      ca.setCreditARTransaction(payment);
      ca.setAmount(charge.getAppliedAmount());
      ca.setApplyDate(date);
      ca.setApplySystemUserID(userID);
      // Unlike the apply date, the timestamp is taken per row from the system clock.
      ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
      ca.setOrigin(origin);
      pdCashApplication().create(ca);
      // Every charge that got a row is marked ISOPEN_YN = N, in the same call that created its
      // row.
      pdARTransaction().updateColumn("ARTRANSACTION", "ARTRANSACTION_ID", Long.valueOf(charge.getID()),
          "ISOPEN_YN", "N", java.sql.Types.VARCHAR);
    }
    // Only the given difference decides this, compared exactly to 0: a rounding remainder such as
    // 0.0000001 leaves the payment open. The sum of the rows is not checked.
    if (closeWhenFullyApplied && difference == 0) {
      pdARTransaction().updateColumn("ARTRANSACTION", "ARTRANSACTION_ID", Long.valueOf(paymentARTransactionID),
          "ISOPEN_YN", "N", java.sql.Types.VARCHAR);
    }
  }

  /**
   * Cancels a stop: status 4, so it is neither driven nor invoiced. With removeOrders the orders
   * (packing notes) that were linked to it are released as well.
   */
  @AbsTransactional(doCommit = false)
  public void cancelStop(long stopID, boolean removeOrders) throws ServerArchipelException {
    // The status is set before the orders are released, so a cancelled stop is never left with
    // orders that were released without the status change.
    pdStop().updateStatus("STOP", stopID, STOP_STATUS_CANCELLED);
    if (removeOrders) {
      // Clears STOP_ID on every PACKINGNOTE row that points to this stop.
      pdStop().updateColumn("PACKINGNOTE", "STOP_ID", Long.valueOf(stopID), "STOP_ID", null, java.sql.Types.NUMERIC);
    }
  }

  /**
   * Copies product, size, finishing method and customer product line of one invoice line to
   * another, e.g. from a rent line to the auto-replacement line generated from it.
   */
  public void fillPSFMInfoForInvoiceLine(InvoiceLineProduct source, InvoiceLineProduct target) {
    // Besides product, size, finishing method and PLPC, the target also takes the source's invoice
    // header and code, and its own values for these are overwritten.
    target.setProduct(source.getProduct());
    target.setSizeDefinition(source.getSizeDefinition());
    target.setFinishingMethod(source.getFinishingMethod());
    target.setPLPC(source.getPLPC());
    target.setInvoiceHeader(source.getInvoiceHeader());
    target.setCode(source.getCode());
  }

  /** Writes which unique items were set to "charged for loss" for one monitored loss line. */
  public void writeLogForCancelingLossCharges(DTOLossChargesMonitor monitor, List<Long> uniqueItemIDs) {
    StringBuilder sb = new StringBuilder("Loss charge cancelled for invoice line ")
        .append(monitor == null ? 0 : monitor.getInvoiceLineID()).append(": unique items ");
    sb.append(uniqueItemIDs == null ? "none" : uniqueItemIDs.toString());
    LOG.info(sb.toString());
  }

  // ---- log files ----------------------------------------------------------------------------

  /** A new log file under the log folder, named fileName_yyyyMMdd_HHhmm.log. */
  public static synchronized File createLogFile(String fileName) {
    // The name has minute precision. For example, a run at 14:05 gives
    // fileName_yyyyMMdd_14h05.log, so two calls with the same fileName in the same minute return
    // the same file. Synchronization only serialises the calls.
    String mask = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(ABSCalendar.getInstance().getTime());
    // With no log folder configured, the folder is a relative BILLING folder under the working
    // directory.
    String folder = ABSFolders.getInstance().getLogFolder().length() > 0
        ? ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_FOLDER : LOG_FOLDER;
    // The folder exists when the File is returned, but the file itself is not created here.
    HelperTools.makeFolder(folder);
    return new File(folder, fileName + "_" + mask + ".log");
  }

  /**
   * Accepts null. A failing close is only logged and never thrown.
   */
  public static void closeLog(FileWriter log) {
    if (log == null) {
      return;
    }
    try {
      log.close();
    } catch (IOException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
  }

  /** Shows the message on the progress listener (as error or message) and adds it to the log. */
  public static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message, boolean error) {
    // The listener and the log are each optional and are skipped independently when null.
    if (proxyPL != null) {
      if (error) {
        proxyPL.setErrorMessage(message);
      } else {
        proxyPL.setMessage(message);
      }
    }
    if (log != null) {
      try {
        log.write(message + CRLF_TEXT);
        // Flushed after every message so the file can be read while the job is still running.
        log.flush();
      } catch (IOException e) {
        // A failed write is only logged. The listener has already shown the message.
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      }
    }
  }

  /**
   * Aging of the AR transactions that the selection gives (e.g. the open, non-consolidated
   * transactions of a customer): the open amount (amount less what is applied) of each charge in
   * the bucket of its age in days at today (up to 30 current, 31-60, 61-90, 91-120, over 120);
   * the open amount of credits (payments not yet applied) is the unapplied amount.
   */
  public ARAgingControlDTO getFinancialAggingInformation(obvatia.util.SelectionCriteria sc) throws ServerArchipelException {
    ARAgingControlDTO aging = new ARAgingControlDTO();
    List<ARTransaction> transactions = pdARTransaction().getCollection(sc);
    // A null collection gives the aging as newly constructed, with no amounts added.
    if (transactions == null) {
      return aging;
    }
    long today = System.currentTimeMillis();
    for (ARTransaction t : transactions) {
      // For example, an amount of 100 with 40 applied leaves 60 open.
      double open = t.getAmount() - t.getTotalAppliedAmount();
      // Transactions that are exactly fully applied are skipped.
      if (open == 0) {
        continue;
      }
      // Only debit/credit "C" counts as a credit and is never aged. Every other value is aged as a
      // charge.
      if ("C".equals(t.getDebitCredit())) {
        aging.setAmountUnapplied(aging.getAmountUnapplied() + open);
        continue;
      }
      // Whole days by integer division of milliseconds: 45.9 days counts as 45. A null date counts
      // as day 0, and a future date gives negative days, so both fall into current.
      long days = t.getArtransactionDate() == null ? 0 : (today - t.getArtransactionDate().getTime()) / 86_400_000L;
      // The upper bounds are inclusive. Day 30 is current, 31 goes to Amount30, 120 to Amount90
      // and 121 to Amount120.
      if (days <= 30) {
        aging.setAmountCurrent(aging.getAmountCurrent() + open);
      } else if (days <= 60) {
        aging.setAmount30(aging.getAmount30() + open);
      } else if (days <= 90) {
        aging.setAmount60(aging.getAmount60() + open);
      } else if (days <= 120) {
        aging.setAmount90(aging.getAmount90() + open);
      } else {
        aging.setAmount120(aging.getAmount120() + open);
      }
    }
    return aging;
  }
}
