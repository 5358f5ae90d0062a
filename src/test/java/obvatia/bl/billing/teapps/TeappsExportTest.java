/*
 * Seeds one EDI customer billed by business unit 1 with two invoices, one carrying a comment and
 * payment-terms text and one carrying neither, then hands both to the remote export in a single
 * call. The results are read back from two places: the temporary directory, searched for one XML
 * file per invoice number, and the database, for the stored EDI info row and the invoice's
 * EDISTATUS. The settings row must be written and the settings list rebuilt before the export
 * runs, since the export writes to EDIFAKTDIRECTORY.
 */
package obvatia.bl.billing.teapps;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.AppServer;
import obvatia.bl.billing.IBillingMgr;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The TEAPPS export, as the client starts it through BillingMgr: an invoice of a customer that gets its invoices by EDI (send-invoice-by 3, EDI method 6,
 * ILN number filled) is written as a TEAPPS XML file to EDIFAKTDIRECTORY and its EDI info stored,
 * also when the invoice has no comment or payment-terms text.
 */
class TeappsExportTest {

  @Test
  void exportsTheInvoiceOfAnEdiCustomer() throws Exception {
    // A fresh temporary directory holds only this run's output, so each suffix search below counts
    // exactly the files this export wrote.
    File dir = Files.createTempDirectory("teapps").toFile();
    // Deleting first keeps the insert below from adding a second EDIFAKTDIRECTORY row for plant 1.
    exec("delete from SYSTEMSETTING where NAME = 'EDIFAKTDIRECTORY' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EDIFAKTDIRECTORY', 1, ?, 'S', 'Y')", dir.getPath());
    // Rebuilt after the insert, so the settings list the server holds includes the new directory
    // row.
    AppServer.getInstance().buildSystemSettingsList();
    // Business unit 1 is the INVOICEBUSINESSUNIT_ID of both invoices below, so its ILN and VAT
    // numbers are the issuer's.
    exec("update BUSINESSUNIT set ILNNUMBER = 8712345, VATNUMBER = 'NL001' where BUSINESSUNIT_ID = 1");
    // Reference rows in the 98xx range that the invoices point at: currency 9835, country 9836,
    // frequency 9837 and tax group 9838.
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9835, 'EUR', 2, 1, 2)");
    exec("insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) values (9836, 'FI', 9835)");
    exec("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY, COUNTRY_ID) values (9839, 'Laundry street 1', '00100', 'Helsinki', 9836)");
    exec("update PLANT set ADDRESS_ID = 9839, COUNTRY_ID = 9836 where PLANT_ID = 1");
    exec("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER) values (9837, 1)");
    exec("insert into TAXGROUP (TAXGROUP_ID, CODE) values (9838, 'H')");
    // Both the delivery and bill-to link ids of each invoice are 9830, so this one customer is the
    // recipient of both.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, LANGUAGE_ID, COUNTRY_ID, EDIMETHOD, ILNNUMBER) "
        + "values (9830, 9830, 'Edi customer', 9830, 'Y', 1, 9836, 6, 6412345)");
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, SENDINVOICEBY) values (9830, 9830, 3)");
    // The three dates bind to the placeholders in order: invoice date, start date, end date.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICEFREQUENCY_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, INVOICECOMMENTS) "
        + "values (9831, 77831, ?, ?, ?, 1, 1, 9830, 9830, 1, 9835, 9837, 100, 121, 'November')",
        Date.valueOf("2026-12-01"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    // Only invoice 9831 gets a purchase order and payment-terms text; invoice 9833 has no
    // extra-info row at all.
    exec("insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PURCHASEORDER, PAYMENTTERMSDESCRIPTION) values (9831, 'PO-1', '14 days net')");
    // Quantity 40 at price 2.5 gives 100, the same as the header's TOTALAMOUNTEXCLVAT.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, CODE, DESCRIPTION, AMOUNT, PRICE, "
        + "BILLEDQTY, TAXGROUP_ID) values (9832, 9831, 1, 'L', 1, 'RENT', 'Rent of garments', 100, 2.5, 40, 9838)");

    // an invoice without comment and payment-terms text
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICEFREQUENCY_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) "
        + "values (9833, 77833, ?, ?, ?, 1, 1, 9830, 9830, 1, 9835, 9837, 100, 121)",
        Date.valueOf("2026-12-01"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, CODE, DESCRIPTION, AMOUNT, PRICE, "
        + "BILLEDQTY, TAXGROUP_ID) values (9834, 9833, 1, 'L', 1, 'RENT', 'Rent of garments', 100, 2.5, 40, 9838)");

    // Both invoices go in one call, with only their ids filled; the first argument is passed as
    // null here.
    ServerTestSupport.remote(IBillingMgr.class).exportToTeapps(null, new ArrayList<>(List.of(new InvoiceHeader(9831), new InvoiceHeader(9833))));

    // Only the "_77831.xml" suffix is matched, which ends in invoice 9831's number; the part of
    // the name before it is not checked.
    String[] files = dir.list((d, n) -> n.endsWith("_77831.xml"));
    assertEquals(1, files.length);
    String xml = Files.readString(new File(dir, files[0]).toPath());
    // The file content is passed as the failure message, so a failing run shows what was written.
    assertTrue(xml.contains("Rent of garments") && xml.contains("Edi customer"), xml);
    assertEquals(1, number("select count(*) from INVOICEEDIINFO where INVOICEHEADER_ID = 9831"));
    // The export is expected to move invoice 9831's EDISTATUS to 2.
    assertEquals(2, number("select EDISTATUS from INVOICEHEADER where INVOICEHEADER_ID = 9831"));
    assertEquals(1, dir.list((d, n) -> n.endsWith("_77833.xml")).length, "the invoice without texts has its file too");
    assertEquals(2, number("select EDISTATUS from INVOICEHEADER where INVOICEHEADER_ID = 9833"));
  }
}
