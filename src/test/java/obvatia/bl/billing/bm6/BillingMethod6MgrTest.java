/*
 * Exercises the BM6 manager remotely. Product-group and product settings are stored and read back,
 * and history rows are stored and retrieved per customer product line. Plant settings rows are
 * counted before and after a store, the BM6RECALCULATION plant process runs on a prepared
 * customer, and contract compliance is checked. Each test uses its own IDs, so no test reads
 * another's rows.
 */
package obvatia.bl.billing.bm6;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * The Billing Method 6 settings, as the client calls BillingMethod6Mgr: marking a product group as billed by Billing Method 6
 * stores its PRODUCTGROUPBM6 row, which the manager then reports (a group without the row is not
 * BM6); a product's BM6 settings are stored with their product group and loaded back; the BM6 history
 * rows stored for a customer product line are its history, the latest one its values; new plant settings of
 * a product group and of a product get their rows.
 */
class BillingMethod6MgrTest {

  @Test
  void storedProductGroupIsSetForBM6() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    // 9701 is checked before the store, so the true afterwards comes from the stored row; 9702 is
    // never stored and stays false.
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

    // A fresh object with only the ID, so the group 9706 can only come from the database.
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
    // The second entry is taken as the latest, so retrieval is expected to list a line's history
    // oldest first, and getLastHistory must match that entry.
    PLPCBM6History latest = mgr.retrieveBM6History(9710).get(1);
    assertEquals(latest.getID(), mgr.loadValuesFromDatabase(new ProductListPerCustomer(9710)).getLastHistory().getID());
  }

  @Test
  void newPlantSettingsAreStored() throws Exception {
    IBillingMethod6Mgr mgr = ServerTestSupport.remote(IBillingMethod6Mgr.class);
    // The counts are taken before and after, so rows already in the tables don't matter; each
    // store of a new settings object must add exactly one row.
    long groups = number("select count(*) from PLANTPGSETTINGSBM6");
    long products = number("select count(*) from PLANTPRODSETTINGSBM6");
    mgr.createOrStorePlantPGSettingsBM6(new PlantPGSettingsBM6());
    mgr.createOrStorePlantProductSettingsBM6(new PlantProdSettingsBM6());

    assertEquals(groups + 1, number("select count(*) from PLANTPGSETTINGSBM6"));
    assertEquals(products + 1, number("select count(*) from PLANTPRODSETTINGSBM6"));
  }

  @Test
  void scheduledRecalculationStoresChangedBM6Values() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (9720, 9720, 'BM6', 1, 'Y')");
    // Three lines: 9721 and 9723 are billed by method 6, and 9722 by method 1.
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, BILLINGMETHOD) values (9721, 9720, 6), (9722, 9720, 1), (9723, 9720, 6)");
    exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID) values (9721, 9721)");
    // Standard amounts of 3 and 4 on two days add up to 7, the amount expected in the new history
    // of 9721.
    exec("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, AMOUNT, DAY_ID) values (9721, 3, 1), (9721, 4, 2)");
    // Level A started yesterday and level B starts tomorrow, so A is the level in force today.
    exec("insert into CONTRACTPRODUCTBM6 (CONTRACTPRODUCTBM6_ID, PRODUCTLISTPERCUSTOMER_ID, LEVELBM6, STARTDATE) values"
        + " (9721, 9721, 'A', current_date - 1), (9722, 9721, 'B', current_date + 1)");
    // 9723 already has a history row, which the new-row count below leaves out.
    exec("insert into PLPCBM6HISTORY (PLPCBM6HISTORY_ID, PRODUCTLISTPERCUSTOMER_ID, AMOUNT) values (9723, 9723, 0)");

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9720, "BM6RECALCULATION"));

    // AMOUNT * 100 turns 7.00 into the whole number 700 for the comparison.
    assertEquals(700, number("select AMOUNT * 100 from PLPCBM6HISTORY where PRODUCTLISTPERCUSTOMER_ID = 9721 and LEVELBM6 = 'A'"));
    // Exactly one new history row over the three lines, the one of 9721.
    assertEquals(1, number("select count(*) from PLPCBM6HISTORY where PRODUCTLISTPERCUSTOMER_ID in (9721, 9722, 9723)"
        + " and PLPCBM6HISTORY_ID <> 9723"));
  }

  @Test
  void contractBM6LinesWithoutLevelAreNotCompliant() throws Exception {
    exec("insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID) values (9725, 9725)");
    // Contract product 9725 covers three lines: 9726 and 9727 by method 6, and 9728 by method 1.
    // Only 9726 gets a BM6 level.
    exec("insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (9725, 9726), (9725, 9727), (9725, 9728)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, BILLINGMETHOD) values (9726, 9725, 6), (9727, 9725, 6), (9728, 9725, 1)");
    exec("insert into CONTRACTPRODUCTBM6 (CONTRACTPRODUCTBM6_ID, PRODUCTLISTPERCUSTOMER_ID, LEVELBM6, STARTDATE) values (9726, 9726, 'A', current_date)");

    // One entry is returned, matching the single method-6 line without a level.
    assertEquals(1, ServerTestSupport.remote(IBillingMethod6Mgr.class).getCustomerContractProductBillingMethod6Compliancy(9725).size());
  }
}
