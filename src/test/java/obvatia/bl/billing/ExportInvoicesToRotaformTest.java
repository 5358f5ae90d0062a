package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Rotaform export, as the client starts it through BillingMgr: an invoice exported to the Rotaform file in EXPDIRROTAFORM: one envelope for the debtor
 * with the invoice's name and address records (N1 with the debtor's contact and invoice address,
 * N3 with the collection responsible and amounts, N4 with the invoicing plant), its line (S1) and
 * the envelope and file totals; the invoice is marked exported. An unsettled invoice of the dates is
 * left out. With the EXPORTDOCUWARE module the invoice goes to Docuware too (marked DOCUWAREEXPORTED), a
 * special order's invoice (frequency 0, as SpecialOrderMaintenanceTest stores it) as well.
 */
class ExportInvoicesToRotaformTest {

  @TempDir
  File dir;

  /**
   * Checks the licence again after each test, so the EXPORTDOCUWARE grant made inside the test
   * does not stay in force for later tests.
   */
  @AfterEach
  void licenceRefusedAgain() {
    ServerMgr.getInstance().checkLicense();
  }

  @Test
  void exportsInvoiceInEnvelopeOfDebtor() throws Exception {
    exec("delete from SYSTEMSETTING where NAME in ('EXPDIRROTAFORM', 'EXPFILENAMEROTAFORM') and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRROTAFORM', 1, ?, 'S', 'Y')", dir.getPath());
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPFILENAMEROTAFORM', 1, 'rota', 'S', 'Y')");
    // Reload so the export directory and file name set above are used.
    AppServer.getInstance().buildSystemSettingsList();
    exec("merge into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) key (BUSINESSUNIT_ID) values (0, 'BU0', 1)");
    exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (8301, 'Kade 2', 'Delft', '2611AA')");
    exec("insert into PLANT (PLANT_ID, CODE, NAME, ADDRESS_ID, PHONENO, ACTIVE) values (8302, 'P83', 'Delft Laundry', 8301, '015123', 'Y')");
    exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (8303, 'BU83', 8302)");
    // House number 12 and extension 'a' show up in N1 as 00012 and a.
    exec("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENR, HOUSENREXT, CITY, ZIPCODE) values (8304, 'Markt', 12, 'a', 'Gouda', '2801JK')");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, LANGUAGE_ID, VATNUMBER, DEFAULTBUSINESSUNIT_ID, "
        + "INVOICEADDRESS_ID, VISITADDRESS_ID) values (8305, 8305, 'Hotel Gouda', 8305, 'Y', 1, 'NL123', 0, 8304, 8304)");
    // the debtor's billing info: contact person and collection responsible
    exec("insert into CONTACTPERSON (CONTACTPERSON_ID, NAME, CUSTOMER_ID) values (8306, 'J. Bakker', 8305)");
    exec("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID) values (8307, 8307, 'A. de Vries', 8302)");
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CONTACTPERSON_ID, COLLECTIONRESPONSIBLE_ID) values (8305, 8306, 8307)");
    exec("insert into INVOICELINETYPE_DESC (INVOICELINETYPE_ID, LANGUAGE_ID, DESCRIPTION) values (2, 1, 'Wash')");
    // Frequency 0 makes this a special order's invoice, which the Docuware export must take as
    // well.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, DELTOCUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values (8308, 8308, ?, 1, 7002, 8305, 8305, 8303, 0, 100, 121)",
        Date.valueOf("2026-12-04"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, CODE, DESCRIPTION, AMOUNT, PRICE, "
        + "BILLEDQTY, EXTEND, SERVICE) values (8309, 8308, 1, 'P', 2, 'TWL', 'Towel', 100, 0.5, 200, 'Y', 0)");

    // an unsettled invoice (status IN 1) of the same day
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, STATUS_ID, DELTOCUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT) values (8310, 8310, ?, 1, "
        + "(select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '1'), 8305, 8305, 8303, 50, 60)", Date.valueOf("2026-12-04"));
    // Docuware files go to the folder of the session's plant, and of the invoice's plant
    exec("merge into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) key (NAME, PLANT_ID) values ('EXPDIRDOCUWARE', 1, ?, 'S', 'Y')", dir.getPath());
    // Both plants' Docuware directories are the Rotaform directory too, so the Rotaform file is
    // picked out below by its rota prefix.
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRDOCUWARE', 8302, ?, 'S', 'Y')", dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("EXPORTDOCUWARE", null));

    ServerTestSupport.remote(IBillingMgr.class).exportInvoicesToRotaform(null, Date.valueOf("2026-12-04"), Date.valueOf("2026-12-04"));

    File[] files = dir.listFiles((d, n) -> n.startsWith("rota"));
    assertEquals(1, files.length);
    List<String> records = Files.readAllLines(files[0].toPath());
    String file = String.join("\n", records);
    assertEquals("A", records.get(0).substring(0, 1));
    String n1 = records.get(1);
    // N1 layout: 20 characters of record head, name in 80, contact in 40, street in 30, house
    // number zero-filled to 5, extension in 6, zip in 15, city in 30. That makes
    // 20+80+40+30+5+6+15+30 = 226 characters checked.
    assertEquals("N1000001000000008308" + String.format("%-80s%-40s%-30s%s%-6s%-15s%-30s", "Hotel Gouda", "J. Bakker", "Markt", "00012", "a",
        "2801JK", "Gouda"), n1.substring(0, 226), file);
    // no order number, the collection responsible, the VAT number zero-filled to 15
    assertTrue(records.get(3).startsWith("N3000001" + String.format("%30s%-40s", "", "A. de Vries") + "0000000000NL123"), file);
    // Debtor number 8305 in 9 digits, the invoice day, then net 100, VAT 21 and gross 121 as
    // 000100.00, 000021.00 and 000121.00.
    assertTrue(records.get(3).contains("000008305" + "20261204" + "000100.00" + "000021.00" + "000121.00"), file);
    // N4 carries the invoicing plant 8302 of business unit 8303, not the session's plant: its
    // name, street, zip, city and phone.
    assertTrue(records.get(4).startsWith("N4000001" + String.format("%-6s", "") + "1000" + String.format("%-60s%-30s%-15s%-30s%-15s", "Delft Laundry",
        "Kade 2", "2611AA", "Delft", "015123")), file);
    assertTrue(records.get(5).startsWith("S1000001" + "001" + "02" + "00" + String.format("%-40s%-12s%-40s", "Wash", "TWL", "Towel")), file);
    assertEquals("T", records.get(6).substring(0, 1));
    assertEquals("Z", records.get(7).substring(0, 1));
    // Eight records: A, N1, one more record, N3, N4, S1, T and Z. The unsettled invoice 8310 adds
    // none.
    assertEquals(8, records.size());
    assertEquals(1, number("select EXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 8308"));
    assertEquals(1, number("select DOCUWAREEXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 8308"));
    // nvl because an invoice the export never touched may keep EXPORTED null.
    assertEquals(0, number("select nvl(EXPORTED, 0) from INVOICEHEADER where INVOICEHEADER_ID = 8310"));
  }
}
