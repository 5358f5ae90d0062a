package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Marking a route complete for RC invoicing sets the route control's return status to 3, puts the garments
 * returned on it (route transactions not processed yet) back to their previous status and writes a scan for each.
 */
class RouteReturnsProceduresTest {

  /**
   * The buy-out tests grant a licence on the shared server. Asking for it again after each test
   * leaves it refused for the tests that follow.
   */
  @AfterEach
  void licenceRefusedAgain() {
    ServerMgr.getInstance().checkLicense();
  }

  @Test
  void completingTheRouteRestoresTheReturnedGarments() throws Exception {
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, RETURNSTATUS) values (9620, 1, 1)");
    // STATUS_ID is the current status and PREVSTATUS_ID is the one the completion must restore;
    // the scan below is expected with the restored status.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, PREVSTATUS_ID) values (9621, 'R9621', 1, 9622, 9623)");
    // NUMBERVALUE1 holds the garment id, as the route-return queries further down also read it.
    ServerTestSupport.exec("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, NUMBERVALUE1, NUMBERVALUE3) values (9624, 9620, 9621, 0)");

    ServerTestSupport.remote(IScanMgr.class).processRouteCompleteForRCInvoicing(9620);

    // RETURNSTATUS starts at 1 here, so reading 3 shows the completion wrote it.
    assertEquals(3, ServerTestSupport.number("select RETURNSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9620"));
    assertEquals(9623, ServerTestSupport.number("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 9621"));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9621 and STATUS_ID = 9623"));
  }

  /**
   * Route-return scan: an issued garment of the plant is accepted for the route return; one in stock is refused with its
   * status named.
   */
  @Test
  void anIssuedGarmentIsAcceptedForTheRouteReturn() throws Exception {
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED) values (9631, 'RR9631', 1, 6009, 2, 'N')");
    // This garment differs from the first only in its status, which the refusal must name.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED) values (36510, 'RR36510', 1, 3021, 2, 'N')");
    Date today = new Date(System.currentTimeMillis());

    // The same scan date is used for both garments, so only their status decides the outcome.
    RouteReturnsPO po = ServerTestSupport.remote(IScanMgr.class).getAndValidateUniqueItemForRouteReturn("RR9631", 0, today);
    Exception refused = assertThrows(Exception.class, () -> ServerTestSupport.remote(IScanMgr.class).getAndValidateUniqueItemForRouteReturn("RR36510", 0, today));

    assertEquals(9631, po.getUniqueItemNonPool().getID());
    assertTrue(refused.getMessage().contains("its status is In stock"), refused.getMessage());
  }

  /** With merchandise buy-out licensed: a garment with a buy-out line is not taken back, one without is. */
  @Test
  void aBoughtOutGarmentIsRefused() throws Exception {
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED) values (36110, 'RR36110', 1, 6009, 2, 'N'),"
        + " (36111, 'RR36111', 1, 6009, 2, 'N')");
    // The buy-out line starts and ends today, so it covers the scan date; only 36110 has one.
    ServerTestSupport.exec("insert into UNIQUEITEMMBYO (UNIQUEITEMMBYO_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, STARTDATE, ENDDATE) values (36112, 36110, 36113, CURRENT_DATE, CURRENT_DATE)");
    Date today = new Date(System.currentTimeMillis());
    // The buy-out check applies only with MERCHANDISEBUYOUTCHARGE licensed; the licence is asked
    // for again after each test.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("MERCHANDISEBUYOUTCHARGE", null));
    IScanMgr scanMgr = ServerTestSupport.remote(IScanMgr.class);

    ServerArchipelException refused = assertThrows(ServerArchipelException.class, () -> scanMgr.getAndValidateUniqueItemForRouteReturn("RR36110", 0, today));
    assertTrue(refused.getMessage().contains("RR36110 is bought out"), refused.getMessage());
    assertEquals(36111, scanMgr.getAndValidateUniqueItemForRouteReturn("RR36111", 0, today).getUniqueItemNonPool().getID());
  }

  /**
   * Smart barcode (merchandise buy-out licensed): a new bag label (route 937, day 3, stop 5) of the route control becomes a
   * garment of the wearer line of the stop's customer that is expected back, returned on the route.
   */
  @Test
  void aNewSmartBarcodeBecomesAGarmentOfTheLineExpectedBack() throws Exception {
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("MERCHANDISEBUYOUTCHARGE", null));
    Date today = new Date(System.currentTimeMillis());
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9371, 9371, 'Bag labels', 'Y')");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DRIVINGDAY_ID, DESCRIPTION) values (9372, 1, 937, 3, 'Van 937')");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, RETURNSTATUS) values (9373, 1, 9372, ?, 1)", today);
    ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9374, 9373, 9371, 5, 1)");
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9375, 9371, 1, 'Leaving')");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9376, 9375, 1)");
    // Of the two wearer lines, only 9379 has QTYTOBERETURNEDDECREASEMAX 1. The garment must land
    // on that line, and its CIRCINVENTORY must go from 2 to 3.
    ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, QTYTOBERETURNEDDECREASEMAX, CIRCINVENTORY)"
        + " values (9377, 9376, 9378, 0, 2), (9379, 9376, 9380, 1, 2)");
    IScanMgr scanMgr = ServerTestSupport.remote(IScanMgr.class);

    // These three steps run in order, each taking the previous one's result: read the label,
    // validate and build the garment, then process the return.
    RouteReturnsPO po = scanMgr.getAndValidateSmartBarcodeForRouteReturn("0937300051", 9373, today);
    po = scanMgr.validateAndBuildUIForRouteReturn(po, 9373, today);
    po = scanMgr.processUniqueItemForRouteReturn(po, 9373, true);

    long itemID = po.getUniqueItemNonPool().getID();
    assertEquals(itemID, ServerTestSupport.number("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = '0937300051' and CUSTOMER_ID = 9371"
        + " and WEAREREMPLOYMENT_ID = 9376 and WEARERINVENTORY_ID = 9379 and PRODUCT_ID = 9380 and STAY_ID = 10"));
    assertEquals(3, ServerTestSupport.number("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 9379"));
    assertEquals(9374, ServerTestSupport.number("select STOP_ID from ROUTETRANSACTION where ROUTECONTROL_ID = 9373 and NUMBERVALUE1 = ?", itemID));
    // After a processed return the route control's RETURNSTATUS goes from 1 to 2; completing the
    // route sets 3 instead.
    assertEquals(2, ServerTestSupport.number("select RETURNSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9373"));
  }
}
