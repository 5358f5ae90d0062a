package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * SC10: marking a route complete for RC invoicing sets the route control's return status to 3, puts the garments
 * returned on it (route transactions not processed yet) back to their previous status and writes a scan for each.
 */
class RouteReturnsProceduresTest {

  @Test
  void completingTheRouteRestoresTheReturnedGarments() throws Exception {
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, RETURNSTATUS) values (9620, 1, 1)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, PREVSTATUS_ID) values (9621, 'R9621', 1, 9622, 9623)");
    ServerTestSupport.exec("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, NUMBERVALUE1, NUMBERVALUE3) values (9624, 9620, 9621, 0)");

    ServerTestSupport.remote(IScanMgr.class).processRouteCompleteForRCInvoicing(9620);

    assertEquals(3, ServerTestSupport.number("select RETURNSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9620"));
    assertEquals(9623, ServerTestSupport.number("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 9621"));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9621 and STATUS_ID = 9623"));
  }

  /** SC10 route-return scan: an issued garment of the plant is accepted for the route return. */
  @Test
  void anIssuedGarmentIsAcceptedForTheRouteReturn() throws Exception {
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED) values (9631, 'RR9631', 1, 6009, 2, 'N')");

    RouteReturnsPO po = ServerTestSupport.remote(IScanMgr.class).getAndValidateUniqueItemForRouteReturn("RR9631", 0, new java.sql.Date(System.currentTimeMillis()));

    assertEquals(9631, po.getUniqueItemNonPool().getID());
  }
}
