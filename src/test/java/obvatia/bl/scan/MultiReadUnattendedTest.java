package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.Set;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.IUHFConcentratorMgr;
import obvatia.dto.uhf.UniqueItemDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;

import org.junit.jupiter.api.Test;

/**
 * UH1: a UHF concentrator (no session) makes a multi-read batch at a workstation, registers the items it read
 * in a sub-batch, and the unattended procedure scans each known item with the workstation's multi-read
 * transaction type.
 */
class MultiReadUnattendedTest {

  @Test
  void itemsReadByAConcentratorAreScannedWithTheWorkstationsTransactionType() throws Exception {
    ServerTestSupport.start();
    ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, MULTIREADTRANSACTIONTYPE_ID) values (9451, 'WS9451', 1, 1, 9452)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM) values (9453, 'U9453', 1, 1)");
    IUHFConcentratorMgr mgr = ServerTestSupport.remoteWithoutSession(IUHFConcentratorMgr.class);

    MultiReadScanBatch batch = new MultiReadScanBatch();
    batch.setBusinessUnit(new BusinessUnit(1));
    batch.setWorkstation(new Workstation(9451));
    long batchID = mgr.createMultiReadScanBatch(batch).getMultiReadScanBatchID();

    Set<UniqueItemDTO> items = new LinkedHashSet<>();
    UniqueItemDTO known = new UniqueItemDTO();
    known.setIdCode("U9453");
    items.add(known);
    UniqueItemDTO container = new UniqueItemDTO();
    container.setIdCode("CT9454");
    container.setContainerTag(true);
    items.add(container);
    ScannedItemsDTO scanned = new ScannedItemsDTO();
    scanned.setBatchID(batchID);
    scanned.setSubBatchNr(2);
    scanned.setItemsScanned(items);
    mgr.registerScannedItems(scanned);

    assertEquals(2, ServerTestSupport.number("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and SUBBATCHNUMBER = 2", batchID));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9453 and TRANSACTIONTYPE_ID = 9452"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9453 and LASTSCANDATE is not null"));

    // a deleted batch takes its contents with it
    mgr.deleteMultiReadScanBatch(batchID);
    assertEquals(0, ServerTestSupport.number("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", batchID));
  }
}
