package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The route settlement report generator, as the client starts it through BillingMgr: the route settlement report of a route control is written as a text file in the plant's
 * print jobs folder (driving date, plant and route number in its header; a line per invoice with its
 * customer, stop and not extended prior delay) and the route control is marked as printed.
 */
class RouteSettlementReportGeneratorTest {

  @Test
  void printsReportAndMarksRouteControl() throws Exception {
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9971, 1, 71, 'North')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS) values (9972, 1, 9971, ?, 3)",
        Date.valueOf("2026-12-07"));

    // an invoice of the route control with a prior cash delay (line type 14) not extended
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9973, 9973, 'Route customer', 9973, 'Y')");
    // its route stop with the travel and service minutes that ROUTESTOPTIME writes
    exec("insert into ROUTESTOP (ROUTESTOP_ID, STOPNUMBER, CUSTOMER_ID, ROUTE_ID, TRAVELMINUTES, SERVICEMINUTES) values (9976, 12, 9973, 9971, 23, 17)");
    // The stop ties the route control, the customer and route stop 9976 together. The invoice
    // points to it through STOP_ID, which is how the report finds stop number 12 and the 23 and 17
    // minutes.
    exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER) values (9977, 9972, 9973, 9976, 12)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
        + "ROUTECONTROL_ID, STOP_ID, PAYTHISAMOUNT) values (9974, 9974, ?, 1, 9973, 9973, 9972, 9977, 0)", Date.valueOf("2026-12-07"));
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) values (14, 14, 'Prior delay', 1, 0)");
    // EXTEND 'N' keeps this prior delay not extended, so it is printed on the invoice's line. Its
    // 7.5 shows as 750 in cents.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, AMOUNT, EXTEND) "
        + "values (9975, 9974, 1, 'V', 14, 7.5, 'N')");

    // the print jobs folder of plant 1, as the install has it
    File folder = new File(ABSFolders.getInstance().getPrintJobsFolder(GarmentTestData.string("select CODE from PLANT where PLANT_ID = 1")));
    // listFiles gives null for a folder that does not exist, so the folder is made first.
    folder.mkdirs();
    ServerTestSupport.remote(IBillingMgr.class).printRouteSettlement(null, new ArrayList<>(List.of(9972L)), true, null);

    // Only report files count; other print jobs in the folder are ignored, and the extension
    // matches in any case.
    File[] files = folder.listFiles((d, n) -> n.startsWith("ROUTESETTLEMENT") && n.toUpperCase().endsWith(".TXT"));
    // Exactly one file must match, so a report left in this folder by an earlier run fails the
    // test.
    assertEquals(1, files.length);
    String report = Files.readString(files[0].toPath());
    assertTrue(report.contains("Plant 1"), report);
    // 71 is the route's ROUTENUMBER.
    assertTrue(report.contains("71"), report);
    // the invoice's line (customer number, stop number, invoice number) and its prior delay, 7.50, in cents
    assertTrue(report.matches("(?s).* 9973 12 .* 9974 +750\\R.*"), report);
    // the stop's travel and service minutes on the invoice's line
    assertTrue(report.matches("(?s).* 9973 12 +23 +17 .* 9974 +750\\R.*"), report);
    assertEquals(1, number("select count(*) from ROUTECONTROL where ROUTECONTROL_ID = 9972 and ROUTESETTLEMENTPRINTED = 'Y'"));
  }

  /**
   * The report's print call hands the workstation code where the stand-in printing engine takes the
   * batch folder, so its copy lands in WS1/ROUTESETTLEMENT below the working folder: taken away.
   */
  @AfterEach
  void removeBatchCopy() throws Exception {
    File batch = new File("WS1", "ROUTESETTLEMENT");
    File[] copies = batch.listFiles();
    // listFiles gives null when the batch folder was never made, and then there is nothing to
    // delete.
    for (File copy : copies == null ? new File[0] : copies) {
      Files.delete(copy.toPath());
    }
    // File.delete removes a folder only when it is empty, so WS1 stays if anything else is in it.
    batch.delete();
    new File("WS1").delete();
  }
}
