/*
 * Turns cash collected during route settlement into shadow accounting records: a credit payment in
 * the AR transaction shadow table, and cash application shadow rows that apply it to the invoice's
 * AR transaction. createPaymentTransForArTransShadow drives the sequence, and the ID returned by
 * creating the shadow payment gates each later step: a failed insert yields -1, after which no
 * cash applications are created and the shadow info is not stored. processApplyPaymentTrans
 * separately checks that an apply-payment route transaction points to an existing AR transaction
 * and returns a localized message when it does not.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionShadow;
import obvatia.dal.billing.IPDCashApplicationShadow;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessPaymentTransForArTransShadow {

    public static final String PROCESS_OK = "";
    /**
     * Captured when the instance is built; its user ID stamps each shadow payment and cash
     * application created here.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Loaded at construction without an explicit locale.
     */
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");

    IPDARTransaction pdARTransaction;
    IPDARTransactionShadow pdARTransactionShadow;
    IPDCashApplicationShadow pdCashApplicationShadow;
    IPDRouteTransaction pdRouteTransaction;

    /**
     * Nothing happens when the invoice has no cash collected. The passed customer links, AR type
     * and shadow object are filled in place, so the caller sees the new shadow ID afterwards.
     */
    public void createPaymentTransForArTransShadow(
            boolean hasBlueMartiniModule,
            long arTransIDForInvoiceD1,
            CustomerLink billToCustomer,
            CustomerLink delToCustomer,
            ARTransactionType arType,
            long arTypeC5ID,
            RouteControl routeControl,
            ARTransactionShadow arTransShadow,
            InvoiceHeader invoice
    ) throws ServerArchipelException {
        // when cash is collected for the invoice, a credit payment (C5) is created in ArTransactionShadow
        // and applied to the invoice and to the apply payment route transactions
        if (invoice.getCashCollected() != 0) {
            createArShadowPaymentTrans(hasBlueMartiniModule, billToCustomer, delToCustomer, arType, arTypeC5ID, routeControl, arTransShadow, invoice);
            // This first application, with no route transaction, covers the invoice itself.
            createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, null);

            List<RouteTransaction> routeControlTransactions = pdRouteTransaction.getApplyPaymentTransactionsForRoute(invoice);
            // Each apply-payment route transaction adds one more application against the same
            // invoice AR transaction, with the route transaction's own amount; those whose
            // referenced AR transaction is not found are skipped.
            for (RouteTransaction routeTransaction : routeControlTransactions) {
                ARTransaction arTransactionPayment = pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1());
                if (arTransactionPayment != null) {
                    createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, routeTransaction);
                }
            }
            storeArTransShadowInfo(arTransShadow);
        }
    }

    /**
     * This method is used to store info into table if arTransShadow id > -1
     *
     * @param arTransShadow
     *
     */
    private void storeArTransShadowInfo(ARTransactionShadow arTransShadow) throws ServerArchipelException {

        // -1 marks a shadow payment whose insert failed.
        if (arTransShadow.getID() > -1) {
            pdARTransactionShadow.storeInfo(arTransShadow);
        }
    }

    /**
     * This method is used to processs apply payment trans of routeTransaction
     *
     * @return error message, or PROCESS_OK when the payment transaction exists
     *
     * @throws ServerArchipelException
     */
    public String processApplyPaymentTrans(RouteTransaction routeTransaction) throws ServerArchipelException {
        String message = PROCESS_OK;
        // NumberValue1 holds the payment's AR transaction ID; the same value is appended to the
        // error message.
        ARTransaction arTransactionPayment = pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1());
        if (arTransactionPayment == null) {
            message = (resSettlement.getString("msgCompleteSettlement_44") + " " + routeTransaction.getNumberValue1());
        }

        return message;
    }

    /**
     * Creates ArTransShadow object
     */
    public void createArShadowPaymentTrans(boolean hasBlueMartiniModule, CustomerLink billToCustomer, CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID, RouteControl routeControl, ARTransactionShadow arTransShadow, InvoiceHeader invoice) {
        // Overwrites the IDs of the passed bill-to link, delivery link and AR type with the
        // invoice debtor, the invoice customer and arTypeC5ID. Amount is the invoice's cash
        // collected, the date is the route's driving date, and the remit identification is the
        // check number, or Settlement when there is none.
        arTransShadow.setBusinessUnit(invoice.getInvoiceBusinessUnit());
        billToCustomer.setID(invoice.getDebtor().getID());
        delToCustomer.setID(invoice.getCustomer().getID());
        arTransShadow.setBillToCustomerLink(billToCustomer);
        arTransShadow.setDelToCustomerLink(delToCustomer);
        arTransShadow.setArtransactionDate(routeControl.getDrivingDate());
        arTransShadow.setDebitCredit("C");
        arType.setID(arTypeC5ID);
        arTransShadow.setArtransactionType(arType);
        arTransShadow.setCurrency(invoice.getCurrency());// use invoice currency
        arTransShadow.setAmount(invoice.getCashCollected());
        arTransShadow.setRoute(routeControl.getRoute());

        if (invoice.getCheckNumber() == null) {
            arTransShadow.setRemitIdentification("Settlement");
        } else {
            arTransShadow.setRemitIdentification(invoice.getCheckNumber());
        }
        // payment type: 2 = Blue Martini credit, 0 = cash, 1 = check
        if (hasBlueMartiniModule
                && routeControl.getRoute().getRouteNumber() == 1000
                && invoice.getFormLayoutCode().equals("BM")) {
            //!!!! bluemartini ! SPECIFIC SETTINGS!!!!!
            arTransShadow.setPaymentType(2);

        } else if (invoice.getCheckNumber() == null) {
            arTransShadow.setPaymentType(0);
        } else {
            arTransShadow.setPaymentType(1);
        }
        arTransShadow.setTimestamp(new Timestamp(System.currentTimeMillis()));
        arTransShadow.setSystemUserID(session.getSysUserProfile().getID());
        arTransShadow.setExported(false);
        // Receives -1 when the insert fails, which the later steps check.
        long arTransShadowID = createArTransactionShadowWithExtraLog(arTransShadow, invoice);
        arTransShadow.setID(arTransShadowID);
    }

    public void createCashApplicationShadowTrans(long arTransIDForInvoiceD1, ARTransactionShadow arTransShadow, InvoiceHeader invoice, RouteTransaction routeTransaction) throws ServerArchipelException {
        CashApplicationShadow ca = new CashApplicationShadow();

        // Creates nothing when the pay-this amount is 0 or the shadow payment is missing or has no
        // ID.
        if (invoice.getPayThisAmount() != 0 && arTransShadow != null && arTransShadow.getID() > -1) {

            ca.setCreditARTransactionShadow(arTransShadow);
            ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
            // Without a route transaction the amount is the smaller of pay-this amount and cash
            // collected: paying 80 with 100 collected applies 80, paying 120 with 100 collected
            // applies 100. With one, its DoubleValue1 is used.
            ca.setAmount((routeTransaction == null) ? invoice.getPayThisAmount() < invoice.getCashCollected() ? invoice.getPayThisAmount() : invoice.getCashCollected() : routeTransaction.getDoubleValue1());
            ca.setApplyDate(new java.sql.Date(System.currentTimeMillis()));
            ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
            ca.setApplySystemUserID(session.getSysUserProfile().getID());
            ca.setExportTimestamp(null);
            try {
                pdCashApplicationShadow.create(ca);
            } catch (Exception e) {
                java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
                // A new exception is logged with invoice and business unit context to record this
                // call site's stack, then the original failure is logged.
                Exception exe = new Exception(); //for stacktrace
                if (invoice != null) {
                    ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating cashApplicationShadow in complete settlement : " + date + " BusinessUnit_id : " + ((session.getCurrentBusinessUnit() != null) ? session.getCurrentBusinessUnit().getID() : -1) + " For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status" + ((invoice.getStatus() != null) ? invoice.getStatus().getID() : -1));
                }
                ExceptionHandlerServer.handleWithLogOnly(e, "");
                // ServerArchipelException is rethrown unchanged; any other failure is wrapped in
                // one.
                if (e instanceof ServerArchipelException) {
                    throw (ServerArchipelException) e;
                }
                throw new ServerArchipelException(e);
            }
        }
    }

    /**
     * Creates arTransactionShadow object and add extra log in case of exception
     *
     * @param arTransShadow
     * @param invoice
     * @return arTransactionShadow Id
     */
    public long createArTransactionShadowWithExtraLog(ARTransactionShadow arTransShadow, InvoiceHeader invoice) {
        // Unlike createCashApplicationShadowTrans, failures are not rethrown: they are logged with
        // the same context and -1 is returned.
        try {
            return pdARTransactionShadow.create(arTransShadow);
        } catch (Exception e) {
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            Exception exe = new Exception(); //for stacktrace
            if (invoice != null) {
                ExceptionHandlerServer.handleWithLogOnly(exe, "Error in creating arTransactionShadow in complete settlement : " + date + " BusinessUnit_id : " + ((session.getCurrentBusinessUnit() != null) ? session.getCurrentBusinessUnit().getID() : -1) + " For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status" + ((invoice.getStatus() != null) ? invoice.getStatus().getID() : -1));
            }
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return -1;
    }
}
