package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;
import obvatia.callback.ICallbackManager;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The invoice clean-up, as the client starts it through BillingMgr: cleaning up the invoices of an invoice job
 * schedule deletes the schedule's invoices of the business unit with their lines and leaves the
 * other invoices alone; cleaning up test invoices (action 1) of an invoice number range deletes the
 * not finalized invoice and leaves the final one; cleaning up final invoices (action 2) keeps a paid
 * one and lists it with its customer's number, and deletes the unpaid one.
 */
class CleanupInvoicesTest {

  @Test
  void deletesInvoicesOfJobSchedule() throws Exception {
    // Invoice 9501 of schedule 77 gets a line, so the test also shows that the lines go with their
    // header.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9501, 501, 1, 1, 77, 10)");
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, AMOUNT) values (9502, 9501, 1, 'L', 10)");
    // Same business unit but schedule 78, so it must survive the clean-up of schedule 77.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9503, 503, 1, 1, 78, 20)");

    // The arguments are the invoice job schedule 77 and the business unit 1.
    ServerTestSupport.remote(IBillingMgr.class).cleanupInvoicesForInvoiceJobSchedule(77, 1);

    assertEquals(0, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9501"));
    assertEquals(0, number("select count(*) from INVOICELINE where INVOICEHEADER_ID = 9501"));
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9503"));
  }

  @Test
  void deletesTestInvoicesOnly() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9510, 9510, 'Cleaned customer', 9510, 'Y')");
    // status IN 1 (unsettled, not final) and IN 2 (final) of the seed
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
        + "STATUS_ID, INVOICEDATE, PAYTHISAMOUNT) values (9511, 9511, 1, 1, 9510, 9510, (select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '1'), ?, 10)", Date.valueOf("2026-12-01"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, AMOUNT) values (9512, 9511, 1, 'L', 10)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
        + "STATUS_ID, INVOICEDATE, PAYTHISAMOUNT) values (9513, 9513, 1, 1, 9510, 9510, (select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'), ?, 20)", Date.valueOf("2026-12-01"));

    // Action 1 with the number range 9511 to 9513 and both dates on the invoice day. Both invoices
    // fall in the range, so only the status decides which one goes.
    ServerTestSupport.remote(IBillingMgr.class).cleanupInvoices(null, 1, 0, -1, 0, 0, 9511, 9513, Date.valueOf("2026-12-01"),
        Date.valueOf("2026-12-01"), false, false, false, 0, true, false, false, 0, 0, false);

    assertEquals(0, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9511"));
    assertEquals(0, number("select count(*) from INVOICELINE where INVOICEHEADER_ID = 9511"));
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9513"));
  }

  @Test
  void keepsPaidFinalInvoice() throws Exception {
    Date day = Date.valueOf("2026-12-03");
    // Customer numbers are ten times the id (9520 gives 95200), so the log check below can tell
    // the customer's number from its id. The invoices are the id plus one: 9521 and 9525.
    for (long c : new long[] { 9520, 9524 }) {
      exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (?, ?, 'Final customer', ?, 'Y')", c, c * 10, c);
      exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
          + "STATUS_ID, INVOICEDATE, PAYTHISAMOUNT) values (?, ?, 1, 1, ?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'), ?, 10)",
          c + 1, c + 1, c, c, day);
    }
    // invoice 9521 is paid: payments are applied to its debit
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, DEBITCREDIT, AMOUNT, TOTALAPPLIEDAMOUNT, INVOICEHEADER_ID) values (9522, 'D', 10, 10, 9521)");
    // A unique job identifier keeps messages of other runs out of the log read below.
    CallbackObject job = new CallbackObject("cleanup-" + System.nanoTime());

    // Action 2 with the range 9521 to 9525, which covers both final invoices.
    ServerTestSupport.remote(IBillingMgr.class).cleanupInvoices(job, 2, 0, -1, 0, 0, 9521, 9525, day, day, false, false, false, 0, true, false,
        false, 0, 0, false);

    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9521"));
    assertEquals(0, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9525"));
    String log = String.join("\n", ServerTestSupport.remote(ICallbackManager.class).getCallbackObjectUpdate(job.getIdentifier(), 0, false).getMessages(0));
    // The kept invoice is listed with its number 9521, the invoice day and its customer's number
    // 95200.
    assertTrue(log.matches("(?s).*9521 +2026-12-03 +95200.*"), log);
  }
}
