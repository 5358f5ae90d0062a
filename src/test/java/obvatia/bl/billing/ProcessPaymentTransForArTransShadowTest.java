package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The settlement, as the client starts it through BillingMgr: cash collected on an invoice becomes a shadow credit payment (C5) applied to
 * the invoice, and each approved apply-payment route transaction of the invoice's route control and
 * customer is applied to it as well.
 */
class ProcessPaymentTransForArTransShadowTest {

  @Test
  void createsShadowPaymentAndApplications() throws Exception {
    // a payment taken earlier on the route (AR credit 9702) and its approved apply-payment transaction
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, DEBITCREDIT, AMOUNT, BILLTOCUSTOMER_LINK_ID) values (9702, 'C', 20, 61)");
    // NUMBERVALUE1 names AR credit 9702 and DOUBLEVALUE1 its amount of 20. Route control 9704 and
    // customer link 62 match the invoice's, so this approved transaction is applied too.
    exec("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, NUMBERVALUE1, DOUBLEVALUE1, APPROVALSTATUS) "
        + "values (9703, 9704, 62, 9702, 20, 1)");

    InvoiceHeader invoice = new InvoiceHeader(9705);
    invoice.setCashCollected(30);
    invoice.setPayThisAmount(50);
    invoice.setInvoiceBusinessUnit(new BusinessUnit(1));
    invoice.setDebtor(new Debtor(61));
    invoice.setCustomer(new Customer(62));
    invoice.setCurrency(new Currency(1));
    RouteControl routeControl = new RouteControl(9704);
    routeControl.setDrivingDate(new Date(System.currentTimeMillis()));
    routeControl.setRoute(new Route(9706));
    invoice.setRouteControl(routeControl);

    // 9701 is the debit AR transaction that both cash applications asserted below hang on.
    ServerTestSupport.remote(IBillingMgr.class).createPaymentTransForArTransShadow(false, 9701, new CustomerLink(), new CustomerLink(),
        new ARTransactionType(), 5, routeControl, new ARTransactionShadow(), invoice);

    // The cash collected, 30, becomes the shadow credit of debtor 61.
    assertEquals(30, number("select AMOUNT from ARTRANSACTIONSHADOW where DEBITCREDIT = 'C' and BILLTOCUSTOMER_LINK_ID = 61"));
    // One application comes from the shadow payment and one from route transaction 9702.
    assertEquals(2, number("select count(*) from CASHAPPLICATIONSHADOW where DEBITARTRANSACTION_ID = 9701"));
    // 30 collected plus 20 from the route transaction gives 50, the invoice's pay-this amount.
    assertEquals(50, number("select sum(AMOUNT) from CASHAPPLICATIONSHADOW where DEBITARTRANSACTION_ID = 9701"));
  }
}
