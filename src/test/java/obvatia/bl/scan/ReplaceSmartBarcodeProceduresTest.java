package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * A new smart barcode scanned for replacement belongs to the customer whose active stop on the plant's route
 * of the code's route number and driving day has the code's sort sequence; without one the customer is unknown (-1).
 */
class ReplaceSmartBarcodeProceduresTest {

  @Test
  void theSmartBarcodeNamesTheCustomerOfItsRouteStop() throws Exception {
    ServerTestSupport.exec("insert into DAY (DAY_ID, DAYNUMBER) values (9651, 3)");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9650, 1, 9650, 9651)");
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, SORTSEQUENCE, CUSTOMER_ID) values (9652, 9650, 5, 9653)");

    // Route 9650 drives on the day numbered 3 and has customer 9653 at sort sequence 5. The first
    // code finds that stop.
    RouteReturnsPO found = ServerTestSupport.remote(IScanMgr.class).getAndValidateSmartBarcodeForReplace("965030005123");
    // The second code has day 4 instead of 3 after the route number, so no stop matches and the
    // customer is -1.
    RouteReturnsPO otherDay = ServerTestSupport.remote(IScanMgr.class).getAndValidateSmartBarcodeForReplace("965040005124");

    assertEquals(9653, found.getCustomerIdForSmartBarcode());
    assertEquals(9650, found.getRouteNumberFromSmartBarcode());
    assertEquals(-1, otherDay.getCustomerIdForSmartBarcode());
  }

  /**
   * Replace: the new smart barcode becomes a garment of the customer's line that is expected back; it takes the place
   * of a garment without an ID code of that line (its issue date taken over, the garment removed), so the line's circulating
   * inventory stays as it was.
   */
  @Test
  void theNewGarmentTakesThePlaceOfAGarmentWithoutIdCode() throws Exception {
    Date today = new Date(System.currentTimeMillis());
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (36500, 36500, 'Replace', 'Y')");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (36501, 1, 3650, 3)");
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, SORTSEQUENCE, CUSTOMER_ID) values (36502, 36501, 5, 36500)");
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (36503, 36500, 1, 'Leaving')");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (36504, 36503, 1)");
    ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, QTYTOBERETURNEDDECREASEMAX, CIRCINVENTORY)"
        + " values (36505, 36504, 36506, 1, 2)");
    ServerTestSupport.exec("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER, ISSUEDATE) values (36507, 36505, 1, DATE '2025-06-01')");
    IScanMgr scanMgr = ServerTestSupport.remote(IScanMgr.class);

    // The code names route 3650 at sort sequence 5, the stop of customer 36500.
    RouteReturnsPO po = scanMgr.getAndValidateSmartBarcodeForReplace("365030005001");
    po = scanMgr.validateAndBuildUIForReplace(po, -1, today);
    po = scanMgr.processUniqueItemForReplace(po);

    // The new garment joins inventory 36505 and takes over issue date 2025-06-01 of non-unique
    // item 36507. That item is removed, so CIRCINVENTORY stays at 2.
    long itemID = po.getUniqueItemNonPool().getID();
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM U, UNIQUEITEMFIXEDINFO F where U.UNIQUEITEM_ID = ? and U.WEARERINVENTORY_ID = 36505"
        + " and F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID and F.FIRSTISSUEDATE = DATE '2025-06-01'", itemID));
    assertEquals(0, ServerTestSupport.number("select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = 36505"));
    assertEquals(2, ServerTestSupport.number("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 36505"));
  }
}
