/*
 * Records card payments after settlement for the electronic-payment variant of the credit card
 * processing interface. processPaymentAfterSettle finds or creates today's open remit batch for
 * the business unit and payment type, books a closed credit AR transaction in it, links that
 * transaction to the credit card transaction row, and then applies the cash to an invoice or to a
 * statement's open positive finance charges. cancelTransaction checks that the stored card
 * transaction row still matches the caller's copy before updating its status. An optional
 * scheduled-process log, created by createScheduledProcessLogFile and held in logProcessing,
 * receives fixed-width detail and total lines; while it is absent, isManualPayment reports true
 * and addBatchInfoToLog writes nothing. Status updates, invoice cash application and amount
 * formatting come from the ProcessCreditCardTransactionCommon bean.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.ProcessCreditCardTransactionsInterface;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each container lookup its own instance, so logProcessing and the session
 * captured at construction are not shared between instances.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransactionElectronicPayment implements MethodObject, ProcessCreditCardTransactionsInterface {

    protected Session session = AppServer.getCurrentSession();
    protected ABSResourceBundle res;

    public static final String SPACE = " ";

    public static final String ZERO = "0";

    protected IPDCreditCardTransaction pdCreditCardTransaction;

    protected IPDRemitBatch pdRemitBatch;

    protected IPDARTransaction pdARTransaction;

    protected IPDARTransactionType pdARTransactionType;

    protected IPDInvoiceHeader pdInvoiceHeader;

    protected IPDBusinessUnit pdBusinessUnit;

    protected BillingService billingService;

    protected IPDCustomer pdCustomer;

    /**
     * Null until createScheduledProcessLogFile runs; isManualPayment and addBatchInfoToLog test
     * whether it is set.
     */
    protected ScheduledProcessLogFile logProcessing;

    protected ProxyCallbackProgressListener proxyPL;

    public enum Amount {
        CHARGE,
        TOTAL
    }

    @PostConstruct
    private void initialize() {
        // Runs after field initialization, so session is already set when its language picks the
        // resource bundle locale.
        res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", ABSStringUtils.getLocale(this.session.getCurrentLanguage().getCode()));
    }

    @Override
    public void cancelTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType, String remarkText, int action, boolean cancelStatement, long buID) throws ServerArchipelException {
        try {
            // Locks the row without waiting and reads back its stored timestamp and last user; any
            // difference from the caller's copy means another save happened after it was read, so
            // the update is refused.
            POUpdateInfo poUpdateInfo = pdCreditCardTransaction.lockAndGetUpdateInfo(parentCreditCardTrans, "NOWAIT");
            if (!poUpdateInfo.getTimestamp().equals(parentCreditCardTrans.getTimestamp()) || poUpdateInfo.getSystemUserID() != parentCreditCardTrans.getSystemUserID())
                throw new RecordChangedException(poUpdateInfo);

            getCommon().updateCreditCardTransactionStatus(parentCreditCardTrans, null, null);

        } catch (RecordChangedException rce) {
            // Builds a localized message naming the user who changed the row and when, logs it,
            // and throws a new RecordChangedException with the same update info and that message.
            String errorMessage = this.res.getString("msgCannotSave") + " " + this.res.getString("msgRecordChangedBy") +
                    " " + AppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) +
                    " " + this.res.getString("at") + " " + rce.getPOUpdateInfo().getTimestamp();
            ExceptionHandlerServer.handleWithLogOnly(rce, errorMessage);
            throw new RecordChangedException(rce.getPOUpdateInfo(), errorMessage);
        } catch (ProcessCancelledException pce) {
            // A cancellation is passed on unchanged so the final clause does not wrap it as a
            // general error.
            throw pce;
        } catch (Exception ex) {
            //Log error message
            ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("msgError"));
            // Any other failure is logged and rethrown as ServerArchipelException with the
            // localized generic error text.
            throw new ServerArchipelException(this.res.getString("msgError"), ex);
        }
    }

    @Override
    public void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans, boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException {
        //Not used
    }

    @Override
    public void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp, String dialogCode) throws ServerArchipelException {
        //Not used
    }

    @Override
    public int settleTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, long buID, PlantProcess pp, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
        //Not used
        return 0;
    }

    @Override
    public <T extends PersistentObject> void resetPassword(T creditCardDto) throws ServerArchipelException {
        //Not used
    }

    @Override
    public <T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException {
        //Not used
        return null;
    }

    public void loadRemitBatch(RemitBatch remitBatch, BusinessUnit bu, double amount, int paymentType) throws ServerArchipelException {
        // A batch passed in with a positive ID is used as is; otherwise the open batch for the
        // business unit, today's date and the payment type is loaded into it.
        if (remitBatch.getID() <= 0) {
            pdRemitBatch.loadOpenRemitBatchForBUDateAndPaymentType(remitBatch, bu.getID(), new java.sql.Date(System.currentTimeMillis()), paymentType);
        }

        // The second check covers a lookup that found no open batch: a new batch then starts with
        // amount as its total, while an existing batch has amount passed to increaseRBTotalAmount
        // for its ID.
        if (remitBatch.getID() <= 0) {
            //No opened remit batch found. So create new one.
            fillNewRemitBatch(remitBatch, bu, amount, paymentType);

            pdRemitBatch.create(remitBatch);
        } else {
            // Increase amount in remi batch
            pdRemitBatch.increaseRBTotalAmount(remitBatch.getID(), amount);
        }
    }

    /**
     * Fills the batch in memory only; loadRemitBatch creates it afterwards. The status is the one
     * AppServer resolves for group RB, code 1, in the session locale.
     */
    protected void fillNewRemitBatch(RemitBatch remitBatch, BusinessUnit bu, double amount, int paymentType) throws ServerArchipelException {
        remitBatch.setBusinessUnit(bu);
        remitBatch.setBatchDate(java.sql.Date.valueOf(LocalDate.now()));
        remitBatch.setTotalAmount(amount);
        remitBatch.setStatus(new Status(AppServer.getInstance().getStatusID("RB", "1", this.session.getLocale())));
        remitBatch.setPaymentType(paymentType);
    }

    /**
     * Books the payment as a closed credit AR transaction of type C/5 dated now, in the customer's
     * currency, with amount, payment type, remit identification, reference and origin from the DTO
     * and no delivery customer.
     */
    public ARTransaction createARTransaction(Customer customer, RemitBatch remitBatch, BusinessUnit businessUnit, PaymentProcessingDTO dto) throws ServerArchipelException {
        ARTransaction art = new ARTransaction();
        art.setBusinessUnit(businessUnit);
        art.setBillToCustomerLinK(new CustomerLink(customer.getID()));
        art.setDelToCustomerLink(null);

        art.setArtransactionDate(new java.sql.Date(System.currentTimeMillis()));
        art.setDebitCredit("C");
        art.setARTransactionType(pdARTransactionType.getARTransactionType("C", 5));

        art.setCurrency(customer.getCurrency());
        art.setAmount(dto.getAmount());

        art.setPaymenttype(dto.getArTransactionPaymentType());
        art.setRemitIdentification(dto.getRemitIdentification());
        art.setPaymentReference(dto.getPaymentReference());

        art.setRemitBatch(remitBatch);

        art.setOrigin(dto.getArTransactionOrigin());

        art.setIsOpen_YN(false);

        long id = pdARTransaction.create(art);
        // After the insert, the row's ORIGINALTRANSACTION_ID column is set to its own new ID, and
        // the object gets the same value, so the payment is its own original transaction.
        pdARTransaction.updateColumn("ARTRANSACTION", "ORIGINALTRANSACTION_ID", id, id);
        art.setOriginalArtransaction(id);

        return art;
    }

    protected void applyPayment(CreditCardTransaction creditCardTransaction, byte cashApplicationOrigin) throws ServerArchipelException {
        // Nothing is applied without an invoice header or when the document type is neither 1 nor
        // 2. Both branches start from an applied amount of 0 and the full amount of the card
        // transaction's AR transaction, which must already be set.
        if (creditCardTransaction.getInvoiceHeader() == null)
            return;

        double appliedAmount = 0;
        // Document type 1 = invoice, 2 = statement
        if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 1)
            getCommon().applyCashForInvoice(this.logProcessing, creditCardTransaction, appliedAmount, creditCardTransaction.getArtransaction().getAmount(), cashApplicationOrigin);
        else if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 2)
            applyCashForStatementFinanceCharges(creditCardTransaction, appliedAmount, creditCardTransaction.getArtransaction().getAmount(), cashApplicationOrigin);
    }

    /**
     * Collects the statement's open debit AR transactions with a positive amount, fills each one's
     * discount before adding its applied amount, and passes the list to billingService.applyCash
     * with what remains of the payment. Nothing is applied if appliedAmount already reaches the
     * payment amount or no positive charge exists.
     */
    protected void applyCashForStatementFinanceCharges(CreditCardTransaction cct, double appliedAmount, double paymentARTransAmount, byte cashApplicationOrigin) throws ServerArchipelException {
        boolean existsARTransToApply = false;

        List<ARTransaction> financeChargeList = new ArrayList<>();
        if (appliedAmount < paymentARTransAmount) {
            List<ARTransaction> financeCharges = pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID());
            for (ARTransaction financeCharge : financeCharges) { // We do not apply negative financecharges
                if (financeCharge.getAmount() > 0) {
                    getCommon().fillARTransactionDiscount(financeCharge);
                    financeChargeList.add(financeCharge);
                    appliedAmount += financeCharge.getAppliedAmount();
                    existsARTransToApply = true;
                }
            }
        }

        if (existsARTransToApply) {
            //round to the invoice amount precision of the currency
            double difference = ABSNumberUtils.round((paymentARTransAmount - appliedAmount), cct.getArtransaction().getCurrency().getInvoiceAmountDecimals());
            billingService.applyCash(financeChargeList, cct.getArtransaction().getID(), difference, false, null, cashApplicationOrigin);
        }
    }

    /**
     * Builds one detail line of space-padded columns: customer number to 12, name to 30, invoice
     * number to 20, amount in the common format to 10 and retry trace to 4, separated by single
     * spaces. The card transaction must have an invoice header.
     */
    public String createLineInLogFile(Customer cust, CreditCardTransaction cct, double amount) {
        String logLine = ABSStringUtils.RightPad(String.valueOf(cust.getNumber()), 12, SPACE.charAt(0)) + SPACE
                + ABSStringUtils.RightPad(cust.getName(), 30, SPACE.charAt(0)) + SPACE
                + ABSStringUtils.RightPad(String.valueOf(cct.getInvoiceHeader().getInvoiceNumber()), 20, SPACE.charAt(0)) + SPACE
                + ABSStringUtils.RightPad(getCommon().getFormat().format(amount), 10, SPACE.charAt(0)) + SPACE
                + ABSStringUtils.RightPad(String.valueOf(cct.getRetryTrace()), 4, SPACE.charAt(0));

        return logLine;
    }

    /**
     * Reloads the card transaction and its business unit, then replaces its customer with the
     * record loaded for the bill-to customer ID; processPaymentAfterSettle reads this customer and
     * business unit.
     */
    public void loadInfoCreditCardTransaction(CreditCardTransaction cct) throws ServerArchipelException {
        pdCreditCardTransaction.load(cct);

        pdBusinessUnit.loadInfo(cct.getBusinessUnit());

        cct.setCustomer(pdCustomer.loadCustInfoForCCT(cct.getBillToCustomerLink().getCustomer().getID()));
    }

    public void createScheduledProcessLogFile(PlantProcess plantprocess) throws ServerArchipelException {

        long absLogProcessJobID = -1;

        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
        // The log process job ID is passed only when the plant's log destination setting is above
        // -1 and not 1 and the process has a job; otherwise it stays -1.
        if (settingLogDestination > -1 && settingLogDestination != 1) {
            AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
            if (absLogProcessJob != null)
                absLogProcessJobID = absLogProcessJob.getID();
        }

        this.logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);

        //  Print empty line
        this.logProcessing.addMessageLinePlusNewLine("");
    }

    public void addBatchInfoToLog(int numberOfTransactions, int authorizedTransactions) throws ServerArchipelException {
        // Each total line is a localized label padded to 42 characters plus a count padded to 10;
        // the failed count is the difference, so 10 transactions with 7 authorized log 3 failed.
        if (this.logProcessing != null) {
            String totalLine = ABSStringUtils.RightPad(this.res.getString("TotalNumber"), 42, SPACE.charAt(0)) + SPACE + ABSStringUtils.RightPad(String.valueOf(numberOfTransactions), 10, SPACE.charAt(0));
            String authorizedLine = ABSStringUtils.RightPad(this.res.getString("AuthorizedNumber"), 42, SPACE.charAt(0)) + SPACE + ABSStringUtils.RightPad(String.valueOf(authorizedTransactions), 10, SPACE.charAt(0));
            String failedLine = ABSStringUtils.RightPad(this.res.getString("FailedNumber"), 42, SPACE.charAt(0)) + SPACE + ABSStringUtils.RightPad(String.valueOf(numberOfTransactions - authorizedTransactions), 10, SPACE.charAt(0));

            this.logProcessing.addMessageLinePlusNewLine(totalLine);
            this.logProcessing.addMessageLinePlusNewLine(authorizedLine);
            this.logProcessing.addMessageLinePlusNewLine(failedLine);
        }
    }

    /**
     * Looks the common bean up on every call instead of keeping a reference.
     */
    public ProcessCreditCardTransactionCommon getCommon() {
        return Main.getBean(ProcessCreditCardTransactionCommon.class);
    }

    /**
     * Order matters: the remit batch must exist before the AR transaction that points to it, and
     * the AR transaction must be set on the card transaction before applyPayment reads its amount.
     * The link is written to the database column as well as to the object.
     */
    public void processPaymentAfterSettle(RemitBatch remitBatch, CreditCardTransaction creditCardTransaction, PaymentProcessingDTO dto) throws ServerArchipelException {
        // Create AR transaction
        loadRemitBatch(remitBatch, creditCardTransaction.getBusinessUnit(), dto.getAmount(), dto.getRemitBatchPaymentType());
        ARTransaction arTransaction = createARTransaction(creditCardTransaction.getCustomer(), remitBatch, creditCardTransaction.getBusinessUnit(), dto);
        pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", creditCardTransaction.getID(), arTransaction.getID());
        creditCardTransaction.setArtransaction(arTransaction);

        // Apply payment
        applyPayment(creditCardTransaction, dto.getCashApplicationOrigin());
    }

    /**
     * True when createScheduledProcessLogFile has not run on this instance, so there is no
     * scheduled log.
     */
    protected boolean isManualPayment() {
        return this.logProcessing == null;
    }
}
