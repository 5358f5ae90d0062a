/*
 * Checks two soil-ticket outputs of BillingMgr. The first exports the tickets of a route control
 * to a text file in EXPDIRSOILTICKET and stamps each ticket's export date. The second prints a
 * ticket to a text file under PRINTBATCHPATH for batch printing. Each test starts the server,
 * stores its settings through the setting helper, reloads the settings list, inserts a customer,
 * route, route control and soil ticket, calls the remote method and reads the file it produced
 * from the temporary folder.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The soil-ticket export, as the client starts it through BillingMgr: exporting the soil tickets of a route control
 * writes one fixed-width line per ticket line (with the product and size codes) into
 * EXPDIRSOILTICKET (file soilt&lt;day&gt;01.txt) and stamps the ticket's export date; printing a soil
 * ticket writes its line (customer, ticket number) for the batch print in PRINTBATCHPATH/&lt;workstation&gt;/SOILTICKET.
 */
class ExportSoilTicketTest {

  /**
   * JUnit gives each test its own empty folder, so the file counts only see that test's output.
   */
  @TempDir
  File dir;

  /**
   * The old row of the plant-1 setting is deleted before the new one is inserted, so a value left
   * by an earlier test cannot cause a duplicate row.
   */
  private static void setting(String name, String value, String type) throws Exception {
    exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value, type);
  }

  @Test
  void exportsTicketLinesAndMarksTicketExported() throws Exception {
    ServerTestSupport.start();
    setting("EXPDIRSOILTICKET", dir.getPath(), "S");
    setting("WEIGHTDECIMALSMANUALINPUT", "0", "I");
    AppServer.getInstance().buildSystemSettingsList();
    // A language is filled in only where plant 1 has none, so a language that is already set
    // stays.
    exec("update PLANT set LANGUAGE_ID = 1 where PLANT_ID = 1 and LANGUAGE_ID is null");
    Date drivingDate = Date.valueOf("2026-12-07");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9605, 9605, 'Soil customer')");
    // The ticket points to route control 9600 and customer 9605, and PROCESSED is 0.
    exec("insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_LINK_ID, INVOICEDATE, INVOICENUMBER, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, "
        + "ROUTESTOPNUMBER, SOILTICKETNUMBER, PROCESSED) values (9601, 9605, ?, 4711, 1, 9600, 3, 55, 0)", drivingDate);
    exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9603, 'PST1')");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9604, 'XL')");
    exec("insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, INVOICELINENUMBER, PRODUCT_ID, SIZEDEFINITION_ID) "
        + "values (9602, 9601, 1, 9603, 9604)");
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9606, 1, 12, 'Soil route')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (9600, 1, 9606, ?)", drivingDate);

    // The route control id is passed in a mutable list.
    ServerTestSupport.remote(IBillingMgr.class).exportSoilTickets(null, new ArrayList<>(List.of(9600L)), "BI16");

    // The export file is named soilt, then a day part, then 01.txt.
    File[] files = dir.listFiles((d, n) -> n.startsWith("soilt") && n.endsWith("01.txt"));
    assertEquals(1, files.length);
    List<String> lines = Files.readAllLines(files[0].toPath());
    assertEquals(1, lines.size());
    assertTrue(lines.get(0).startsWith("BU1"));
    // The driving date 2026-12-07 appears in the line as 12/07/2026.
    assertTrue(lines.get(0).contains("12/07/2026"));
    assertTrue(lines.get(0).contains("Soil customer"));
    // The product code and the size code are joined by a dot.
    assertTrue(lines.get(0).contains("PST1.XL"), lines.get(0));
    // The export stamps EXPORTDATE on ticket 9601.
    assertEquals(1, number("select count(*) from SOILTICKET where SOILTICKET_ID = 9601 and EXPORTDATE is not null"));
  }

  @Test
  void printsSoilTicketForTheBatchPrint() throws Exception {
    ServerTestSupport.start();
    setting("PRINTBATCHPATH", dir.getPath(), "S");
    AppServer.getInstance().buildSystemSettingsList();
    // The print-jobs folder for plant 1's code is created before the call so that the print has a
    // folder to write into.
    new File(ABSFolders.getInstance().getPrintJobsFolder(GarmentTestData.string("select CODE from PLANT where PLANT_ID = 1"))).mkdirs();
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9615, 96150, 'Printed soil')");
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9616, 1, 16, 'Print route')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (9617, 1, 9616, ?)", Date.valueOf("2026-12-07"));
    exec("insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_LINK_ID, INVOICEDATE, INVOICENUMBER, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, "
        + "ROUTESTOPNUMBER, SOILTICKETNUMBER, PROCESSED) values (9611, 9615, ?, 4712, 1, 9617, 4, 96110, 0)", Date.valueOf("2026-12-07"));

    // The ticket is given by its id, 9611.
    ServerTestSupport.remote(IBillingMgr.class).printSoilTicketsToTextFile(null, new ArrayList<>(List.of(9611L)), null);

    // The file is expected under the WS1 folder, in its SOILTICKET subfolder.
    File[] files = new File(dir, "WS1" + File.separator + "SOILTICKET").listFiles();
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath());
    // Ticket number 96110 is zero-padded to twelve digits, and the customer number 96150 is
    // written as it is.
    assertTrue(text.contains("000000096110") && text.contains("96150"), text);
  }
}
