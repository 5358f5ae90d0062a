/*
 * Runs IScanMgr.recalculateEndDateForRent over a customer-number range. It checks ENDDATEFULLRENT
 * in UNIQUEITEMFIXEDINFO and the newest RecalculateEndDateForRent_ log file in the log folder's
 * processes directory. The arguments used are the from and to customer numbers (second and third)
 * and the test-run flag (tenth); the rest are null apart from the trailing -1. Garments are seeded
 * with POOLITEM 2, 10 lease weeks, a last issue date and an end of full rent far in the future, so
 * a change is visible.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import obvatia.ServerTestSupport;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * The end of full rent of the non-pool garments of the customer range becomes their last issue date plus their
 * lease weeks; each garment is a line of the run's log file. A garment of a customer outside the range keeps its date, and so do
 * all garments in a test run.
 */
class RecalculateEndDateForRentProceduresTest {

  @Test
  void theEndOfFullRentFollowsTheLastIssueOfTheCustomerRange() throws Exception {
    // Customer 9631 has number 9640: its id lies inside the range 9630 to 9635 but its number does
    // not, and it is left out, so the range applies to customer numbers.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9630, 9630, 'Rent'), (9631, 9640, 'Other')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9630, 'COAT')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9630, 'XL')");
    ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9630, 'HANG')");
    // i = 0 gives item 9632 (E9630) of customer 9630, and i = 1 gives item 9633 (E9631) of
    // customer 9631; each fixed-info row reuses its item's id.
    for (int i = 0; i < 2; i++) {
      ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, LEASEWEEKS)"
          + " values (?, ?, 2, ?, 9630, 9630, 9630, 10)", 9632 + i, "E963" + i, 9630 + i);
      ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, LASTISSUEDATE, ENDDATEFULLRENT) values (?, ?, DATE '2026-01-05', DATE '2099-12-31')",
          9632 + i, 9632 + i);
    }

    // The processes directory is made before the run, which writes its log there.
    new File(ABSFolders.getInstance().getLogFolder(), "processes").mkdirs();
    ServerTestSupport.remote(IScanMgr.class).recalculateEndDateForRent(null, 9630, 9635, null, null, null, null, null, null, false, -1);

    // The expected date is the seeded last issue date plus 70 days, that is 10 lease weeks of 7
    // days.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 9632 and ENDDATEFULLRENT = DATE '2026-03-16'"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 9633 and ENDDATEFULLRENT = DATE '2099-12-31'"));
    // Earlier runs may leave files with the same prefix, so the newest by modification time is
    // taken.
    File[] logs = new File(ABSFolders.getInstance().getLogFolder(), "processes").listFiles((d, n) -> n.startsWith("RecalculateEndDateForRent_"));
    File log = Arrays.stream(logs).max(Comparator.comparingLong(File::lastModified)).get();
    String text = Files.readString(log.toPath());
    assertTrue(text.contains("E9630") && !text.contains("E9631"));
  }

  /** A test run only writes the log: the garments keep their end of full rent. */
  @Test
  void aTestRunKeepsTheEndOfFullRent() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (109060, 109060, 'Test run')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (109060, 'COAT6')");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, CUSTOMER_ID, PRODUCT_ID, LEASEWEEKS) values (109060, 'E109060', 2, 109060, 109060, 10)");
    ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, LASTISSUEDATE, ENDDATEFULLRENT) values (109060, 109060, DATE '2026-01-05', DATE '2099-12-31')");

    new File(ABSFolders.getInstance().getLogFolder(), "processes").mkdirs();
    ServerTestSupport.remote(IScanMgr.class).recalculateEndDateForRent(null, 109060, 109060, null, null, null, null, null, null, true, -1);

    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 109060 and ENDDATEFULLRENT = DATE '2099-12-31'"));
  }
}
