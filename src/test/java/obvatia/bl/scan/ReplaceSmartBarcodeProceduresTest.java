package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * SC10: a new smart barcode scanned for replacement belongs to the customer whose active stop on the plant's route
 * of the code's route number and driving day has the code's sort sequence; without one the customer is unknown (-1).
 */
class ReplaceSmartBarcodeProceduresTest {

  @Test
  void theSmartBarcodeNamesTheCustomerOfItsRouteStop() throws Exception {
    ServerTestSupport.exec("insert into DAY (DAY_ID, DAYNUMBER) values (9651, 3)");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9650, 1, 9650, 9651)");
    ServerTestSupport.exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, SORTSEQUENCE, CUSTOMER_ID) values (9652, 9650, 5, 9653)");

    RouteReturnsPO found = ServerTestSupport.remote(IScanMgr.class).getAndValidateSmartBarcodeForReplace("965030005123");
    RouteReturnsPO otherDay = ServerTestSupport.remote(IScanMgr.class).getAndValidateSmartBarcodeForReplace("965040005124");

    assertEquals(9653, found.getCustomerIdForSmartBarcode());
    assertEquals(9650, found.getRouteNumberFromSmartBarcode());
    assertEquals(-1, otherDay.getCustomerIdForSmartBarcode());
  }
}
