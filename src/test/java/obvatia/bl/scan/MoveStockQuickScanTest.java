package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.IGarmentMgr;

import org.junit.jupiter.api.Test;

/**
 * Quick scan: the scanned unique items of a location are moved to the location of their quick scan receipt (their
 * last delivery note number) and counted in their reservation's stock there; an item of the list stocked elsewhere is left where it is.
 */
class MoveStockQuickScanTest {

  @Test
  void scannedItemsMoveToTheLocationOfTheirReceipt() throws Exception {
    ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) select 9491, 'QS', 1, BUSINESSUNIT_ID from WORKSTATION where CODE = 'WS1'");
    // Locations 9491 to 9493 all belong to stockroom 9491. 9491 is the scanned location, 9492 the
    // expected target and 9493 the other location an item is stocked at.
    for (long id = 9491; id <= 9493; id++)
      ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (?, 9491, 'R1', ?)", id, "L" + id);
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9491, 'QS-MAT')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9491, 'ONE')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9491, 'QS')");
    ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9491, 9491, 9491, 9491, 'N')");
    ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (9491, 9491, 1, 0)");
    // The reservation starts with both unique items counted at the scanned location 9491 and none
    // at 9492.
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS)"
        + " values (9491, 9491, 9491, 0, 2, 0)");
    // 9494 is stocked at the scanned location, 9495 at another one
    for (long[] item : new long[][] { { 9494, 9491 }, { 9495, 9493 } }) {
      ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID) values (?, ?, ?, 1)",
          item[0], item[0], item[1]);
      // Both items carry LASTDELIVERYNOTENUMBER 9492, the receipt whose location the scanned item
      // is expected to end up at.
      ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, UNIQUEITEMFIXEDINFO_ID, LASTDELIVERYNOTENUMBER, POOLITEM)"
          + " select ?, ?, BUSINESSUNIT_ID, 9491, 9491, ?, 9492, 1 from WORKSTATION where CODE = 'WS1'", item[0], "QS" + item[0], item[0]);
    }

    // as the client starts it: the garment manager over RemoteBridge with a session
    ServerTestSupport.remote(IGarmentMgr.class).moveStockQuickScan(null, 9491, 9491, new ArrayList<>(List.of(9494L, 9495L)), false);

    // Only 9494 moves, because it was stocked at the scanned location 9491.
    assertEquals(9492, ServerTestSupport.number("select STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = 9494"));
    // 9495 is in the list too but stays at 9493, since it was not stocked at the scanned location.
    assertEquals(9493, ServerTestSupport.number("select STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEMFIXEDINFO_ID = 9495"));
    // the moved item counts in the stock of its reservation on the new location
    assertEquals(1, ServerTestSupport.number("select QTYUNIQUE from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 9491 and STOCKROOMLOCATION_ID = 9492"));
  }
}
