package obvatia.bl.billing.bm6;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * BI22: marking a product group as billed by Billing Method 6 stores its PRODUCTGROUPBM6 row, which
 * the manager then reports; a group without the row is not BM6.
 */
class BillingMethod6MgrTest {

  @Test
  void storedProductGroupIsSetForBM6() throws Exception {
    ServerTestSupport.inPlantSession(() -> {
      IBillingMethod6Mgr mgr = ServerTestSupport.bean(IBillingMethod6Mgr.class);
      assertFalse(mgr.isProductGroupSetForBM6(9701));
      mgr.createOrStoreProductGroupBM6(new ProductGroupBM6(9701), true);
      assertTrue(mgr.isProductGroupSetForBM6(9701));
      assertFalse(mgr.isProductGroupSetForBM6(9702));
      return null;
    });
  }
}
