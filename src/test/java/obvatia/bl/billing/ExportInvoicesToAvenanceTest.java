package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Avenance export, as the client starts it through BillingMgr: the final invoices of a master account's customers in the period go to the Avenance file
 * in EXPDIRAVENANCE, three fixed-width lines per invoice (net, VAT, gross) with the invoice date,
 * number, plant name, the bill-to number from the bill-to name and the amount in cents.
 */
class ExportInvoicesToAvenanceTest {

  @TempDir
  File dir;

  @Test
  void exportsInvoicesOfMasterAccount() throws Exception {
    // Delete first so that a seeded or earlier row cannot clash with the insert.
    exec("delete from SYSTEMSETTING where NAME in ('EXPDIRAVENANCE', 'EXPFILENAMEAVENANCE') and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRAVENANCE', 1, ?, 'S', 'Y')", dir.getPath());
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPFILENAMEAVENANCE', 1, 'aven', 'S', 'Y')");
    // Settings are read from the rebuilt list, so the new rows take effect only after this call.
    AppServer.getInstance().buildSystemSettingsList();
    // the business unit of the test session (id 0) of plant 1
    exec("merge into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) key (BUSINESSUNIT_ID) values (0, 'BU0', 1)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9940, 9940, 'Master')");
    // Only the member is invoiced, while the export is asked for master 9940, so it must reach the
    // master's members.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, MASTERACCOUNT_ID) values (9941, 9941, 'K12345 Kitchen', 9940)");
    // a finalised invoice (status IN 2) of the member: 100 net, 121 gross
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, DELTOCUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) "
        + "select 9942, 942, ?, 1, STATUS_ID, 9941, 9941, 1, 100, 121 from STATUS where STATUSTYPE = 'IN' and CODE = '2'", Date.valueOf("2026-12-02"));

    ServerTestSupport.remote(IBillingMgr.class).exportInvoicesToAvenance(null, 9940, Date.valueOf("2026-12-01"), Date.valueOf("2026-12-31"));

    File[] files = dir.listFiles((d, n) -> n.startsWith("aven_"));
    assertEquals(1, files.length);
    List<String> lines = Files.readAllLines(files[0].toPath());
    assertEquals(3, lines.size());
    // The shared middle part: invoice date 2026-12-02 as 021226, number 942 right-aligned in 20,
    // plant name left-aligned in 20, then the bill-to number.
    String invoice = "021226" + String.format("%20s", "942") + String.format("%-20s", "Plant 1") + "01234E";
    // Amounts are in cents in 13 digits: net 100 is 10000, VAT 121 - 100 = 21 is 2100, and gross
    // 121 is 12100 on the credit (C) side.
    assertEquals("000004611" + invoice + "D0000000010000", lines.get(0));
    assertEquals("000001900" + invoice + "D0000000002100", lines.get(1));
    assertEquals("656012463" + invoice + "C0000000012100", lines.get(2));
  }
}
