package obvatia.bl.invgen.line;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.InventoryCategory;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Residential rent and label lines: the inventory category of a product and client category is the
 * client category's own one, else the general one, which capped client invoices never take.
 */
class InvoiceLineUtilityBeanTest {

  private static InventoryCategory category(long productID, long clientCategoryID) {
    InventoryCategory ic = new InventoryCategory();
    ic.setProductID(productID);
    ic.setClientCategoryID(clientCategoryID);
    return ic;
  }

  @Test
  void clientCategoryWinsOverTheGeneralCategory() {
    InvoiceLineUtilityBean bean = ServerTestSupport.bean(InvoiceLineUtilityBean.class);
    // A client category of -1 marks the general inventory category of product 7.
    InventoryCategory general = category(7, -1);
    InventoryCategory otherProduct = category(8, 3);
    InventoryCategory own = category(7, 3);
    List<InventoryCategory> all = Arrays.asList(general, otherProduct, own);

    assertSame(own, bean.getInventoryCategory(all, 7, 3, false, 1));
    // Client category 4 has no category of its own for product 7, so the general one is taken.
    assertSame(general, bean.getInventoryCategory(all, 7, 4, false, 1));
    // With the fourth argument true, the general category is never taken, so nothing is found.
    assertNull(bean.getInventoryCategory(all, 7, 4, true, 1));
    // labels (kind 2) take any product of the client category
    assertSame(otherProduct, bean.getInventoryCategory(all, -1, 3, false, 2));
    // Product 9 has no category at all, neither its own nor the general one.
    assertNull(bean.getInventoryCategory(all, 9, 4, false, 1));
  }
}
