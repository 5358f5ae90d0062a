package obvatia.bl.billing.bm6;

import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;

import org.junit.jupiter.api.Test;

/**
 * BI22, as the client calls BillingMethod6Mgr: marking a product group as billed by Billing Method 6
 * stores its PRODUCTGROUPBM6 row, which the manager then reports (a group without the row is not
 * BM6); a product's BM6 settings are stored with their product group and loaded back; the BM6 history
 * rows stored for a customer product line are its history, the latest one its values; new plant settings of
 * a product group and of a product get their rows.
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

  @Test
  void historyOfProductLine() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    for (long plpcID : new long[] { 9710, 9710, 9711 }) {
      PLPCBM6History history = new PLPCBM6History();
      history.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
      mgr.createOrStorePLPCBM6History(history);
    }

    assertEquals(2, mgr.retrieveBM6History(9710).size());
    PLPCBM6History latest = mgr.retrieveBM6History(9710).get(1);
    assertEquals(latest.getID(), mgr.loadValuesFromDatabase(new ProductListPerCustomer(9710)).getLastHistory().getID());
  }

  @Test
  void newPlantSettingsAreStored() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    long groups = number("select count(*) from PLANTPGSETTINGSBM6");
    long products = number("select count(*) from PLANTPRODSETTINGSBM6");
    mgr.createOrStorePlantPGSettingsBM6(new PlantPGSettingsBM6());
    mgr.createOrStorePlantProductSettingsBM6(new PlantProdSettingsBM6());

    assertEquals(groups + 1, number("select count(*) from PLANTPGSETTINGSBM6"));
    assertEquals(products + 1, number("select count(*) from PLANTPRODSETTINGSBM6"));
  }
}
