/*
 * Takes one mat through the contents of a carry unit within one transaction. The mat is put on
 * unit 9210, listed with its code and product, found by its unique item, moved to unit 9211 by a
 * merge, and then removed, with existence checks after each step. The unique item row is seeded
 * before the transaction.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dto.ra.MatCarryUnitContentDTO;

import org.junit.jupiter.api.Test;

/** Pallet management: mats put on a carry unit are listed with their data, merged onto another unit and removed. */
class PDMatCarryUnitContentsTest {

  @Test
  void matsAreListedMergedAndRemoved() throws Exception {
    IPDMatCarryUnitContents pd = ServerTestSupport.bean(IPDMatCarryUnitContents.class);
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID) values (9201, 'MAT9201', 77)");
    ServerTestSupport.inTransaction(() -> {
      MatCarryUnitContents mcuc = new MatCarryUnitContents();
      mcuc.setMatCarryUnit(new MatCarryUnit(9210));
      mcuc.setMatIdCode("MAT9201");
      mcuc.setUniqueItemLink(new UniqueItemLink(9201));
      pd.create(mcuc);

      List<MatCarryUnitContentDTO> contents = pd.getAllConentsForMatCarryUnitID(9210);
      assertEquals(1, contents.size());
      assertEquals("MAT9201", contents.get(0).getIdCode());
      // Product 77 comes from the seeded UNIQUEITEM row; the contents object itself sets no
      // product.
      assertEquals(77, contents.get(0).getMatIDDTO().getProductID());
      assertEquals(9210, pd.getMatCarryUnitForUniqueItemID(9201).getID());

      pd.mergeMatCarryUnitContents(9210, 9211);
      // After the merge, 9210 is empty, and 9299 never held a mat, so both count as empty.
      assertTrue(pd.areBothContainersEmpty(9210, 9299));
      assertTrue(pd.existsContentsForMatCarryUnit(9211));

      pd.removeAllMatsFromCarryUnit(9211);
      // Clearing 9211 removes the only mat, so unique item 9201 is no longer on any unit.
      assertFalse(pd.existsMatCarryUnitContentsForUniqueItemID(9201));
      return null;
    });
  }
}
