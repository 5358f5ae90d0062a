package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * BI9: cleaning up the invoices of an invoice job schedule deletes the schedule's invoices of the
 * business unit with their lines and leaves the other invoices alone.
 */
class CleanupInvoicesTest {

  @Test
  void deletesInvoicesOfJobSchedule() throws Exception {
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9501, 501, 1, 1, 77, 10)");
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, AMOUNT) values (9502, 9501, 1, 'L', 10)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9503, 503, 1, 1, 78, 20)");

    ServerTestSupport.inTransaction(() -> {
      ServerTestSupport.bean(CleanupInvoices.class).cleanupInvoicesForInvoiceJobSchedule(77, 1);
      return null;
    });

    assertEquals(0, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9501"));
    assertEquals(0, number("select count(*) from INVOICELINE where INVOICEHEADER_ID = 9501"));
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9503"));
  }
}
