/*
 * Tests the web portal's getNonPoolGarmentForWebPortal through its remote manager against rows
 * each test inserts. The first test reaches the customer only through the garment's wearer
 * employment and wearer. The second sets the customer on the garment itself and checks which of
 * its flags come back as repair pointers.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.webportal.IWebPortalMgr;

import org.junit.jupiter.api.Test;

/**
 * The web portal shows a garment of a wearer of the customer: its product and the customer of its wearer; with the
 * product's image, the repairs pointed out on it (its flags that the repair scan uses) and their remark.
 */
class WebPortalGarmentTest {

  @Test
  void aGarmentOfTheCustomersWearerIsShown() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9471, 9471, 'Portal customer')");
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9471, 9471, 1, 'Wearer')");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (9471, 9471)");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9471, 'WP-JACKET')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9471, 'L')");
    // The garment row has no CUSTOMER_ID, so the customer asserted below can only come through
    // employment 9471, wearer 9471 and customer 9471.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID) values (9472, 'WP9472', 2, 9471, 9471, 9471)");

    // The first two arguments are the inserted customer and garment IDs.
    UniqueItemNonPool garment = ServerTestSupport.remote(IWebPortalMgr.class).getNonPoolGarmentForWebPortal(9471, 9472, 1, false);

    assertEquals("WP-JACKET", garment.getProduct().getCode());
    assertEquals(9471, garment.getCustomer().getID());
  }

  @Test
  void aGarmentWithAProductImageShowsItsRepairFlags() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9781, 9781, 'Repair customer')");
    ServerTestSupport.exec("insert into IMAGE (IMAGE_ID, CODE) values (9781, 'IMG9781')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, IMAGE_ID) values (9781, 'WP-TROUSERS', 9781)");
    // Unlike the first test, the customer is set on the garment row directly and there is no
    // wearer.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, CUSTOMER_ID) values (9782, 'WP9782', 2, 9781, 9781)");
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9783, 'KNEE', 'Knee torn', 1), (9784, 'NAME', 'Name tag', 1)");
    ServerTestSupport.exec("insert into DIALOGS (DIALOG_ID, CODE) values (9785, 'RepairScan')");
    // Only KNEE is shown for the RepairScan dialog; NAME is set to 'N', so of the two flags on the
    // garment just one is expected back.
    ServerTestSupport.exec("insert into FLAGOPTIONS (FLAG_ID, DIALOG_ID, SHOW) values (9783, 9785, 'Y'), (9784, 9785, 'N')");
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, FREETEXTITEM) values (9782, 9783, DATE '2026-03-01', 'left knee'),"
        + " (9782, 9784, DATE '2026-03-02', null)");

    UniqueItemNonPool garment = ServerTestSupport.remote(IWebPortalMgr.class).getNonPoolGarmentForWebPortal(9781, 9782, 1, false);

    assertEquals(1, garment.getAllRepairPointers().size());
    assertEquals("KNEE", garment.getAllRepairPointers().get(0).getUniqueItemFlag().getCode());
    // The remark is the free text of the KNEE flag, the only flag returned.
    assertEquals("left knee", garment.getRemarkForRepairPointer());
  }
}
