package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * A garment of the plant at another customer than its wearer's goes back to the wearer's customer (the other
 * becomes its last customer) and gets the plant's flag "Item back to original customer"; a garment at its wearer's
 * customer stays as it is.
 */
class PDUniqueItemNonPoolTest {

  @Test
  void garmentsAtAnotherCustomerGoBackToTheirWearersCustomer() throws Exception {
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9640, 9641, 1)");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (9640, 9640)");
    ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (9640, 9640)");
    // Garment 9642 is at customer 9643 while its wearer, through inventory and employment 9640,
    // belongs to 9641; garment 9644 is already at 9641.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, BUSINESSUNIT_ID, WEARERINVENTORY_ID, CUSTOMER_ID)"
        + " values (9642, 'M9642', 2, 1, 9640, 9643), (9644, 'M9644', 2, 1, 9640, 9641)");
    // the plant's automatic flag of the type (the server's cached row) names a flag for the run
    ServerTestSupport.start();
    // The cached object is shared by the whole server, so its flag is swapped for the run and put
    // back in the finally.
    AutomaticFlag backToOriginal = AppServer.getInstance().getAutomaticFlagFromCache(26, 1);
    Flag before = backToOriginal.getFlag();

    PlantProcess plantProcess = new PlantProcess(9640);
    plantProcess.setPlant(new Plant(1));
    try {
      // The move reads the flag from this cached object, so the UNIQUEITEMFLAG row of 9642 must
      // carry 9645.
      backToOriginal.setFlag(new Flag(9645));
      ServerTestSupport.inTransaction(() -> {
        ServerTestSupport.bean(IPDUniqueItemNonPool.class).moveGarmentToOriginalCustomer(plantProcess, null);
        return null;
      });
    } finally {
      backToOriginal.setFlag(before);
    }

    // 9642 now belongs to its wearer's customer, and the customer it was at is kept as its last
    // customer.
    assertEquals(9641, ServerTestSupport.number("select CUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 9642"));
    assertEquals(9643, ServerTestSupport.number("select LASTCUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 9642"));
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9642 and FLAG_ID = 9645"));
    // The garment already at its wearer's customer gets no flag row at all.
    assertEquals(0, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9644"));
  }
}
