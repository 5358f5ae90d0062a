/*
 * Shares one customer, built once for the class, among three tests, and gives each test its own
 * delivery date so that their delivery variations never add up across tests. Linen Assistant
 * counts go through processCountTransactions, and the web portal's reallocation goes through
 * processReallocateWeb. The amount helper then sums the delivery variations per point and date,
 * and the tests check allocation transactions, allocation statuses and internet orders.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.webportal.IWebPortalMgr;
import obvatia.bl.webservices.la.ILinenAssistantMgr;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LACountTransactionDTO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Linen Assistant and the web portal: the Linen Assistant's reallocations, emergency deliveries and returns, and the web portal's
 * reallocations, become allocation transactions and delivery variations of the consumption points; a schedule's points
 * with all their products allocated get allocation status 2. A confirmed count becomes a delivery variation of what the
 * count lacks of the norm stock beyond the standard delivery, and the order is sent (status 3).
 */
class AllocationProcessorTest {

  /** Customer 8400: department 8402 with points A (8411, a product-list line 8421 of product 8431) and B (8412), both counted by schedule 8401. */
  @BeforeAll
  static void customerWithAScheduleOfTwoPoints() throws Exception {
    // The data is inserted once, with no cleanup, so every test reads the same customer, points
    // and schedule.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8400, 8400, 'LA 8400')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (8402, 8400, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (8411, 8402, 1), (8412, 8402, 2)");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (8431, 'TOWEL8431')");
    ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
        + " values (8421, 8411, 8431, 8441, 8451)");
    ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, ACTIVE) values (8401, 8400, 'S8401', 'Y')");
    ServerTestSupport.exec("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID) values (8403, 8401, 8411), (8404, 8401, 8412)");
  }

  /**
   * Type 2 is sent without a replenishment schedule (0); every other type is tied to schedule
   * 8401.
   */
  private static LACountTransactionDTO count(int type, long consumptionPoint, Date date, int entered, int scanned) {
    LACountTransactionDTO ct = new LACountTransactionDTO();
    ct.setTransactionType(type);
    ct.setCustomerID(8400);
    ct.setReplenishmentSchedule(type == 2 ? 0 : 8401);
    ct.setConsumptionPointID(consumptionPoint);
    ct.setProductListPerDistributionPointID(8421);
    // The requested delivery date and the transaction timestamp are both the midnight milliseconds
    // of the given date.
    ct.setRequestedDelDate(date.getTime());
    ct.setTransactionTimestamp(date.getTime());
    ct.setEnteredQuantity(entered);
    ct.setScannedQuantity(scanned);
    return ct;
  }

  private static DTOMobileDeviceInfo device() {
    DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
    device.setUuid("LA-8400");
    device.setAppCode("LA");
    device.setAppVersion("1.0");
    return device;
  }

  /**
   * coalesce turns "no variation rows" into 0 instead of null, so points that were never touched
   * compare equal to 0.
   */
  private static long amount(long point, Date date) throws Exception {
    return ServerTestSupport.number("select coalesce(sum(AMOUNT), 0) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = 8431 and DELIVERYDATE = ?",
        point, date);
  }

  @Test
  void reallocationEmergencyAndReturnFromTheLinenAssistant() throws Exception {
    // Each test uses its own date, so the sums and status rows of the shared points stay apart.
    Date date = Date.valueOf("2031-03-03");
    // A type-3 reallocation to B of 4 entered plus 1 scanned, a type-6 emergency delivery of 2 to
    // B, and a type-7 return of 1 at A.
    List<LACountTransactionDTO> counts = new ArrayList<>(List.of(count(3, 8412, date, 4, 1), count(6, 8412, date, 2, 0), count(7, 8411, date, 1, 0)));
    assertEquals("OK", ServerTestSupport.remote(ILinenAssistantMgr.class).processCountTransactions(device(), counts, 8461, false).getErrorCode());

    // B: 4 + 1 from the reallocation plus 2 from the emergency gives 7. A: −5 given away plus −1
    // returned gives −6.
    assertEquals(7, amount(8412, date));
    assertEquals(-6, amount(8411, date));
    // The reallocation is stored once, from A to B, with quantity 5 (entered plus scanned) and the
    // web user passed to the call.
    assertEquals(1, ServerTestSupport.number("select count(*) from ALLOCATIONTRANSACTION where ALLOCATIONDATE = ? and TYPE = 3 and FROMDISTRIBUTIONPOINT_ID = 8411"
        + " and TODISTRIBUTIONPOINT_ID = 8412 and QUANTITY = 5 and WEBUSER_ID = 8461", date));
    // Two rows, one for each point of schedule 8401, reach status 2 on that date.
    assertEquals(2, ServerTestSupport.number("select count(*) from ALLOCATIONSTATUS where DELIVERYDATE = ? and REPLENISHMENTSCHEDULE_ID = 8401 and STATUS = 2", date));
  }

  @Test
  void reallocationFromTheWebPortal() throws Exception {
    Date date = Date.valueOf("2031-03-10");
    AllocationTransaction qty = new AllocationTransaction();
    qty.setProductID(8431);
    qty.setSizeDefinitionID(8441);
    qty.setFinishingMethodID(8451);
    qty.setQuantity(3);
    IWebPortalMgr portal = ServerTestSupport.remote(IWebPortalMgr.class);
    // The assertions below show that 8412 receives the 3 and 8411 gives them up, for web user 8462
    // of customer 8400.
    portal.processReallocateWeb(new ArrayList<>(List.of(qty)), 8401, date.getTime(), 8412, 8411, 8462, 8400, null);

    // Reading by receiving point, product, size and finishing finds the single transaction and its
    // source point.
    ArrayList<AllocationTransaction> done = portal.getAllocationTransactionsForDateProductSizeFM(date.getTime(), 8412, 8431, 8441, 8451);
    assertEquals(1, done.size());
    assertEquals(8411, done.get(0).getFromDistributionPointID());
    assertEquals(3, amount(8412, date));
    assertEquals(-3, amount(8411, date));
    assertEquals(2, portal.getAllocationStatusForConsumptionPoint(date.getTime(), 8401, 8412).getStatus());
  }

  @Test
  void aConfirmedCountIsSentAsADeliveryVariation() throws Exception {
    Date date = Date.valueOf("2031-03-17");
    // The count at A totals 8 entered plus 2 scanned, which is 10.
    LACountTransactionDTO counted = count(2, 8411, date, 8, 2);
    counted.setOverruleStandardDelQty("-");
    counted.setNormStockQty(20);
    counted.setStandardDelQty(5);
    assertEquals("OK", ServerTestSupport.remote(ILinenAssistantMgr.class)
        .processCountTransactions(device(), new ArrayList<>(List.of(counted)), 8461, true).getErrorCode());

    // Norm 20 minus the count of 10 leaves 10 short; beyond the standard delivery of 5 that gives
    // a variation of 5.
    assertEquals(5, amount(8411, date));
    assertEquals(3, ServerTestSupport.number("select STATUS from INTERNETORDER where DISTRIBUTIONPOINT_ID = 8411 and ORDERDATE = ?", date));
    // The order line linked to a delivery variation carries 10, which equals the full shortfall of
    // 20 − 10.
    assertEquals(10, ServerTestSupport.number("select L.QUANTITY from INTERNETORDERLINE L join INTERNETORDER IO on IO.INTERNETORDER_ID = L.INTERNETORDER_ID"
        + " where IO.DISTRIBUTIONPOINT_ID = 8411 and IO.ORDERDATE = ? and L.DELIVERYVARIATIONS_ID is not null", date));
  }
}
