package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.webportal.IWebPortalMgr;

import org.junit.jupiter.api.Test;

/** The web portal shows a garment of a wearer of the customer: its product and the customer of its wearer. */
class WebPortalGarmentTest {

  @Test
  void aGarmentOfTheCustomersWearerIsShown() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9471, 9471, 'Portal customer')");
    ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9471, 9471, 1, 'Wearer')");
    ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (9471, 9471)");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9471, 'WP-JACKET')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9471, 'L')");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID) values (9472, 'WP9472', 2, 9471, 9471, 9471)");

    UniqueItemNonPool garment = ServerTestSupport.remote(IWebPortalMgr.class).getNonPoolGarmentForWebPortal(9471, 9472, 1, false);

    assertEquals("WP-JACKET", garment.getProduct().getCode());
    assertEquals(9471, garment.getCustomer().getID());
  }
}
