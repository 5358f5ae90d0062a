/*
 * Closes and reopens accounts-receivable financial periods for the session's current business
 * unit, using the data-access fields for all totals and updates. initialize must run first: it
 * sets the rounding precision from the invoice decimals of the default currency of the plant's
 * country. closeFinancialPeriod builds a balance record from current totals. For a period that is
 * not the first, it runs a route check and reconciles the previous end balance plus this period's
 * movements before inserting the record and tagging transactions and route controls with its id.
 * reopenFinancialPeriod clears those tags and deletes the record. Both report through a progress
 * listener that is always ended in finally.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDARBalance;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the captured session, message bundle and
 * decimals are not shared between callers.
 */
@Service
@Scope("prototype")
public class MaintainARBalance implements MethodObject {
    ABSResourceBundle res = null;
    /**
     * Field initializers run before the constructor body, so the session is already set when the
     * constructor picks the bundle locale.
     */
    private Session session = AppServer.getCurrentSession();

    private IPDARBalance pdARBalance;

    private IPDPlant pdPlant;

    private IPDCurrency pdCurrency;

    /**
     * Stays 0 until initialize runs, and every rounding and number format in this class uses it.
     */
    int decimals;

    public MaintainARBalance() {
        res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
    }

    public void initialize() {
        try {
            Plant plant = new Plant(session.getCurrentBusinessUnit().getPlant().getID());
            pdPlant.load(plant);
            Currency currency = new Currency(plant.getCountry().getDefaultCurrency().getID());
            pdCurrency.load(currency);
            decimals = currency.getInvoiceAmountDecimals();
        } catch (ProcessCancelledException pce) {
            // Cancellation is rethrown so the generic catch below cannot turn it into a logged
            // fallback.
            throw pce;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Failed to find currency !");
            // Falls back to 4 decimals when the plant or currency cannot be loaded, so closing can
            // still proceed.
            decimals = 4;
        }
    }

    /**
     * Reverses a close: the transaction and route-control links to arBalanceID are cleared while
     * the balance record still exists, and only then is the record removed.
     */
    public void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();

            updateAllTransactionsForReopen(arBalanceID);
            updateAllRouteControlsForReopen(arBalanceID);
            pdARBalance.remove(arBalanceID);

            proxyPL.setMessage(res.getString("proxyPL_Message667"));
        } catch (ProcessCancelledException pce) {
            throw pce;
        } catch (Exception ex) {
            proxyPL.setMessage(res.getString("msgError2") + ex.getMessage());
            ExceptionHandlerServer.handle(ex, res.getString("msgError2"));
        } finally {
            // Runs on success, on error and on cancellation, so the listener's process is always
            // ended.
            proxyPL.endProcess(session);
        }
    }

    public void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            ARBalance prevBalance = null;
            /** Part 1. Create AR Balance record */
            ARBalance ab = new ARBalance();
            ab.setBusinessUnit(session.getCurrentBusinessUnit());
            ab.setEndDate(new Date(System.currentTimeMillis()));
            // Each amount is rounded to decimals. Invoices are debits of type 1 and payments are
            // credits of type 5. Discounts are the net of type 4, for example credits of 120.50
            // minus debits of 20.25 give 100.25.
            ab.setEndBalance(ABSNumberUtils.round(getEndBalance(), this.decimals));
            ab.setInvoiceAmount(ABSNumberUtils.round(getAmountAR("D", 1), this.decimals));
            ab.setPaymentsAmount(ABSNumberUtils.round(getAmountAR("C", 5), this.decimals));
            ab.setDiscountsAmount(ABSNumberUtils.round(getAmountAR("C", 4) - getAmountAR("D", 4), this.decimals));
            ab.setMiscPlusAmount(ABSNumberUtils.round(getMiscAmount(true), this.decimals));
            ab.setMiscMinAmount(ABSNumberUtils.round(getMiscAmount(false), this.decimals));
            // Min and max fraction digits are both fixed so report columns line up. With 2
            // decimals in an English locale, 1234.5 prints as 1,234.50.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(this.decimals);
            nf.setMinimumFractionDigits(this.decimals);

            /** First we check if there is a previous financial period */
            if (!isFirstRecord()) {
                // A return inside try still runs finally, so the listener is ended and no record
                // is created when the route check fails.
                if (!checkAmounts1(proxyPL)) {
                    return;
                }
                /** Check that the End Balance of the previous period plus this period's movements equals the End Balance for this period */
                prevBalance = getPreviousBalance();

                proxyPL.setMessage(res.getString(" proxyPL_Message7") + " "
                        + DateFormat.getDateTimeInstance().format(new Timestamp(System.currentTimeMillis())));

                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message99"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(prevBalance.getEndBalance()), 12, ' '));
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message588"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getInvoiceAmount()), 12, ' ') + "+");
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message601"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getPaymentsAmount()), 12, ' ') + "-");
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message71"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getDiscountsAmount()), 12, ' ') + "-");
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message723"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getMiscPlusAmount()), 12, ' ') + "+");
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message731"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getMiscMinAmount()), 12, ' ') + "-");
                proxyPL.setMessage(ABSStringUtils.rightPad(" ", 25, ' ') + "    -----------------");

                // Worked example: previous 1000, invoices 500, payments 300, discounts 50, misc
                // plus 20 and misc minus 10 give 1160. This is compared with the end balance
                // computed from all debits and credits.
                double newEndBalance = ABSNumberUtils.round(prevBalance.getEndBalance() + ab.getInvoiceAmount()
                        - ab.getPaymentsAmount() - ab.getDiscountsAmount() + ab.getMiscPlusAmount() - ab.getMiscMinAmount(), this.decimals);
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message754"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(newEndBalance), 12, ' '));
                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message76"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getEndBalance()), 12, ' ') + "-");
                proxyPL.setMessage(ABSStringUtils.rightPad(" ", 25, ' ') + "    -----------------");

                proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("proxyPL_Message77"), 25, ' ') + "    "
                        + ABSStringUtils.LeftPad(nf.format(ab.getEndBalance() - newEndBalance), 12, ' '));

                // Both sides are rounded to the same decimals, so any remaining difference stops
                // the close before anything is written.
                if (ab.getEndBalance() != newEndBalance) {
                    proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1"));
                    return;
                }
                proxyPL.setMessage(res.getString("proxyPL_Message78"));
            }

            // prevBalance is null only on the first-record path here, which starts with no start
            // date and a zero start balance.
            if (prevBalance == null) {
                ab.setStartDate(null);
                ab.setStartBalance(0);
            } else {
                ab.setStartDate(prevBalance.getEndDate());
                ab.setStartBalance(prevBalance.getEndBalance());
            }
            /** Insert in the table */
            long id = pdARBalance.create(ab);
            ab.setID(id);
            /**
             * Part2. Update all the transactions with this
             * financial period
             */
            updateAllTransactions(id);
            updateAllRouteControls(id);

            proxyPL.setMessage(res.getString("proxyPL_Message79"));
        } catch (ProcessCancelledException pce) {
            throw pce;
        } catch (Exception ex) {
            proxyPL.setMessage(res.getString("msgError2") + ex.getMessage());
            ExceptionHandlerServer.handle(ex, res.getString("msgError2"));
        } finally {
            proxyPL.endProcess(session);
        }
    }

    /**
     * Prints the column header, then lets the data layer print one row per route and decide the
     * outcome using the same decimals. Any exception is passed to the handler and counts as a
     * failed check.
     */
    public boolean checkAmounts1(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
        proxyPL.setMessage("Route balance check at "
                + DateFormat.getDateTimeInstance().format(new Timestamp(System.currentTimeMillis())));
        proxyPL.setMessage("\n");

        proxyPL.setMessage(ABSStringUtils.rightPad("Date", 14, ' ') + ABSStringUtils.rightPad("Route", 8, ' ')
                + ABSStringUtils.LeftPad("Total COD Route", 15, ' ') + "   "
                + ABSStringUtils.LeftPad(res.getString("Total_COD_in_AR"), 15, ' ') + "   "
                + ABSStringUtils.LeftPad(res.getString("Total_Charge_Route"), 18, ' ') + "   "
                + ABSStringUtils.LeftPad(res.getString("TotalCharge_in_AR"), 18, ' '));

        try {
            boolean checkOK = pdARBalance.checkAmounts1(proxyPL, this.decimals);
            proxyPL.setMessage("");
            if (!checkOK) {
                proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage2"));
            } else {
                proxyPL.setMessage(res.getString("proxyPL_Message80"));
            }

            return checkOK;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        }
    }

    public boolean isFirstRecord() throws ServerArchipelException {
        return pdARBalance.isFirstRecord();
    }

    public ARBalance getPreviousBalance() throws ServerArchipelException {
        try {
            // Details are loaded only when a previous record exists. A null result, or an
            // exception after handling, is returned to the caller as null.
            ARBalance arbalance = pdARBalance.getPreviousBalance();
            if (arbalance != null) {
                pdARBalance.loadInfo(arbalance);
            }
            return arbalance;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }

    }

    /**
     * End balance is total debits minus total credits, each computed with the current decimals. If
     * the handler does not rethrow, an exception yields 0.
     */
    public double getEndBalance() throws ServerArchipelException {
        try {
            double debits = pdARBalance.getEndBalanceDebit(this.decimals);
            double credits = pdARBalance.getEndBalanceCredit(this.decimals);
            return debits - credits;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        }
    }

    /**
     * debitCredit is "D" or "C" in every call here, paired with a transaction type code. The data
     * layer computes the sum.
     */
    public double getAmountAR(String debitCredit, int transactionType) throws ServerArchipelException {
        return pdARBalance.getAmountAR(debitCredit, transactionType);
    }

    public double getMiscAmount(boolean plus) throws ServerArchipelException {
        return pdARBalance.getMiscAmount(plus);
    }

    /**
     * Tags the transactions for the period identified by id with that id.
     */
    public void updateAllTransactions(long id) throws ServerArchipelException {
        pdARBalance.updateAllTransactions(id);
    }

    /**
     * Tags the route controls for the period identified by id with that id.
     */
    public void updateAllRouteControls(long id) throws ServerArchipelException {
        pdARBalance.updateAllRouteControls(id);
    }

    /**
     * Clears the transaction tags for the period identified by id, in step with
     * updateAllTransactions.
     */
    public void updateAllTransactionsForReopen(long id) throws ServerArchipelException {
        pdARBalance.updateAllTransactionsForReopen(id);
    }

    /**
     * Clears the route-control tags for the period identified by id, in step with
     * updateAllRouteControls.
     */
    public void updateAllRouteControlsForReopen(long id) throws ServerArchipelException {
        pdARBalance.updateAllRouteControlsForReopen(id);
    }
}
