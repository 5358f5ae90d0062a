package obvatia.bl.billing.bm6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * BI22, as the client calls BillingMethod6Mgr: marking a product group as billed by Billing Method 6
 * stores its PRODUCTGROUPBM6 row, which the manager then reports (a group without the row is not
 * BM6); a product's BM6 settings are stored with their product group and loaded back.
 */
class BillingMethod6MgrTest {

  @Test
  void storedProductGroupIsSetForBM6() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    assertFalse(mgr.isProductGroupSetForBM6(9701));
    mgr.createOrStoreProductGroupBM6(new ProductGroupBM6(9701), true);
    assertTrue(mgr.isProductGroupSetForBM6(9701));
    assertFalse(mgr.isProductGroupSetForBM6(9702));
  }

  @Test
  void storedProductBM6IsLoadedWithItsGroup() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    ProductBM6 product = new ProductBM6(9705);
    product.setProductGroupBM6(new ProductGroupBM6(9706));
    mgr.createOrStoreProductBM6(product, true);

    ProductBM6 loaded = mgr.loadProductBM6(new ProductBM6(9705));
    assertEquals(9706, loaded.getProductGroupBM6().getID());
  }
}
