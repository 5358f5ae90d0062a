/*
 * Tests the bundle sort box persistence bean. Scanning two items with the same product, size and
 * related customer must open just one box, keyed to the related customer. Removing one item from a
 * box that holds two must keep the box and the other item. Each test uses its own id range.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemPool;

import org.junit.jupiter.api.Test;

/** Bundle sort boxes: items scanned into the box of their product, size and related customer, and taken out again. */
class PDBundleSortBoxTest {

  @Test
  void itemsOfOneRelatedCustomerGoIntoOneBox() throws Exception {
    IPDBundleSortBox pd = ServerTestSupport.bean(IPDBundleSortBox.class);
    ServerTestSupport.inTransaction(() -> {
      // Items 102020 and 102021 share product, size, customer and related customer, so only the
      // item id differs between the two passes.
      for (long id = 102020; id <= 102021; id++) {
        UniqueItemPool ui = new UniqueItemPool(id);
        ui.setProduct(new Product(102020));
        ui.setSizeDefinition(new SizeDefinition(102020));
        ui.setCustomer(new Customer(102021));
        ui.setRelatedCustomer(new Customer(102022));
        // The second call must find the box created by the first call instead of opening another
        // one. The -1 is passed unchanged on both passes.
        pd.getBundleSortBoxForScan(ui, -1);
      }
      return null;
    });

    // The box is recorded under the related customer 102022, not under the item's own customer
    // 102021.
    assertEquals(1, ServerTestSupport.number("select count(*) from BUNDLESORTBOX where PRODUCT_ID = 102020 and CUSTOMER_ID = 102022"));
    // A total of 1 for the product rules out a second box under any other customer.
    assertEquals(1, ServerTestSupport.number("select count(*) from BUNDLESORTBOX where PRODUCT_ID = 102020"));
  }

  @Test
  void anItemTakenOutOfABoxWithOtherItemsLeavesIt() throws Exception {
    ServerTestSupport.exec("insert into BUNDLESORTBOX (BUNDLESORTBOX_ID, WORKSTATION_ID, BOXNUMBER, PRODUCT_ID, SIZEDEFINITION_ID) values (102010, 102010, 1, 102010, 102010)");
    // Two contents rows with sequence numbers 1 and 2 sit in one box, so removing one still leaves
    // the box non-empty.
    ServerTestSupport.exec("insert into BUNDLESORTBOXCONTENTS (BUNDLESORTBOX_ID, UNIQUEITEM_ID, SEQUENCENUMBER) values (102010, 102011, 1), (102010, 102012, 2)");
    IPDBundleSortBox pd = ServerTestSupport.bean(IPDBundleSortBox.class);
    ServerTestSupport.inTransaction(() -> {
      pd.deleteBundleSortBoxContentForRag(102011);
      return null;
    });

    assertEquals(0, ServerTestSupport.number("select count(*) from BUNDLESORTBOXCONTENTS where UNIQUEITEM_ID = 102011"));
    assertEquals(1, ServerTestSupport.number("select count(*) from BUNDLESORTBOXCONTENTS where UNIQUEITEM_ID = 102012"));
    // The box row stays because item 102012 is still in it.
    assertEquals(1, ServerTestSupport.number("select count(*) from BUNDLESORTBOX where BUNDLESORTBOX_ID = 102010"));
  }
}
