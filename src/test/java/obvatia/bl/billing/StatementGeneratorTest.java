/*
 * Runs the finance-charge and statement generators through the remote billing manager, each on one
 * debtor with one open debit AR transaction inserted for it. The first test checks that an overdue
 * open debit yields a FINANCECHARGE row equal to its whole open amount. The second checks that a
 * debtor on monthly statements gets one statement header in status ST 2, whose lines add up to the
 * open amount.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The statement generator, as the client starts it through BillingMgr: the finance-charge run charges a debtor's open
 * invoice that is overdue (transaction date plus the debtor's finance-charge days before the
 * cut-off) with a FINANCECHARGE row of its open amount; the statement run gives a debtor with an
 * open invoice a statement (document type 2, status ST 2) with a line of the open amount.
 */
class StatementGeneratorTest {

  @Test
  void chargesOverdueOpenInvoice() throws Exception {
    // The ARAGINGMETHOD row for plant 1 is replaced with the integer 1 and the settings list is
    // rebuilt. The run therefore reads this aging method and not an earlier value.
    exec("delete from SYSTEMSETTING where NAME = 'ARAGINGMETHOD' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ARAGINGMETHOD', 1, '1', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9441, 'FC', 'Finance', 1)");
    // Business unit 9441 is the customer's default invoice business unit, the transaction's
    // business unit and the only one handed to the run.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, DEFAULTINVOICEBUSINESSUNIT_ID) values (9440, 9440, 'Late payer', 9440, 'Y', 9441)");
    // With 30 finance-charge days, the debit is about two months old at the cut-off and well past
    // its transaction date plus 30 days, so it counts as overdue.
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON) values (9440, 9440, 30, 0)");
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, CUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, INVOICENUMBER) values (9442, 1, ?, 'D', 100, 'Y', 9440, 9440, 9440, 9441, 77942)",
        Date.valueOf("2026-10-01"));

    ServerTestSupport.remote(IBillingMgr.class).generateFinanceCharges(null, Date.valueOf("2026-12-01"), new ArrayList<>(List.of(new BusinessUnit(9441))));

    // Nothing has been applied to the debit, so its open amount is the full 100.
    assertEquals(100, number("select AMOUNTDUE from FINANCECHARGE where CUSTOMER_LINK_ID = 9440 and CUTOFFDATE = ?", Date.valueOf("2026-12-01")));
  }

  @Test
  void statementOfOpenInvoice() throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9448, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, DEFAULTINVOICEBUSINESSUNIT_ID, CURRENCY_ID) values (9445, 9445, 'Statement debtor', 9445, 'Y', 1, 9448)");
    exec("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (9447, '14D', 14)");
    // monthly statements (frequency 100)
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON, SENDSTATEMENT, "
        + "STATEMENTFREQUENCY_ID, PAYMENTTERMS_ID) values (9445, 9445, 30, 0, 1, 100, 9447)");
    // An amount of 70 with TOTALAPPLIEDAMOUNT 0 leaves 70 open, the sum the statement lines must
    // reach.
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, TOTALAPPLIEDAMOUNT, ISOPEN_YN, "
        + "CUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, INVOICENUMBER) values (9446, 1, ?, 'D', 70, 0, 'Y', 9445, 9445, 9445, 1, 77946)",
        Date.valueOf("2026-11-10"));

    ServerTestSupport.remote(IBillingMgr.class).generateStatements(null, 0, Date.valueOf("2026-11-30"), Date.valueOf("2026-12-01"), 9445, 9445, 0, false,
        null, null, 0, 0, 0);

    // The join with STATUS checks the header's status by its type ST and code 2 rather than by an
    // ID.
    assertEquals(1, number("select count(*) from INVOICEHEADER IH, STATUS S where IH.BILLTOCUSTOMER_LINK_ID = 9445 and IH.DOCUMENTTYPE = 2"
        + " and S.STATUS_ID = IH.STATUS_ID and S.STATUSTYPE = 'ST' and S.CODE = '2'"));
    assertEquals(70, number("select sum(SL.AMOUNT) from STATEMENTLINE SL, INVOICEHEADER IH where SL.STATEMENTHEADER_ID = IH.INVOICEHEADER_ID"
        + " and IH.BILLTOCUSTOMER_LINK_ID = 9445"));
  }
}
