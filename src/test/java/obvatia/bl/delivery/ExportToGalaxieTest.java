/*
 * Runs the Galaxie export as a bean inside a transaction for plant process 1, after
 * EXPDIRDELNOTEINFOGALAXIE has been pointed at a temporary directory and the settings reloaded.
 * The test then checks the one written row and the note's EXPORTED flag.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import org.junit.jupiter.api.Test;

/** The lines of the printed delivery notes go as CSV rows to the DN_IN folder for Galaxie (copy in DN_OUT); the notes are marked exported. */
class ExportToGalaxieTest {

  @Test
  void theLinesOfPrintedNotesAreExportedForGalaxie() throws Exception {
    File dir = Files.createTempDirectory("galaxie").toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'EXPDIRDELNOTEINFOGALAXIE' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRDELNOTEINFOGALAXIE', 1, ?, 'S', 'Y')",
        dir.getPath() + File.separator);
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9511, 'TOWEL')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE, EXPORTED)"
        + " values (9512, 88001, 3, 1, date '2026-03-02', 'N')");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9513, 9512, 9511, 40)");

    ServerTestSupport.inTransaction(() -> {
      PlantProcess plantProcess = new PlantProcess(1);
      ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
      ExportToGalaxie export = ServerTestSupport.bean(ExportToGalaxie.class);
      // validateSettings must return true, and it is called before execute.
      assertTrue(export.validateSettings(plantProcess, null));
      export.execute(plantProcess, null);
      return null;
    });

    // Exactly one entry whose name ends in DN_IN is expected, and it must hold exactly one file.
    File[] in = dir.listFiles((d, name) -> name.endsWith("DN_IN"));
    assertEquals(1, in.length);
    File[] files = in[0].listFiles();
    assertEquals(1, files.length);
    // The row holds the note number, BU1, the delivery date as 20260302, two zeros, the product
    // code, an empty quoted field, amount 40, a 1 and three empty fields, and it ends in CRLF.
    assertEquals("88001,BU1,20260302,0,0,TOWEL,\"\",40,1,,,\r\n", Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1));
    // EXPORTED changes from the 'N' inserted above to 'Y'.
    assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where EXPORTED = 'Y' and PACKINGNOTE_ID = 9512"));
  }
}
