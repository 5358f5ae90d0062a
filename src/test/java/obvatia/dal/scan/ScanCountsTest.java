package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The counts that other parts' jobs read from the scans: the day counter of a scan type (today's scans in the session's
 * plant, of one customer or all) and the flagged non-unique garments of a wearer inventory (loss charges).
 */
class ScanCountsTest {

  @Test
  void theDayTotalCountsTodaysScansOfTheTypeInThePlant() throws Exception {
    Timestamp now = new Timestamp(System.currentTimeMillis());
    Timestamp yesterday = new Timestamp(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
    String scan = "insert into SCAN (SCAN_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP, BUSINESSUNIT_ID, CUSTOMERLINK_ID) values (?, 9651, ?, ?, ?)";
    ServerTestSupport.exec(scan, 9652, now, 1, 9653);
    ServerTestSupport.exec(scan, 9654, now, 1, 9655);
    ServerTestSupport.exec(scan, 9656, yesterday, 1, 9653);
    // Of the four scans of type 9651, only 9652 and 9654 are both today and in business unit 1;
    // 9656 is a day old and 9657 is in unit 9658.
    ServerTestSupport.exec(scan, 9657, now, 9658, 9653);

    long[] totals = ServerTestSupport.inTransaction(() -> {
      IPDScan pd = ServerTestSupport.bean(IPDScan.class);
      // Customer 0 counts the scans of all customers (2); 9653 counts only its own (1).
      return new long[] { pd.getDayTotal(9651, 0L), pd.getDayTotal(9651, 9653L) };
    });
    assertEquals(2, totals[0]);
    assertEquals(1, totals[1]);
  }

  @Test
  void onlyFlaggedNonUniqueGarmentsOfTheInventoryAreCounted() throws Exception {
    String item = "insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID) values (?, ?, ?)";
    ServerTestSupport.exec(item, 9661, 9660, 9101);
    ServerTestSupport.exec(item, 9662, 9660, null);
    // Only 9661 is both in inventory 9660 and flagged: 9662 has no flag, and 9663 belongs to
    // inventory 9664.
    ServerTestSupport.exec(item, 9663, 9664, 9101);

    int flagged = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDNonUniqueItem.class).getNumberOfFlaggedNonUniques(9660));
    assertEquals(1, flagged);
  }
}
