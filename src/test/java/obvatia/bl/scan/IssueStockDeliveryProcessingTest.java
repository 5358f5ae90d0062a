/*
 * Exercises ScanMgr.issueStockDelivery end to end against rows inserted straight into the server
 * database. The calls issue either a quantity of non-unique pieces (null ID code) or one unique
 * item by its ID code. Each test then reads back what the call changed: the work-order line's
 * filled quantity, the unique item's pool, status and stay, stock quantities per location, stock
 * transactions, stock-transfer lines and pick-list lines. Tests with recorded stock need a stock
 * room on the work order, an item definition, a reservation per grade and a quantity per location.
 * pickListStock builds that chain plus a picked pick list from a single base ID. One test grants
 * the TRANSFERSTOCK licence around its calls and runs the licence check again afterwards.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.session.ModuleLicenceTest;

import org.junit.jupiter.api.Test;

/**
 * Through ScanMgr: issuing stock for a work-order line raises the line's filled quantity by the quantity issued; a
 * scanned ID code issues that unique item: it leaves the pool, is issued from stock and gets its issue scan. With the
 * transfer of stock the issue ships what it issues on the stock transfer of the work order. An issue on a pick list takes
 * its pieces from the locations picked on the pick-list line, with a correction booked out of each.
 */
class IssueStockDeliveryProcessingTest {

  @Test
  void issuingNonUniqueStockFillsTheWorkOrderLine() throws Exception {
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9703, 'ISD')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9704, 'ISD')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9705, 'A')");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID) values (9701, 9701, 1, 3001)");
    // The line has 5 ordered and 1 already filled, so issuing 3 should give 1 + 3 = 4.
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUALITYGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9702, 9701, 9703, 9705, 5, 1)");
    // A null ID code with quantity 3 issues non-unique pieces; the zeros and nulls after it leave
    // the pick-list arguments empty.
    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9702, 9701, 9704, 9705, null, 3, false, null, null, false, 0, 0, null, 0, null, false);
    assertEquals(4, ServerTestSupport.number("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 9702"));
  }

  @Test
  void aScannedIdCodeIssuesThatUniqueItem() throws Exception {
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9713, 'ISU')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9724, 'ISU')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9725, 'B')");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID) values (9711, 9711, 1, 3001)");
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9712, 9711, 9713, 2, 0)");
    // A pool item of the work-order line's product with status 3021 and stay 1, so the issue's
    // change of pool, status and stay can be read back.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, POOLITEM, STATUS_ID, STAY_ID)"
        + " values (9714, 'ISU-0001', 1, 9713, 1, 3021, 1)");

    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9712, 9711, 9724, 9725, "ISU-0001", 1, false, null, null, false, 0, 0, null, 0, null, false);

    assertEquals(1, ServerTestSupport.number("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 9712"));
    // The item leaves the pool (POOLITEM 0), moves to status 5001 and stay 5002, and keeps stay 1
    // as PREVSTAY_ID.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9714 and POOLITEM = 0 and STATUS_ID = 5001"
        + " and STAY_ID = 5002 and PREVSTAY_ID = 1"));
    // The issue scan is a SCAN row of transaction type 409 linked to the item.
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9714 and TRANSACTIONTYPE_ID = 409"));
  }

  @Test
  void issuingRecordedStockTakesItFromTheLocationsOfTheStockRoom() throws Exception {
    // RECORDPASSIVESTOCK 'Y' makes the issue book stock in the work order's processing stock room
    // 9733.
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK) values (9733, 'ISP', 'Y')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9733, 'ISP')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9734, 'ISP')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9735, 'C')");
    ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (9733, 'ISP', 1)");
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9733, 9733, 'R', 'A')");
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9736, 9733, 'R', 'B')");
    ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9733, 9733, 9733, 9733, 'N')");
    ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (9733, 9733, 9735, 5)");
    // The reservation holds 5 non-unique pieces, split 1 at location A (9733) and 4 at location B
    // (9736).
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS)"
        + " values (9733, 9733, 9733, 1, 0, 0)");
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS)"
        + " values (9736, 9733, 9736, 4, 0, 0)");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, PROCESSINGSTOCKROOM_ID) values (9731, 9731, 1, 3001, 9733)");
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9732, 9731, 9733, 9733, 9735, 5, 0)");

    // Issuing 2 non-unique pieces with no pick list leaves the stock room to choose the locations.
    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9732, 9731, 9734, 9735, null, 2, false, null, null, false, 0, 0, null, 0, null, false);

    // The reservation drops from 5 to 5 - 2 = 3.
    assertEquals(3, ServerTestSupport.number("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9733"));
    // the fullest location gives the pieces
    assertEquals(2, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9736"));
    // Location A keeps its single piece, because location B alone covers the 2.
    assertEquals(1, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9733"));
    // Transactions of type 50 on the reservation add up to the -2 issued.
    assertEquals(-2, ServerTestSupport.number("select sum(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9733 and TRANSACTIONTYPE_ID = 50"));
  }

  @Test
  void aScannedItemOfRecordedStockLeavesItsLocation() throws Exception {
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK) values (9743, 'ISQ', 'Y')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9743, 'ISQ')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9744, 'ISQ')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9745, 'D')");
    ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (9743, 'ISQ', 1)");
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (9743, 9743, 'R', 'A')");
    ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9743, 9743, 9743, 9743, 'N')");
    ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (9743, 9743, 9745, 0)");
    // The location holds 2 unique pieces and no non-unique ones; the item's fixed info below
    // places it at this location.
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS)"
        + " values (9743, 9743, 9743, 0, 2, 0)");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, PROCESSINGSTOCKROOM_ID) values (9741, 9741, 1, 3001, 9743)");
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9742, 9741, 9743, 9743, 9745, 1, 0)");
    // The fixed-info row is inserted before the unique item that refers to it through
    // UNIQUEITEMFIXEDINFO_ID.
    ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID) values (9746, 9746, 9743, 9745)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID, UNIQUEITEMFIXEDINFO_ID)"
        + " values (9746, 'ISQ-0001', 1, 9743, 9743, 1, 3021, 1, 9746)");

    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9742, 9741, 9744, 9745, "ISQ-0001", 1, false, null, null, false, 0, 0, null, 0, null, false);

    // Only the unique count drops, from 2 to 1.
    assertEquals(1, ServerTestSupport.number("select QTYUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9743"));
    // For a unique issue the stock transaction has type 409, the same as the issue scan, and comes
    // to -1.
    assertEquals(-1, ServerTestSupport.number("select sum(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9743 and TRANSACTIONTYPE_ID = 409"));
  }

  @Test
  void withTransferOfStockTheIssueShipsOnTheWorkOrdersTransfer() throws Exception {
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9753, 'IST')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9753, 'IST')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9754, 'IST')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9755, 'E')");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID) values (9751, 9751, 1, 3001)");
    // This line gives the grade as REQUESTEDGRADE_ID, not QUALITYGRADE_ID, and the transfer line
    // below still carries grade 9755.
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9752, 9751, 9753, 9753, 9755, 3, 0)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID)"
        + " values (9756, 'IST-0001', 1, 9753, 9753, 1, 3021, 1)");
    IScanMgr scanMgr = ServerTestSupport.remote(IScanMgr.class);

    // The licence is granted only for the two issues; the try makes sure the licence check runs
    // again afterwards.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("TRANSFERSTOCK", null));
    try {
      // The first issue ships the unique item IST-0001.
      scanMgr.issueStockDelivery(9752, 9751, 9754, 9755, "IST-0001", 1, false, null, null, false, 0, 0, null, 0, null, false);
      // The second issue ships 2 non-unique pieces on the same work order; both must land on one
      // open transfer header.
      scanMgr.issueStockDelivery(9752, 9751, 9754, 9755, null, 2, false, null, null, false, 0, 0, null, 0, null, false);
    } finally {
      // This runs in finally so the licence check is redone even if an issue throws.
      ServerMgr.getInstance().checkLicense();
    }

    // The work order's transfer header is found by STOCKDELIVERYWORKORDER_ID with ACCEPTED 'N';
    // the query expects a single such header.
    long header = ServerTestSupport.number("select STOCKTRANSFERHEADER_ID from STOCKTRANSFERHEADER where STOCKDELIVERYWORKORDER_ID = 9751 and ACCEPTED = 'N'");
    // The unique item's piece is a line of its own with UNIQUELYCODED 2, not customer-owned and
    // with no customer link.
    assertEquals(1, ServerTestSupport.number("select QTYSHIPPED from STOCKTRANSFERLINE where STOCKTRANSFERHEADER_ID = ? and PRODUCT_LINK_ID = 9753"
        + " and QUALITYGRADE_ID = 9755 and UNIQUELYCODED = 2 and CUSTOMEROWNED = 'N' and CUSTOMER_LINK_ID is null", header));
    // The 2 non-unique pieces are on a separate line with UNIQUELYCODED 0.
    assertEquals(2, ServerTestSupport.number("select QTYSHIPPED from STOCKTRANSFERLINE where STOCKTRANSFERHEADER_ID = ? and UNIQUELYCODED = 0", header));
    // The unique item is also listed by ID and primary ID on the header, not yet accepted.
    assertEquals(1, ServerTestSupport.number("select count(*) from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERHEADER_ID = ? and UNIQUEITEM_LINK_ID = 9756"
        + " and PRIMARY_ID = 'IST-0001' and ACCEPTED = 'N'", header));
  }

  /**
   * From base b: stock room b+3 with locations b+3 and b+6, product and size b+3 of grade 1 (new) reserved there
   * (reservation b+3, quantities b+3 and b+6), work order b+1 (reason b+4) with line b+2, and pick list b+7 whose line b+8
   * was made from that work-order line (origin b+9) and picked 1 at the first location (b+11), then 2 at the second (b+12).
   */
  private static void pickListStock(int b, int qtyNonUnique, int qtyAtFirst, int qtyAtSecond, int uniqueAtEach) throws Exception {
    // Offsets from b keep the rows of separate calls apart; pickListStock is called with bases
    // 9760 and 9860, which are 100 apart, so their IDs do not overlap.
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, RECORDPASSIVESTOCK) values (?, 'IPL', 'Y')", b + 3);
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'IPL')", b + 3);
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (?, 'IPL')", b + 4);
    ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (?, 'IPL', 1)", b + 3);
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (?, ?, 'R', 'A')", b + 3, b + 3);
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, ROWCODE, LOCATIONCODE) values (?, ?, 'R', 'B')", b + 6, b + 3);
    ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED)"
        + " values (?, ?, ?, ?, 'N')", b + 3, b + 3, b + 3, b + 3);
    // Grade 1 is used throughout, so callers pass grade 1 to issueStockDelivery.
    ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE)"
        + " values (?, ?, 1, ?)", b + 3, b + 3, qtyNonUnique);
    // Both locations get the same uniqueAtEach count of unique pieces; the non-unique counts
    // differ by location.
    for (int[] at : new int[][] { { b + 3, qtyAtFirst }, { b + 6, qtyAtSecond } })
      ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE,"
          + " QTYUNIQUEWITHMODIFICATIONS) values (?, ?, ?, ?, ?, 0)", at[0], b + 3, at[0], at[1], uniqueAtEach);
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, PROCESSINGSTOCKROOM_ID, REASONCODE_ID)"
        + " values (?, ?, 1, 3001, ?, ?)", b + 1, b + 1, b + 3, b + 4);
    // The work-order line orders 5 and has filled 0.
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (?, ?, ?, ?, 1, 5, 0)", b + 2, b + 1, b + 3, b + 3);
    ServerTestSupport.exec("insert into PICKLIST (PICKLIST_ID, STOCKROOM_ID) values (?, ?)", b + 7, b + 3);
    // The origin ties pick-list line b+8 to work-order line b+2 for 3 pieces, none yet issued.
    ServerTestSupport.exec("insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLIST_ID, PICKLISTLINE_ID, WORKORDER_ID, WORKORDERLINE_ID, QUANTITY, QUANTITYISSUED)"
        + " values (?, ?, ?, ?, ?, 3, 0)", b + 9, b + 7, b + 8, b + 1, b + 2);
    for (int line = 1; line <= 2; line++)
      ServerTestSupport.exec("insert into PICKLISTPICKINGSEQUENCE (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER, PICKLISTLINE_ID,"
          + " PICKLISTLINEORIGIN_ID, PICKLISTLOCATION_ID, QTYTOPICK, QTYPICKED, CONFIRMED) values (?, ?, ?, ?, ?, ?, ?, ?, 'Y')", b + 10 + line, b + 7, line,
          b + 8, b + 9, line == 1 ? b + 3 : b + 6, line, line);
  }

  @Test
  void anIssueOnAPickListTakesThePiecesFromTheLocationsPicked() throws Exception {
    // The reservation holds 7, split 3 at the first location (9763) and 4 at the second (9766).
    pickListStock(9760, 7, 3, 4, 0);

    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9762, 9761, 9764, 1, null, 2, false, null, null, false, 9767, 9769, new PickListLine(9768), 77,
        null, false);

    // The origin's issued quantity goes from 0 to 2.
    assertEquals(2, ServerTestSupport.number("select QUANTITYISSUED from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = 9769"));
    // The reservation drops from 7 to 7 - 2 = 5.
    assertEquals(5, ServerTestSupport.number("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9763"));
    // the first picking line's location gives its one piece, the second the rest; not the fullest location first
    assertEquals(2, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9763"));
    // The second location loses 1, from 4 to 3, so the 2 pieces are split as 1 from each location.
    assertEquals(3, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9766"));
    assertEquals(0, ServerTestSupport.number("select QTYPICKED from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = 9771"));
    assertEquals(1, ServerTestSupport.number("select QTYPICKED from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = 9772"));
    // The issue itself is booked as type 409 on the reservation with no location, coming to -2.
    assertEquals(-2, ServerTestSupport.number("select sum(QUANTITY) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9763 and TRANSACTIONTYPE_ID = 409"
        + " and STOCKROOMLOCATION_ID is null"));
    // Each location also gets its own correction of type 1030 for -1, carrying document type 9,
    // number '77', no prefix, and the work order's reason 9764.
    assertEquals(2, ServerTestSupport.number("select count(*) from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9763 and TRANSACTIONTYPE_ID = 1030"
        + " and QUANTITY = -1 and DOCUMENTTYPE = 9 and DOCUMENTNUMBER = '77' and DOCUMENTNUMBERPREFIX is null and REASONCODE_ID = 9764"));
  }

  @Test
  void aUniqueItemIssuedOnAPickListLeavesTheLocationPickedNotItsOwn() throws Exception {
    // No non-unique pieces anywhere; each of the two locations (9863 and 9866) holds one unique
    // piece.
    pickListStock(9860, 0, 0, 0, 1);
    ServerTestSupport.exec("update PICKLISTPICKINGSEQUENCE set QTYPICKED = 0 where PICKLISTPICKINGSEQUENCE_ID = 9871");
    // The item's own location is 9863, the one whose picking line now has nothing picked.
    ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID) values (9873, 9873, 9863, 1)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, STATUS_ID, STAY_ID, UNIQUEITEMFIXEDINFO_ID)"
        + " values (9873, 'IPU-0001', 1, 9863, 9863, 1, 3021, 1, 9873)");

    ServerTestSupport.remote(IScanMgr.class).issueStockDelivery(9862, 9861, 9864, 1, "IPU-0001", 1, false, null, null, false, 9867, 9869, new PickListLine(9868),
        78, null, false);

    // Location 9863, the item's own, keeps its unique piece.
    assertEquals(1, ServerTestSupport.number("select QTYUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9863"));
    // Location 9866, where the piece was picked, drops from 1 to 0.
    assertEquals(0, ServerTestSupport.number("select QTYUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9866"));
    // The unique correction is booked at the picked location 9866, marked FORUNIQUE 'Y', for -1.
    assertEquals(1, ServerTestSupport.number("select count(*) from STOCKTRANSACTION where UNIQUEITEM_LINK_ID = 9873 and TRANSACTIONTYPE_ID = 1030"
        + " and STOCKROOMLOCATION_ID = 9866 and QUANTITY = -1 and FORUNIQUE = 'Y'"));
  }
}
