package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * The counts that other parts' jobs read from the scans: the day counter of a scan type (today's scans in the session's
 * plant, of one customer or all), the flagged non-unique garments of a wearer inventory (loss charges) and its garments,
 * unique and non-unique, to be replaced.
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
    ServerTestSupport.exec(scan, 9657, now, 9658, 9653);

    long[] totals = ServerTestSupport.inTransaction(() -> {
      IPDScan pd = ServerTestSupport.bean(IPDScan.class);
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
    ServerTestSupport.exec(item, 9663, 9664, 9101);

    int flagged = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDNonUniqueItem.class).getNumberOfFlaggedNonUniques(9660));
    assertEquals(1, flagged);
  }

  @Test
  void replacementCountAddsTheUniqueAndTheNonUniqueGarments() throws Exception {
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (109601, 'RPL', 'To be replaced', 1)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, WEARERINVENTORY_ID) values (109602, 109600)");
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID) values (109602, 109601)");
    String item = "insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID) values (?, 109600, ?)";
    ServerTestSupport.exec(item, 109603, 109601);
    ServerTestSupport.exec(item, 109604, 109601);
    ServerTestSupport.exec(item, 109605, null);
    try {
      setToBeReplacedFlag(109601L);
      long count = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(FlagsProcessor.class).getNoOfItemsForBothReplacementFlag(109600, false, false));
      assertEquals(3, count);
    } finally {
      setToBeReplacedFlag(null);
    }
  }

  /** Gives the automatic flag "Item to be replaced" the flag, or none, and hands it to the server's cache. */
  private static void setToBeReplacedFlag(Long flagID) throws Exception {
    ServerTestSupport.exec("update AUTOMATICFLAG set FLAG_ID = ? where AUTOMATICFLAG_ID = 6", flagID);
    ServerTestSupport.inTransaction(() -> {
      AutomaticFlag toBeReplaced = new AutomaticFlag(6);
      ServerTestSupport.bean(IPDAutomaticFlag.class).load(toBeReplaced);
      AppServer.getInstance().updateAutoFlag(toBeReplaced);
      return null;
    });
  }
}
