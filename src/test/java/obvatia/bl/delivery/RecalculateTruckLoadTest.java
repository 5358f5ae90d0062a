/*
 * Seeds a truck with a stockroom location, a route that uses it, a route control and one packing
 * note with two product lines. It then calls recalculateTruckLoad for that route control and reads
 * TRUCKRELOAD and ROUTECONTROL back. Product 6607 has stock and an existing reload row, which must
 * be updated. Product 6609 has neither, so a new row must be created from its standard truck load.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.Test;

/**
 * The truck of the route of a route control gets its reload baseline per product and size of
 * the route's packing notes; the route control is marked recalculated.
 */
class RecalculateTruckLoadTest {

  @Test
  void theTruckOfTheRouteGetsItsReloadPerProduct() throws Exception {
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID) values (6602, 6601)");
    ServerTestSupport.exec("insert into TRUCK (TRUCK_ID, CODE, STOCKROOMLOCATION_ID) values (6603, 'TR1', 6602)");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION, TRUCK_ID) values (6604, 1, 12, 'North', 6603)");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE) values (6606, 1, 6604, date '2026-03-02')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (6608, 'L')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, ROUTECONTROL_ID) values (6612, 66012, 6606)");
    int line = 6620;
    // Product 6607 gets standard load 30, with 10 to deliver and 8 delivered; 6609 gets 20, 5 and
    // 3. The line IDs run 6620 and 6621.
    for (int product : new int[] { 6607, 6609 }) {
      ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (?, ?)", product, "P" + product);
      ServerTestSupport.exec("insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID, STANDARDTRUCKLOAD) values (?, 6602, ?, ?)",
          product, product, product == 6607 ? "30" : "20");
      ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT)"
          + " values (?, 6612, ?, 6608, ?, ?)", line++, product, product == 6607 ? 10 : 5, product == 6607 ? 8 : 3);
    }
    // 6607: 25 in stock at the truck's location, and a baseline already there.
    ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (6615, 6601, 6607, 6608, 'N')");
    ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID) values (6616, 6615)");
    // 5 unique plus 20 non-unique pieces on the truck's location make up the stock of 25.
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYNONUNIQUE) values (6617, 6616, 6602, 5, 20)");
    // This existing baseline has standard 30; its virtual 20 and variation 0 are expected to be
    // overwritten.
    ServerTestSupport.exec("insert into TRUCKRELOAD (TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, BASELINETYPE, STANDARDQTYINTRUCK, VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK)"
        + " values (6618, 6603, 6607, 6608, 0, 30, 20, 0)");

    ServerTestSupport.remote(IDeliveryMgr.class).recalculateTruckLoad(new CallbackObject("DE9"), new ArrayList<>(List.of(6606L)));

    // Known stock: virtual = stock 25, variation = 30 + 8 - 10 - 25.
    assertEquals(25, ServerTestSupport.number("select VIRTUALQTYINTRUCK from TRUCKRELOAD where TRUCKRELOAD_ID = 6618"));
    assertEquals(3, ServerTestSupport.number("select VARIATIONQTYINTRUCK from TRUCKRELOAD where TRUCKRELOAD_ID = 6618"));
    // No stock definition, new baseline: virtual = 20 + 5 - 3, variation = 3 - 5.
    assertEquals(22, ServerTestSupport.number("select VIRTUALQTYINTRUCK from TRUCKRELOAD where TRUCK_ID = 6603 and PRODUCT_ID = 6609 and STANDARDQTYINTRUCK = 20"));
    assertEquals(-2, ServerTestSupport.number("select VARIATIONQTYINTRUCK from TRUCKRELOAD where TRUCK_ID = 6603 and PRODUCT_ID = 6609"));
    // Exactly one row, route control 6606, must carry the recalculated flag Y.
    assertEquals(1, ServerTestSupport.number("select count(*) from ROUTECONTROL where ROUTECONTROL_ID = 6606 and TRUCKRELOADCALCULATED = 'Y'"));
  }
}
