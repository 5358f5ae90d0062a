/*
 * Checks the soil-count import end to end. The test points plant 1's IMPDIRSOILCOUNT setting at a
 * JUnit temporary folder and seeds a product, size, ticket and ticket line. It then writes one
 * fixed-width record and runs ImportSoilCount.importSoilCountFiles in a plant session. The
 * record's date is formatted with the pattern of the session language, so the record is built
 * inside the session.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSDateUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A soil-count file adSoil*.txt in IMPDIRSOILCOUNT sets the light-frame count (marker S) of
 * the soil ticket line and the count date of the ticket; the file is renamed SOIL&lt;date&gt;NN.txt.
 */
class ImportSoilCountTest {

  @TempDir
  File dir;

  /**
   * Left-justifies s and pads it with spaces to n characters; a longer s is not cut.
   */
  private static String pad(String s, int n) {
    return String.format("%-" + n + "s", s);
  }

  @Test
  void importsLightFrameCount() throws Exception {
    ServerTestSupport.start();
    exec("delete from SYSTEMSETTING where NAME = 'IMPDIRSOILCOUNT' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRSOILCOUNT', 1, ?, 'S', 'Y')", dir.getPath());
    // Rebuilds the server's settings list so the import reads the folder just inserted.
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9651, 'PSC1')");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9652, 'M')");
    exec("insert into SOILTICKET (SOILTICKET_ID, SOILTICKETNUMBER, PROCESSBUSINESSUNIT_ID, PROCESSED) values (9653, 56, 1, 0)");
    // COUNTLIGHTFRAME starts at -999, so the later check for 7 can only pass if the import wrote
    // it.
    exec("insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, INVOICELINENUMBER, PRODUCT_ID, SIZEDEFINITION_ID, "
        + "COUNTLIGHTFRAME, COUNTABUSED) values (9654, 9653, 1, 9651, 9652, -999, 0)");

    ServerTestSupport.inPlantSession(() -> {
      Locale locale = AppServer.getCurrentSession().getCurrentLanguage().getLocale();
      String date = new SimpleDateFormat(ABSDateUtils.getDatePattern(locale), locale).format(java.sql.Date.valueOf("2026-12-08"));
      String line = "000000000056" + pad(date, 10) + "001" + pad("PSC1.M", 20) + "S" + "000007";
      Files.writeString(new File(dir, "adSoil1.txt").toPath(), line + "\r\n");
      PlantProcess plantProcess = new PlantProcess();
      plantProcess.setPlant(new Plant(1));
      ServerTestSupport.bean(ImportSoilCount.class).importSoilCountFiles(plantProcess);
      return null;
    });

    assertEquals(7, number("select COUNTLIGHTFRAME from SOILTICKETLINE where SOILTICKETLINE_ID = 9654"));
    assertEquals(1, number("select count(*) from SOILTICKET where SOILTICKET_ID = 9653 and COUNTDATE is not null"));
    // The original name must be gone after the run.
    assertFalse(new File(dir, "adSoil1.txt").exists());
  }
}
