/*
 * Checks the export of a purchase order's receive-in-stock rows to the Kardex Shuttle file. The
 * test points EXPDIRSTOCKHANDLING at a temporary folder, reloads the settings, and inserts a
 * supplier, an order, a product with descriptions, a size, a quality grade and one receipt row. It
 * then calls the export by order number and checks the returned count, the single file line, and
 * that the row is now flagged as exported.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Kardex Shuttle export, as the client starts it through BillingMgr: exporting a purchase order to the Kardex Shuttle writes one fixed-width record per
 * receive-in-stock row of the order to EXPDIRSTOCKHANDLING/SHUTTLE_PO.EXP (supplier number zero
 * padded first, marker 3 last) and marks the rows exported.
 */
class ExportPOKardexShuttleTest {

  @TempDir
  File dir;

  @Test
  void exportsReceiptsOfPurchaseOrder() throws Exception {
    // The existing row is deleted first so the insert cannot clash with an existing
    // EXPDIRSTOCKHANDLING row for plant 1.
    exec("delete from SYSTEMSETTING where NAME = 'EXPDIRSTOCKHANDLING' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRSTOCKHANDLING', 1, ?, 'S', 'Y')", dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (9931, 42, 'Weaver')");
    // The order number 77 differs from the row id 9932, and the export is called with the number.
    exec("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, SUPPLIER_ID, EXPORTBATCHNUMBER, REMARK) "
        + "values (9932, 77, 9931, 5, 'rush')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9933, 'SHIRT')");
    // A description is inserted for every language, so 'Work shirt' is found whichever language is
    // used.
    exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, CODE, DESCRIPTION) select 9933, LANGUAGE_ID, 'SHIRT', 'Work shirt' from LANGUAGE");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9934, 'XL')");
    exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9935, 'A')");
    // The receipt row carries both the order id and the order number 77.
    exec("insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PRODUCT_ID, "
        + "SIZEDEFINITION_ID, QUALITYGRADE_ID, QUANTITY) values (9936, 9932, 77, 9933, 9934, 9935, 10)");

    long result = ServerTestSupport.remote(IBillingMgr.class).exportPurchaseOrderToKardexShuttle(77);

    // One receipt row was exported.
    assertEquals(1, result);
    List<String> lines = Files.readAllLines(new File(dir, "SHUTTLE_PO.EXP").toPath());
    assertEquals(1, lines.size());
    // Supplier number 42 is zero-padded to 000042 and order number 77 to 000077, followed by the
    // product code and its description.
    assertTrue(lines.get(0).startsWith("000042" + " ".repeat(9) + "000077JSHIRT Work shirt"), lines.get(0));
    assertTrue(lines.get(0).endsWith(" 3"), lines.get(0));
    // The receipt row is flagged 'Y' in EXPORTEDKARDEXSHUTTLE.
    assertEquals(1, number("select count(*) from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = 9936 and EXPORTEDKARDEXSHUTTLE = 'Y'"));
  }
}
