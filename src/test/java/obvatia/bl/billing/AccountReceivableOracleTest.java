package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Oracle AR interface, as the server dispatches it from its PLANTPROCESS row: the Oracle AR late-charge file
 * (IMPORTLATECHARGEFILE) gives one finance charge per customer and cut-off date (a second line for
 * the same pair updates the charge) and is moved to Processed; the customer and invoice files are
 * written, tab separated, to EXPDIRORACLEAR (the invoice with its customer's number) and the invoice is marked exported.
 */
class AccountReceivableOracleTest {

  @TempDir
  File dir;

  /** Customer number in columns 6-12, amount in 38-48, cut-off date MMDDYYYY in 49-56. */
  private static String line(String amount) {
    // 6 + 7 + 25 = 38 characters come before the right-aligned 11-character amount, so the date
    // starts at 49, as the column layout above requires.
    return "ORA001" + String.format("%-7s", "97510") + " ".repeat(25) + String.format("%11s", amount) + "12012026";
  }

  private static void setting(String name, String value) throws Exception {
    exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, 'S', 'Y')", name, value);
  }

  @Test
  void importsLateChargesAndExportsFilesForOracleAR() throws Exception {
    ServerTestSupport.start();
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9751, 97510, 'Oracle customer', 9751, 'Y')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
        + "PAYTHISAMOUNT) values (9752, 97520, current_date, 1, 9751, 9751, 12)");
    File file = new File(dir, "latecharge.txt");
    // Both lines name the same customer and cut-off date, so the second one (99.00) replaces the
    // first (125.50).
    Files.writeString(file.toPath(), line("125.50") + "\n" + line("99.00") + "\n");
    File export = new File(dir, "export");
    setting("IMPORTLATECHARGEFILE", file.getPath());
    setting("EXPDIRORACLEAR", export.getPath());
    // The plant process sees the new settings only after the cache is rebuilt.
    AppServer.getInstance().buildSystemSettingsList();

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(402, "ACCOUNTRECEIVABLEORACLE"));

    assertEquals(1, number("select count(*) from FINANCECHARGE where CUSTOMER_LINK_ID = 9751"));
    // Multiplied by 100, the amount compares as a whole number: 99.00 gives 9900.
    assertEquals(9900, number("select AMOUNTDUE * 100 from FINANCECHARGE where CUSTOMER_LINK_ID = 9751"));
    // The imported file is moved to a Processed folder beside it.
    assertTrue(new File(new File(dir, "Processed"), "latecharge.txt").exists());
    File[] invoiceFiles = export.listFiles((d, n) -> n.startsWith("INVOICES_"));
    assertEquals(1, invoiceFiles.length);
    // the invoice names its customer by the number that the customer file has
    String invoices = Files.readString(invoiceFiles[0].toPath());
    // The invoice line may stand anywhere in the file: invoice number 97520, any one field, then
    // customer number 97510.
    assertTrue(invoices.matches("(?s)(.*\\n)?97520\t[^\t]*\t97510\t.*"), invoices);
    assertFalse(new File("\t").exists(), "no file named by the separator");
    assertEquals(1, number("select EXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 9752"));
  }
}
