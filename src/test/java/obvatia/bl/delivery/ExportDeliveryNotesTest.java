/*
 * Tests the delivery note export, once through the scheduled plant process and once through the
 * packing note delegate directly. Each test seeds a customer, a delivery point and packing notes
 * with status 3 (printed) or 1 and EXPORTED 'N'. It then checks the lines written to the text file
 * and which notes end up with EXPORTED 'Y'. Tests that leave an unexported note behind delete it
 * in a finally block, so a later run of the process does not pick it up.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.delivery.IPDPackingNote;

import org.junit.jupiter.api.Test;

/**
 * The scheduled process EXPORTDELIVERYNOTES writes the printed, not yet exported delivery notes of its plant to a text file
 * in EXPDIRTVN and marks them exported.
 */
class ExportDeliveryNotesTest {

  @Test
  void printedNotesAreWrittenAndMarkedExported() throws Exception {
    File dir = Files.createTempDirectory("tvn").toFile();
    // Deleting any existing EXPDIRTVN row of plant 1 before the insert leaves exactly one row,
    // pointing to the new temporary directory. The settings list is rebuilt so the process reads
    // it.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'EXPDIRTVN' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRTVN', 1, ?, 'S', 'Y')", dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9501, 4501, 'Clinic East')");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (9502, 9501, 'DP1')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, DELIVERYDATE, REFERENCENUMBER,"
        + " TOTALAMOUNT, EXPORTED) values (9503, 77001, 3, 1, 9502, date '2026-03-02', 'REF-1', 12.5, 'N')");
    // Note 77002 has status 1, so it is not picked up and must stay unexported.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, DELIVERYDATE, EXPORTED)"
        + " values (9504, 77002, 1, 1, 9502, date '2026-03-02', 'N')");

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9500, "EXPORTDELIVERYNOTES"));

    File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
    // Each note gets one semicolon-separated line ending in CRLF: delivery date as day-month-year,
    // customer number, reference, total amount and note number, each followed by a semicolon.
    assertTrue(text.contains("02-03-2026;4501;REF-1;12.5;77001;\r\n"), text);
    assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'Y' and PACKINGNOTE_ID = 9503"));
    assertTrue(ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'N' and PACKINGNOTE_ID = 9504") == 1);
  }

  /** A note whose line cannot be written (its delivery point has no customer) is not marked exported. */
  @Test
  void aNoteNotWrittenStaysUnexported() throws Exception {
    File dir = Files.createTempDirectory("tvn").toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'EXPDIRTVN' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRTVN', 1, ?, 'S', 'Y')", dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CODE) values (106010, 'DP2')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, DELIVERYDATE, EXPORTED)"
        + " values (106011, 106011, 3, 1, 106010, date '2026-03-02', 'N')");
    try {
      // The process result is not asserted here; only the note's flag matters.
      GarmentTestData.runPlantProcess(106012, "EXPORTDELIVERYNOTES");

      assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'N' and PACKINGNOTE_ID = 106011"));
    } finally {
      ServerTestSupport.exec("delete from PACKINGNOTE where PACKINGNOTE_ID = 106011");
    }
  }

  /** A note printed after the file was written is not marked exported with the notes written, so the next run writes it. */
  @Test
  void aNotePrintedAfterTheFileWasWrittenStaysUnexported() throws Exception {
    // No EXPDIRTVN setting is needed here, because the delegate writes to the writers it is given
    // and the test opens them on files in its own directory.
    File dir = Files.createTempDirectory("tvn").toFile();
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (98050, 4550, 'Clinic West')");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (98051, 98050, 'DP3')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, DELIVERYDATE, EXPORTED)"
        + " values (98052, 98052, 3, 1, 98051, date '2026-03-02', 'N')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYPOINT_ID, DELIVERYDATE, EXPORTED)"
        + " values (98053, 98053, 1, 1, 98051, date '2026-03-02', 'N')");
    IPDPackingNote pd = ServerTestSupport.bean(IPDPackingNote.class);
    try {
      // The try-with-resources closes both writers before the file is read below, so everything
      // written is flushed to disk first.
      try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(dir, "export.txt")), StandardCharsets.ISO_8859_1);
          FileWriter log = new FileWriter(new File(dir, "export.log"))) {
        // The export, the status change of note 98053 and the marking run in one transaction, in
        // this order. This models a note printed between writing the file and marking the notes.
        // The lambda returns null only because inTransaction expects a value.
        ServerTestSupport.inTransaction(() -> {
          pd.getPackingNotesForExportToDelNote(new Plant(1), osw, log);
          ServerTestSupport.exec("update PACKINGNOTE set STATUS_ID = 3 where PACKINGNOTE_ID = 98053");
          // If the marking selected all printed unexported notes, 98053 would now be marked too;
          // the asserts require that only the note written, 98052, is marked.
          pd.updateExportedPackingNotes(new Plant(1));
          return null;
        });
      }

      String text = Files.readString(new File(dir, "export.txt").toPath(), StandardCharsets.ISO_8859_1);
      // The note number is the last field, so ";98052;\r\n" matches the end of its line.
      assertTrue(text.contains(";98052;\r\n") && !text.contains(";98053;"), text);
      assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'Y' and PACKINGNOTE_ID = 98052"));
      assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'N' and PACKINGNOTE_ID = 98053"));
    } finally {
      ServerTestSupport.exec("delete from PACKINGNOTE where PACKINGNOTE_ID in (98052, 98053)");
    }
  }
}
