/*
 * Tests the query that lists unique items to move between stockroom locations. Each item comes
 * back with its move check code, read through the repairs total field. Three items sit at location
 * 9672 and are moved to 9673, a standard location of product MVA only, in a stockroom managed by
 * business unit 1. The results come back coded as the class comment lists.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.UniqueItem;

import org.junit.jupiter.api.Test;

/**
 * The unique items that the move of unique stock moves from a stockroom location, each with the check of its move:
 * 0 OK, 1 the target location is no standard location of its product, 2 its business unit does not manage the target stockroom.
 */
class PDUniqueItemProcessUniqueStockTest {

  @Test
  void theItemsOfTheLocationAreCheckedForTheirTarget() throws Exception {
    ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, MANAGEDBYBU_ID) values (9671, 1)");
    ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID) values (9672, 9671), (9673, 9671)");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9674, 'MVA'), (9675, 'MVB')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9676, 'M')");
    // Location 9673 is a standard location for product 9674 (MVA) but not for 9675 (MVB).
    ServerTestSupport.exec("insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID) values (9677, 9673, 9674)");
    // Every fixed-info row places its item at the source location 9672.
    String fixed = "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID) values (?, ?, 9672)";
    String item = "insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID, UNIQUEITEMFIXEDINFO_ID, CUSTOMEROWNED)"
        + " values (?, ?, ?, 9676, ?, ?, 'N')";
    ServerTestSupport.exec(fixed, 9681, 9681);
    ServerTestSupport.exec(item, 9681, "MV-1", 9674, 1, 9681);
    ServerTestSupport.exec(fixed, 9682, 9682);
    ServerTestSupport.exec(item, 9682, "MV-2", 9675, 1, 9682);
    ServerTestSupport.exec(fixed, 9683, 9683);
    // MV-3 has product MVA but business unit 9684, which does not manage stockroom 9671.
    ServerTestSupport.exec(item, 9683, "MV-3", 9674, 9684, 9683);

    // Stockroom 9671 is both source and target, and the items move from location 9672 to 9673. The
    // bounds MV and MVZ cover all three items' product codes and primary ids, and the remaining
    // filters are left empty, zero or false.
    ArrayList<?> items = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDUniqueItem.class)
        .getUniqueItemForProcessUniqueStock(9671, 9671, 9672, 9673, "MV", "MVZ", "", "", 0, false, false, 0, false, false, false, 0));

    assertEquals(3, items.size());
    // MV-1 has product MVA, whose standard location is 9673, and unit 1 manages the stockroom, so
    // its check code is 0.
    assertEquals("MV-1 MVA 0", describe(items.get(0)));
    // MV-3 comes before MV-2, which fits sorting by product code and then by primary id. Its
    // business unit gives it code 2.
    assertEquals("MV-3 MVA 2", describe(items.get(1)));
    // MV-2 has product MVB, which has no standard location at 9673, so its code is 1.
    assertEquals("MV-2 MVB 1", describe(items.get(2)));
  }

  /**
   * Formats an item as its primary id, product code and check code, so each result can be asserted
   * as one string.
   */
  private static String describe(Object o) {
    UniqueItem ui = (UniqueItem) o;
    return ui.getPrimaryID() + " " + ui.getProduct().getCode() + " " + ui.getRepairsTotal();
  }
}
