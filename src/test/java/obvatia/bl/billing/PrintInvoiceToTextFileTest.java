package obvatia.bl.billing;

import static obvatia.ServerTestSupport.remote;
import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The invoice print to text file, as the client starts it through BillingMgr: invoices printed to a text file of the print jobs folder, handed to the batch print in
 * PRINTBATCHPATH/&lt;workstation&gt;/DIRECTINVOICE. Each of the three layouts has its own code; each
 * prints the invoice's special-charge line (type 16) with its amount.
 */
class PrintInvoiceToTextFileTest {

  /**
   * The text files end their lines with CRLF; the assertions use it to pin where a line starts or
   * ends.
   */
  private static final String CRLF = "\r\n";

  @TempDir
  static File batch;

  @BeforeAll
  static void invoice() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'PRINTBATCHPATH' and PLANT_ID = 1");
    // The rebuild makes the server pick up the new PRINTBATCHPATH.
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('PRINTBATCHPATH', 1, ?, 'S', 'Y')", batch.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    // the business unit of the test session (id 0) of plant 1
    exec("merge into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) key (BUSINESSUNIT_ID) values (0, 'BU0', 1)");
    // the invoicing plant, with the address that the Leef header prints
    exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (8106, 'Dock Road 1', 'Hull', 'HU1')");
    // The plant name is what the Leef header must print.
    exec("insert into PLANT (PLANT_ID, CODE, NAME, ADDRESS_ID, ACTIVE) values (8107, 'P81', 'Hull Laundry', 8106, 'Y')");
    exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (8108, 'BU81', 8107)");
    // Two decimals: the amount 30 prints as "3000" in the direct layout and as "30.00" in the
    // others.
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (8101, 'EUR', 2, 1, 2)");
    exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (8102, 'Mill Lane 4', 'Leeds', 'LS1')");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, DEFAULTBUSINESSUNIT_ID, INVOICEADDRESS_ID) "
        + "values (8103, 8103, 'Harbour Hotel', 8103, 'Y', 8101, 0, 8102)");
    // an unsettled (status IN 1) direct invoice of 30 with one charged special-charge line
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, DELTOCUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, TOTALAMOUNTEXCLVAT, PREBILLAMOUNT) "
        + "values (8104, 8104, ?, 1, 7001, 8103, 8103, 8108, 8101, 30, 30)", Date.valueOf("2026-12-02"));
    // Price 15 times quantity 2 gives the amount 30; the Leef layout prints all three.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, CODE, DESCRIPTION, "
        + "AMOUNT, PRICE, BILLEDQTY, ADJUSTMENTAMOUNT, EXTEND) values (8105, 8104, 1, 'V', 16, 'DLV', 'Delivery charge', 30, 15, 2, 30, 'Y')");
  }

  private interface Layout {
    void print(ArrayList<Long> invoiceIDs) throws Exception;
  }

  /** The file that the layout hands to the batch print for invoice 8104 (taken away after reading). */
  private static String print(Layout layout) throws Exception {
    // the print jobs folder of the client's plant 1, as the install has it
    new File(ABSFolders.getInstance().getPrintJobsFolder(GarmentTestData.string("select CODE from PLANT where PLANT_ID = 1"))).mkdirs();
    // A mutable ArrayList, since the print methods take an ArrayList<Long>.
    layout.print(new ArrayList<>(List.of(8104L)));
    // the client's workstation WS1
    File[] files = new File(batch, "WS1" + File.separator + "DIRECTINVOICE").listFiles();
    // Exactly one file, because each print deletes its file after reading it.
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath());
    files[0].delete();
    return text;
  }

  @Test
  void directInvoiceLayout() throws Exception {
    // 30.00 with two decimals is printed without a separator as 3000.
    String text = print(ids -> remote(IBillingMgr.class).printInvoicesToTextFile(null, ids, true, true, null));
    // the bill-to name heads the page
    assertTrue(text.contains(CRLF + String.format("%-25s", "Harbour Hotel")), text);
    // amount in cents
    assertTrue(text.contains(String.format("%24s%-22s%-22s%23s%19s", "", "DLV", "Delivery charge", "3000", "") + CRLF), text);
  }

  @Test
  void leefLayout() throws Exception {
    String text = print(ids -> remote(IBillingMgr.class).printInvoicesToTextFileLeef(null, ids, true, true, null));
    assertTrue(text.contains(String.format("%25s%-30s", "", "Hull Laundry")), text);
    assertTrue(text.contains(String.format("%29s%-27s%-52s%s", "", "DLV", "Delivery charge", "2    15.00     30.00 N")), text);
  }

  @Test
  void parisLayout() throws Exception {
    String text = print(ids -> remote(IBillingMgr.class).printInvoicesToTextFileParis(null, ids, true, true, null));
    assertTrue(text.contains(String.format("%9s%-31s%24s%10s%8s", "", "Delivery charge", "", "30.00", "") + CRLF), text);
    // the pre-billed amount of the unsettled invoice on the last page
    assertTrue(text.contains(String.format("%64s%10s", "", "30.00") + CRLF), text);
  }
}
