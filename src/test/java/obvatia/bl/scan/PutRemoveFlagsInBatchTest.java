/*
 * Runs four IScanMgr scenarios over the remote bridge. They take a flag off the pool items chosen
 * by a filter, create and remove buy-out rows for a wearer inventory's decrease, create pool items
 * for a packing note line, and temporarily assign a pool garment to a wearer. The second and
 * fourth tests change server-wide state, a module licence and a cached automatic flag. Each ends
 * with a finally block that runs even when the remote call fails.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;

import org.junit.jupiter.api.Test;

/**
 * The client takes a flag off a selection of unique items (pool items of a customer): only the items that
 * carry the flag are selected, and each loses it; it flags the decrease of a wearer inventory for buy-out; and it creates a
 * pool item with its delivery scan per unit of a packing note line (unique item service).
 */
class PutRemoveFlagsInBatchTest {

  @Test
  void aFlagIsTakenOffThePoolItemsOfCustomersThatCarryIt() throws Exception {
    ServerTestSupport.start();
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9430, 'F9430', 'Batch flag', 1)");
    // A second flag that the removal must leave alone.
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9439, 'F9439', 'Other flag', 1)");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9431, 'P9431')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9431, 'S9431')");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9431, 9431, 'Flag customer')");
    // Three pool items of customer 9431 with the same product and size: 9431 and 9432 carry flag
    // 9430, while 9433 carries only flag 9439.
    for (long id = 9431; id <= 9433; id++) {
      ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID) values (?, ?, 1, 9431, 9431, 9431)", id, "F" + id);
    }
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9431, 9430, DATE '2026-01-05')");
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9432, 9430, DATE '2026-01-05')");
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9433, 9439, DATE '2026-01-05')");

    Flag flag = new Flag(9430);
    flag.setCode("F9430");
    UniqueItemsSelectFilter filter = new UniqueItemsSelectFilter();
    filter.poolItemsType = 2;
    // With the second argument false, the assertions show the flag being taken off, not put on.
    ServerTestSupport.remote(IScanMgr.class).putUniqueItemsFlag(null, false, flag, null, null, filter);

    assertEquals(0, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where FLAG_ID = 9430"));
    // 9433 keeps its other flag.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9433 and FLAG_ID = 9439"));
  }

  /**
   * With merchandise buy-out licensed, the decrease of a wearer inventory whose product line is bought out (return to stock 4)
   * gives its oldest garments a buy-out line charged from today, as many as it still has to return; removing the selection
   * takes them away.
   */
  @Test
  void theDecreaseOfABoughtOutLineFlagsItsGarmentsForBuyOut() throws Exception {
    // Three garments of wearer inventory 36120; no WEARERINVENTORY row is inserted, and the call
    // gets the inventory only as the in-memory object below.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM, WEARERINVENTORY_ID) values (36121, 'B36121', 1, 2, 36120),"
        + " (36122, 'B36122', 1, 2, 36120), (36123, 'B36123', 1, 2, 36120)");
    WearerInventory wi = new WearerInventory(36120);
    // At most 2 to return, so only two of the three garments get a buy-out row.
    wi.setQtyToBeReturnedDecreaseMax(2);
    ProductListPerCustomer plpc = new ProductListPerCustomer();
    plpc.setAllowReturnToStock(4);
    // Granted only for this test; the finally block calls checkLicense even if an assertion fails.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("MERCHANDISEBUYOUTCHARGE", null));
    try {
      IScanMgr scanMgr = ServerTestSupport.remote(IScanMgr.class);
      // The first call, with the remove argument false, returns 0 and creates the rows.
      assertEquals(0, scanMgr.attachOrRemoveFlagUniqueItem(wi, false, false, null, plpc));
      // Items 36121 and 36122 get rows ending today with no invoice line. 36123 gets none, as the
      // total count of 2 shows.
      assertEquals(2, ServerTestSupport.number("select count(*) from UNIQUEITEMMBYO where WEARERINVENTORY_ID = 36120 and UNIQUEITEM_ID in (36121, 36122)"
          + " and ENDDATE = ? and INVOICELINE_ID is null", new java.sql.Date(System.currentTimeMillis())));
      assertEquals(2, ServerTestSupport.number("select count(*) from UNIQUEITEMMBYO where WEARERINVENTORY_ID = 36120"));

      // The same call with the first flag true removes the rows again.
      scanMgr.attachOrRemoveFlagUniqueItem(wi, true, false, null, plpc);
      assertEquals(0, ServerTestSupport.number("select count(*) from UNIQUEITEMMBYO where WEARERINVENTORY_ID = 36120"));
    } finally {
      ServerMgr.getInstance().checkLicense();
    }
  }

  @Test
  void theUniqueItemServiceMakesAnItemAndDeliveryScanPerUnit() throws Exception {
    ServerTestSupport.start();
    // The setting's value SBC names this reason code by its CODE.
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, ACTIVE) values (9441, 'SBC', 'Y')");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('REASONCODEFORCREATESBC', 1, 'SBC', 'S', 'Y')");
    Customer customer = new Customer(9441);
    customer.setCurrency(new Currency(1));
    PackingNote note = new PackingNote(9441);
    note.setCustomer(customer);
    note.setInvoiceBU(new BusinessUnit(1));
    note.setDistributionPoint(new DistributionPoint(9442));
    note.setDeliveryPoint(new DeliveryPoint(9443));
    PackingNoteLine line = new PackingNoteLine(9444);
    line.setProduct(new Product(9445));
    line.setSizeDefinition(new SizeDefinition(9446));
    // A variation amount of 2 yields two unique items and two delivery scans.
    line.setVariationAmount(2);

    ServerTestSupport.remote(IScanMgr.class).createUniqueItemsForUniqueItemService(note, line);

    assertEquals(2, ServerTestSupport.number("select count(*) from UNIQUEITEM where PRODUCT_ID = 9445 and POOLITEM = 1 and RELATEDCUSTOMER_ID = 9441 and STATUS_ID = 3022 and STAY_ID = 9"));
    // One delivery scan per created item, tied to note 9441 and product 9445.
    assertEquals(2, ServerTestSupport.number("select count(*) from DELIVERYSCAN where PACKINGNOTE_ID = 9441 and PRODUCTLINK_ID = 9445"));
  }

  /** Temporary assignment: a pool garment scanned for a wearer gets the plant's assignment flag and the assigned stay. */
  @Test
  void aTemporarilyAssignedPoolGarmentGetsTheAssignmentFlag() throws Exception {
    ServerTestSupport.start();
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9651, 'F9651', 'Temporarily assigned', 1)");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9651, 9651, 'Pool customer')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9651, 9651, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9651, 9651, 1)");
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9651, 9651, 1)");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9651, 9651, 1, 9651)");
    // Fixed info 9651 is linked from the item below through UNIQUEITEMFIXEDINFO_ID.
    ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (9651, 9651)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, SIZEDEFINITION_ID, UNIQUEITEMFIXEDINFO_ID, POOLITEM, STAY_ID)"
        + " values (9651, 'TA9651', 1, 9651, 9651, 9651, 1, 1)");
    UniqueItemScanInfo scanned = new UniqueItemScanInfo();
    scanned.setId(9651);
    scanned.setPoolItem(true);
    // the flag the plant has chosen for temporarily assigned pool items
    AutomaticFlag assigned = AppServer.getInstance().getAutomaticFlagFromCache(31, 1);
    Flag configured = assigned.getFlag();
    assigned.setFlag(new Flag(9651));
    try {
      assertEquals(1, ServerTestSupport.remote(IScanMgr.class).processTemporaryAssignPoolGarments(scanned, new WearerEmployment(9651), null));
    } finally {
      assigned.setFlag(configured);
    }

    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 9651 and FLAG_ID = 9651"));
    // The stay moves from 1 to 11.
    assertEquals(11, ServerTestSupport.number("select STAY_ID from UNIQUEITEM where UNIQUEITEM_ID = 9651"));
  }
}
