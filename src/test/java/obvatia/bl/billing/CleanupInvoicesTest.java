package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * BI9: cleaning up the invoices of an invoice job schedule deletes the schedule's invoices of the
 * business unit with their lines and leaves the other invoices alone.
 */
class CleanupInvoicesTest {

  private static void exec(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql)) {
      s.executeUpdate();
    }
  }

  private static long count(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql); ResultSet rs = s.executeQuery()) {
      rs.next();
      return rs.getLong(1);
    }
  }

  @Test
  void deletesInvoicesOfJobSchedule() throws Exception {
    ServerTestSupport.start();
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9501, 501, 1, 1, 77, 10)");
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, AMOUNT) values (9502, 9501, 1, 'L', 10)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEJOBSCHEDULE_ID, "
        + "PAYTHISAMOUNT) values (9503, 503, 1, 1, 78, 20)");

    AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
    try {
      CleanupInvoices cleanup = ServerTestSupport.bean(CleanupInvoices.class);
      ServerTestSupport.bean(BillingTestTransaction.class).inTransaction(() -> cleanup.cleanupInvoicesForInvoiceJobSchedule(77, 1));
    } finally {
      AppServer.endNestedSession();
    }

    assertEquals(0, count("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9501"));
    assertEquals(0, count("select count(*) from INVOICELINE where INVOICEHEADER_ID = 9501"));
    assertEquals(1, count("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9503"));
  }
}
