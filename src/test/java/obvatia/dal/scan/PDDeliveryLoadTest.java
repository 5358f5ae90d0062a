/*
 * Covers the delivery load persistence beans. Tests recalculate a load's status from the number of
 * scans on each line, store a completed load, look up a load line by wearer inventory, and read a
 * detail scan's id and timestamp. Rows are seeded with plain SQL, and every bean call runs in its
 * own transaction before the state is checked with SQL.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.scan.DeliveryLoadDetailScan;

import org.junit.jupiter.api.Test;

/**
 * A delivery load is completed (status 2) when each of its lines has as many garments scanned as
 * its quantity, and in progress (1) while one line lacks a scan.
 */
class PDDeliveryLoadTest {

  @Test
  void theLoadIsCompletedWhenEveryLineIsScanned() throws Exception {
    ServerTestSupport.exec("insert into DELIVERYLOAD (DELIVERYLOAD_ID, CODE, STATUS) values (9660, 'L9660', 1)");
    ServerTestSupport.exec("insert into DELIVERYLOADDETAIL (DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, QUANTITY) values (9661, 9660, 9663, 1), (9662, 9660, 9664, 2)");
    ServerTestSupport.exec("insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID) values (9665, 9661), (9666, 9662)");
    IPDDeliveryLoad pd = ServerTestSupport.bean(IPDDeliveryLoad.class);

    ServerTestSupport.inTransaction(() -> { pd.updateDeliveryLoadStatus(9660); return null; });
    assertEquals(1, ServerTestSupport.number("select STATUS from DELIVERYLOAD where DELIVERYLOAD_ID = 9660"));

    ServerTestSupport.exec("insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID) values (9667, 9662)");
    ServerTestSupport.inTransaction(() -> { pd.updateDeliveryLoadStatus(9660); return null; });
    // The same recalculation now yields 2, which means completed.
    assertEquals(2, ServerTestSupport.number("select STATUS from DELIVERYLOAD where DELIVERYLOAD_ID = 9660"));
    assertEquals(9662, (long) ServerTestSupport.inTransaction(
        () -> ServerTestSupport.bean(IPDDeliveryLoadDetail.class).getDeliveryLoadDetailForWearerInventory(9660, 9664).getID()));
  }

  @Test
  void aCompletedLoadStaysCompletedWhenStored() throws Exception {
    // The load starts at status 2 with code L103001.
    ServerTestSupport.exec("insert into DELIVERYLOAD (DELIVERYLOAD_ID, CODE, STATUS) values (103001, 'L103001', 2)");
    IPDDeliveryLoad pd = ServerTestSupport.bean(IPDDeliveryLoad.class);

    ServerTestSupport.inTransaction(() -> {
      DeliveryLoad load = new DeliveryLoad(103001);
      pd.loadInfo(load);
      load.setCode("L103001B");
      // Only the code was changed after loading. The query below matches both the new code and
      // status 2, so a store that reset the status would fail it.
      pd.store(load);
      return null;
    });
    assertEquals(2, ServerTestSupport.number("select STATUS from DELIVERYLOAD where DELIVERYLOAD_ID = 103001 and CODE = 'L103001B'"));
  }

  @Test
  void aScanLoadsWithItsOwnIdAndItsScanTime() throws Exception {
    // The timestamp includes a time of day, so the check covers more than the date.
    ServerTestSupport.exec("insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SCANTIMESTAMP)"
        + " values (103011, 103012, 103013, 0, TIMESTAMP '2026-03-04 10:15:30')");

    DeliveryLoadDetailScan scan = ServerTestSupport.inTransaction(() -> {
      DeliveryLoadDetailScan s = new DeliveryLoadDetailScan(103011);
      ServerTestSupport.bean(IPDDeliveryLoadDetailScan.class).loadInfo(s);
      return s;
    });
    assertEquals(103011, scan.getID());
    // getScanTimestamp gives epoch milliseconds. These are compared with the same literal parsed
    // by Timestamp.valueOf in the JVM's default time zone.
    assertEquals(Timestamp.valueOf("2026-03-04 10:15:30").getTime(), scan.getScanTimestamp());
  }
}
