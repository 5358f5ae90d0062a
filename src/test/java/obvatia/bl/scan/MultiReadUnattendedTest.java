/*
 * Two scenarios check scans by transaction type. The first drives IUHFConcentratorMgr without a
 * session: it creates a batch for workstation 9451 and registers a sub-batch with one known item
 * and one container tag. It checks contents, scan and last scan date, then deletes the batch. The
 * second sends three Linen Assistant reads of different kinds for customer 9971. It checks the
 * scan rows, each item's resulting stay and distribution point, and that no multi-read batch is
 * left for the workstation.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.IUHFConcentratorMgr;
import obvatia.bl.webservices.la.ILinenAssistantMgr;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;

import org.junit.jupiter.api.Test;

/**
 * A UHF concentrator (no session) makes a multi-read batch at a workstation, registers the items it read
 * in a sub-batch, and the unattended procedure scans each known item with the workstation's multi-read
 * transaction type. The Linen Assistant's reads at a customer are scanned likewise, each at its consumption point and
 * time; those received from the laundry are delivered on site, those sent to it soiled, returned.
 */
class MultiReadUnattendedTest {

  @Test
  void itemsReadByAConcentratorAreScannedWithTheWorkstationsTransactionType() throws Exception {
    ServerTestSupport.start();
    // MULTIREADTRANSACTIONTYPE_ID 9452 is the transaction type the resulting scan is checked for.
    ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, MULTIREADTRANSACTIONTYPE_ID) values (9451, 'WS9451', 1, 1, 9452)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM) values (9453, 'U9453', 1, 1)");
    // The concentrator calls the manager without a session, unlike the Linen Assistant test below.
    IUHFConcentratorMgr mgr = ServerTestSupport.remoteWithoutSession(IUHFConcentratorMgr.class);

    MultiReadScanBatch batch = new MultiReadScanBatch();
    batch.setBusinessUnit(new BusinessUnit(1));
    batch.setWorkstation(new Workstation(9451));
    // The returned batch ID links the sub-batch registration and every later query to this batch.
    long batchID = mgr.createMultiReadScanBatch(batch).getMultiReadScanBatchID();

    Set<UniqueItemDTO> items = new LinkedHashSet<>();
    UniqueItemDTO known = new UniqueItemDTO();
    known.setIdCode("U9453");
    items.add(known);
    // CT9454 is a container tag with no UNIQUEITEM row.
    UniqueItemDTO container = new UniqueItemDTO();
    container.setIdCode("CT9454");
    container.setContainerTag(true);
    items.add(container);
    ScannedItemsDTO scanned = new ScannedItemsDTO();
    scanned.setBatchID(batchID);
    scanned.setSubBatchNr(2);
    scanned.setItemsScanned(items);
    mgr.registerScannedItems(scanned);

    // Both reads are stored as contents of sub-batch 2, the container tag included, yet only item
    // 9453 gets a scan.
    assertEquals(2, ServerTestSupport.number("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and SUBBATCHNUMBER = 2", batchID));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9453 and TRANSACTIONTYPE_ID = 9452"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9453 and LASTSCANDATE is not null"));

    // a deleted batch takes its contents with it
    mgr.deleteMultiReadScanBatch(batchID);
    // Deleting the batch leaves no content rows behind.
    assertEquals(0, ServerTestSupport.number("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", batchID));
  }

  @Test
  void theLinenAssistantsReadsAreScannedAtTheCustomer() throws Exception {
    ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, MULTIREADTRANSACTIONTYPE_ID) values (9971, 'LA9971', 1, 1, 9972)");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9971, 9971, 'LA reads')");
    for (long id = 9974; id <= 9976; id++)
      ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM, STAY_ID) values (?, ?, 1, 1, 1)", id, "LA" + id);
    List<LAScanTransactionDTO> reads = new ArrayList<>();
    // Pairs of LA transaction type and item ID: 1 for 9974, 4 for 9975, 5 for 9976. The assertions
    // at the end tie each type to the item's resulting stay and distribution point.
    int[][] kinds = { { 1, 9974 }, { 4, 9975 }, { 5, 9976 } };
    for (int[] kind : kinds) {
      LAScanTransactionDTO read = new LAScanTransactionDTO();
      read.setTransactionType(kind[0]);
      read.setIdCode("LA" + kind[1]);
      read.setCustomerID(9971);
      // No DISTRIBUTIONPOINT row is inserted for 9973; it comes back as the distribution point of
      // the type-1 item only.
      read.setConsumptionPointID(9973);
      // All three reads share one time, which the scan query matches exactly.
      read.setScanTimestamp(java.sql.Timestamp.valueOf("2031-05-06 07:08:00").getTime());
      reads.add(read);
    }
    DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
    device.setUuid("LA-9971");
    device.setAppCode("LA");
    device.setAppVersion("1.0");

    assertEquals("OK", ServerTestSupport.remote(ILinenAssistantMgr.class).processScanTransactions(device, reads, "la9971").getErrorCode());

    // All three items are scanned with workstation 9971's multi-read type 9972 at customer 9971,
    // whatever their LA transaction type.
    assertEquals(3, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID between 9974 and 9976 and TRANSACTIONTYPE_ID = 9972"
        + " and CUSTOMERLINK_ID = 9971 and SCANTIMESTAMP = TIMESTAMP '2031-05-06 07:08:00'"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9974 and DISTRIBUTIONPOINT_ID = 9973 and STAY_ID = 1"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9975 and STAY_ID = 8 and PREVSTAY_ID = 1 and LASTCUSTOMER_ID = 9971"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9976 and STAY_ID = 2 and DISTRIBUTIONPOINT_ID is null"));
    // The reads are scanned without leaving a multi-read batch for workstation 9971.
    assertEquals(0, ServerTestSupport.number("select count(*) from MULTIREADSCANBATCH where WORKSTATION_ID = 9971"));
  }
}
