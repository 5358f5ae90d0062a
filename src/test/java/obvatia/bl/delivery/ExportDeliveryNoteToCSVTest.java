/*
 * Exercises three file exports of the remote delivery manager. Each test inserts its own settings
 * and rows, calls one export and reads the written file back as ISO-8859-1. Where a test needs
 * settings, it writes them to SYSTEMSETTING for plant 1 and reloads them through
 * buildSystemSettingsList before the export runs. The tests share no state but the database, and
 * each uses its own temporary directory.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * Through DeliveryMgr: a delivery note of a customer that exports its delivery notes is written to a CSV file in
 * EXPDIRDELNOTEINFO, one row per line with the note's header; the printed notes go to PassePartout with their customer and
 * lines; a weighing line is added to the workstation's CSV.
 */
class ExportDeliveryNoteToCSVTest {

  @Test
  void theNoteIsWrittenToACsvFileRowPerLine() throws Exception {
    File dir = Files.createTempDirectory("delnoteinfo").toFile();
    // Rows with these three names are deleted first, so each insert below is the only row of its
    // name for plant 1.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME in ('EXPDIRDELNOTEINFO', 'EXPFILENAMEDELNOTEINFO', 'CSVGRIDEXPORTSEPARATOR') and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRDELNOTEINFO', 1, ?, 'S', 'Y')", dir.getPath());
    // Both settings are integer-typed ('I'). The file name asserted below begins with the note
    // number and the business unit, as in 96008_BU1_.
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPFILENAMEDELNOTEINFO', 1, '0', 'I', 'Y')");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('CSVGRIDEXPORTSEPARATOR', 1, '1', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    // The customer's EXPORTDELNOTESTOCSV flag is set, the condition the class comment names for
    // the export.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, EXPORTDELNOTESTOCSV) values (9601, 9601, 'CSV customer', 1)");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9602, 9601, 4)");
    ServerTestSupport.exec("insert into COSTCENTER (COSTCENTER_ID, CODE) values (9603, 'CC7')");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (9604, 9602, 2, 9603)");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (9605, 9601, 'DPC')");
    ServerTestSupport.exec("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (9606, 'CART')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9607, 'TOWELC')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9610, 'XL')");
    ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9611, 'ROLL')");
    // The note links customer, department, distribution point, delivery point, transport article
    // and business units. Values reached through these links, such as cost-centre code CC7 through
    // the distribution point, are expected in the row.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID,"
        + " PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE)"
        + " values (9608, 96008, 3, 9601, 9602, 9604, 9605, 1, 9606, 1, 1, date '2026-03-02')");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT)"
        + " values (9609, 9608, 9607, 9610, 9611, 12)");

    // The note id is passed as a one-element list, and the second argument as null.
    ServerTestSupport.remote(IDeliveryMgr.class).exportDeliveryNotesToCSV(List.of(9608L), null);

    // Exactly one file is expected whose name starts with note number 96008 and _BU1_; the rest of
    // the name is not checked.
    File[] files = dir.listFiles((d, name) -> name.startsWith("96008_BU1_"));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
    // Each value is quoted. The row starts with the note number and also holds customer number
    // 9601, cost-centre code, product code and delivered amount 12, so header and line fields
    // share one row.
    assertTrue(text.startsWith("\"96008\"") && text.contains("\"9601\"") && text.contains("\"CC7\"") && text.contains("\"TOWELC\"")
        && text.contains("\"12\""), text);
  }

  @Test
  void aWeighingLineIsAddedToTheWorkstationsCsv() throws Exception {
    File dir = Files.createTempDirectory("weighdata").toFile();
    // The name contains a comma. The assertion expects "Weigh  customer", so the comma is written
    // as a space in the CSV field.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9661, 4715, 'Weigh, customer')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9662, 9661, 12)");
    ServerTestSupport.exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9663, 'FLAT')");
    ServerTestSupport.exec("insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID) values (9664, 1, 9661)");
    // Gross 120.5 minus tare 20.25 gives the net weight 100.25 expected in the sixth field.
    ServerTestSupport.exec("insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT)"
        + " values (9665, 9664, 9662, 9663, 120.5, 20.25)");

    // The arguments are the target directory, the "+" that becomes the first field, and the
    // weighing-line id.
    ServerTestSupport.remote(IDeliveryMgr.class).exportWeighingLineToCSV(dir.getPath(), "+", 9665);

    // The row is read from WEIGHDATA_WS1.csv inside the directory passed to the export.
    String csv = Files.readString(new File(dir, "WEIGHDATA_WS1.csv").toPath(), StandardCharsets.ISO_8859_1);
    // Expected field order: the sign, customer number 4715 (not CUSTOMER_ID 9661), name,
    // department number 12, category code and net weight. The rest of the row is not checked.
    assertTrue(csv.startsWith("+,4715,Weigh  customer,12,FLAT,100.25,"), csv);
  }

  @Test
  void printedNotesGoToPassePartoutWithCustomerAndLines() throws Exception {
    File dir = Files.createTempDirectory("passepartout").toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME in ('FINEXPORTDIRECTORY', 'FINEXPORTFILENAME') and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('FINEXPORTDIRECTORY', 1, ?, 'S', 'Y')", dir.getPath());
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('FINEXPORTFILENAME', 1, 'PP.TXT', 'S', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9671, 4716, 'Passe customer')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9672, 'PPSHEET')");
    // One description row is inserted per LANGUAGE row, so 'Sheet' is found whatever language the
    // export uses.
    ServerTestSupport.exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) select 9672, LANGUAGE_ID, 'Sheet' from LANGUAGE");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9673, 'L')");
    ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9674, 'FOLD')");
    // The delivery date equals both ends of the date range passed below, so the note falls inside
    // it.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DELIVERYDATE) values (9675, 96750, 3, 9671, date '2031-05-05')");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT)"
        + " values (9676, 9675, 9672, 9673, 9674, 12)");

    // The from and to dates are the same day and the first argument is null.
    ServerTestSupport.remote(IDeliveryMgr.class).exportDeliveryInfoToPassePartout(null, java.sql.Date.valueOf("2031-05-05"), java.sql.Date.valueOf("2031-05-05"));

    String text = Files.readString(new File(dir, "PP.TXT").toPath(), StandardCharsets.ISO_8859_1);
    // The K record holds note number 096750, customer number 00004716 and then the delivery date
    // with slashes. The D record holds the note number, then product, size and finishing-method
    // codes in fixed-width columns. The description is followed by amount 12 written as 000012.00.
    assertTrue(text.startsWith("K0967500000471605/05/2031") && text.contains("D096750     PPSHEET     L  FOLD") && text.contains("Sheet000012.00"), text);
  }
}
