package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import org.junit.jupiter.api.Test;

/** Easy&MobiDik stock counts and the stock-count schedule. */
class EasyMobiDikImportExportTest {

  /**
   * Any row of this setting for plant 1 is replaced, so each test can point the same setting at
   * its own new directory. The settings list is reloaded so the server uses it.
   */
  private static File setting(String name) throws Exception {
    File dir = Files.createTempDirectory(name).toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, 'S', 'Y')", name, dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    return dir;
  }

  /**
   * A customer with department 5, its point 1 and a Monday schedule that counts the point (ids from
   * base), and product base + 10 (code 000123) on the point's list with a standard delivery of amount
   * on Mondays.
   */
  private static void customer(int base, int amount) throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, 'Clinic')", base, base);
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (?, ?, 5, 'Ward A')", base + 1, base);
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (?, ?, 1, 'Kitchen')",
        base + 2, base + 1);
    // DAY_ID 1 is the schedule's day, the same DAY_ID the standard amount below is stored for.
    ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DAY_ID, ACTIVE) values (?, ?, 'S1', 1, 'Y')", base + 3, base);
    // PACKONCOUNTDAY 'N' is why an imported count's variation falls on the day after the count.
    ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, PACKONCOUNTDAY) values (?, ?, ?, 'N')",
        base + 4, base + 3, base + 2);
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (?, '000123')", base + 10);
    ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (?, ?, ?)",
        base + 11, base + 2, base + 10);
    ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (?, ?)", base + 12, base + 11);
    ServerTestSupport.exec("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, AMOUNT, DAY_ID) values (?, ?, 1)", base + 12, amount);
  }

  /**
   * Scheduled: the count of a Monday in IMPDIRSTOCKCOUNT/export.dat marks the point's earlier
   * variations processed (those of origins 1, 3, 6, 7 stay), gives a variation of the Monday standard
   * minus the count for the next day (the point is not packed on its count day), an internet order of
   * status 3 for the count date, and the file goes to export.old.
   */
  @Test
  void aStockCountFileGivesThePointItsInternetOrder() throws Exception {
    // The product code length is set to 6, the length of the code '000123' of the point's product.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'PRODUCTCODELENGTH' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('PRODUCTCODELENGTH', 1, '6', 'I', 'Y')");
    File dir = setting("IMPDIRSTOCKCOUNT");
    customer(6400, 10);
    // 6411 has origin 2 and is to be set processed; 6412 has origin 1, one of the origins that
    // stay unprocessed.
    ServerTestSupport.exec("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, ORIGIN, AMOUNT, PROCESSED) values (6411, 6402, 2, 3, 'N')");
    ServerTestSupport.exec("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, ORIGIN, AMOUNT, PROCESSED) values (6412, 6402, 1, 3, 'N')");
    // An 'A' header, one product record and an 'E' trailer with the same fields as the header.
    Files.writeString(new File(dir, "export.dat").toPath(), "A00064001005260302001\n10050000001230004\nE00064001005260302001\n");

    ServerTestSupport.inTransaction(() -> {
      PlantProcess plantProcess = new PlantProcess(1);
      ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
      // The import runs in a transaction, with the plant process of plant 1 loaded first.
      ServerTestSupport.bean(EasyMobiDikImportExport.class).importStockCountsFromEasyMobiDik(plantProcess);
      return null;
    });

    assertEquals(1, ServerTestSupport.number("select count(*) from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 6411 and PROCESSED = 'Y'"));
    assertEquals(1, ServerTestSupport.number("select count(*) from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 6412 and PROCESSED = 'N'"));
    // 6 is the Monday standard of 10 minus the counted quantity. It is dated the day after the
    // count, because the point is not packed on its count day.
    assertEquals(6, ServerTestSupport.number("select AMOUNT from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 6402 and PRODUCT_ID = 6410"
        + " and ORIGIN = 2 and PROCESSED = 'N' and DELIVERYDATE = date '2026-03-03'"));
    // The order carries the count date, not the variation's delivery date.
    assertEquals(3, ServerTestSupport.number("select STATUS from INTERNETORDER where DISTRIBUTIONPOINT_ID = 6402 and ORDERDATE = date '2026-03-02'"));
    // The imported file is moved to export.old.
    assertTrue(new File(dir, "export.old").isFile());
  }

  /**
   * From the client: the points that the customer's schedules count on the weekday of the count date go to
   * EXPDIRSTOCKCOUNT/import.dat: per point a header, its products with the standard amount of that day,
   * and a trailer.
   */
  @Test
  void theScheduledPointsAreExportedWithTheirProducts() throws Exception {
    File dir = setting("EXPDIRSTOCKCOUNT");
    customer(6500, 7);

    // Customer 6500 with empty filters; the count date falls on the schedule's day, so its point
    // is exported.
    ServerTestSupport.remote(IDeliveryMgr.class).exportStockCountScheduleToEasyMobiDik(null, 6500, "", "", java.sql.Date.valueOf("2026-03-02"));

    List<String> lines = Files.readAllLines(new File(dir, "import.dat").toPath());
    // One point with one product: header, product line and trailer.
    assertEquals(3, lines.size());
    String header = "00065000005Ward A          Kitchen  LO:01";
    // Header and trailer are compared as prefixes but the product line as a whole, so any change
    // to a field width in it fails here.
    assertTrue(lines.get(0).startsWith("A" + header), lines.get(0));
    assertEquals("0005000000123" + " ".repeat(30) + "0007", lines.get(1));
    assertTrue(lines.get(2).startsWith("E" + header), lines.get(2));
  }

  /** A count that follows the product lines of the previous one without its 'E' record is imported too. */
  @Test
  void aCountRightAfterTheProductsOfTheLastOneIsImported() throws Exception {
    File dir = setting("IMPDIRSTOCKCOUNT");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (95610, 95610, 'Clinic')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (95611, 95610, 5, 'Ward A')");
    ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DAY_ID, ACTIVE) values (95612, 95610, 'S1', 1, 'Y')");
    // Two points, 95613 and 95614, both counted by schedule 95612 through rows 95615 and 95616.
    for (int point = 1; point <= 2; point++) {
      ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (?, 95611, ?, 'Kitchen')",
          95612 + point, point);
      ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, PACKONCOUNTDAY) values (?, 95612, ?, 'N')",
          95614 + point, 95612 + point);
    }
    // The second 'A' header follows the first point's product record with no 'E' record between
    // them.
    Files.writeString(new File(dir, "export.dat").toPath(), "A00956101005260302001\n10050000009990004\nA00956101005260302002\nE00956101005260302002\n");

    ServerTestSupport.inTransaction(() -> {
      PlantProcess plantProcess = new PlantProcess(1);
      ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
      ServerTestSupport.bean(EasyMobiDikImportExport.class).importStockCountsFromEasyMobiDik(plantProcess);
      return null;
    });

    // Both counts give their point an internet order, so the count without an 'E' record is not
    // lost.
    assertEquals(2, ServerTestSupport.number("select count(*) from INTERNETORDER where DISTRIBUTIONPOINT_ID in (95613, 95614) and ORDERDATE = date '2026-03-02'"));
  }
}
