/*
 * Runs a garment flag through its whole lifecycle with the unique item flag persistence bean,
 * inside one transaction. The flag is created, read by item and flag, and read as repair free
 * text. It is then added again with a new remark, listed, and removed. Each step asserts on the
 * state left by the step before, so the order of the calls matters.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemFlag;

import org.junit.jupiter.api.Test;

/** Putting flags on a garment, reading them back with their free text, and taking them off. */
class PDUniqueItemFlagTest {

  @Test
  void aFlagIsPutReadUpdatedAndTakenOff() throws Exception {
    IPDUniqueItemFlag pd = ServerTestSupport.bean(IPDUniqueItemFlag.class);
    // Flag 9101 of type 1 with code REP, and garment 9102 to carry it.
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9101, 'REP', 'Repair', 1)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (9102, 'G9102')");
    ServerTestSupport.inTransaction(() -> {
      Flag flag = new Flag(9101);
      flag.setCode("REP");
      // The flag object carries only its id and code, and the free text is passed as the remark.
      pd.createUniqueItemFlag(9102, new UniqueItemFlag(flag, Date.valueOf("2026-01-05"), "torn sleeve"));
      UniqueItemFlag read = pd.getUniqueItemFlag(9102, 9101);
      assertEquals("REP", read.getCode());
      // The repair free text read back is the remark given at creation.
      assertEquals("torn sleeve", pd.getFreeTextRepairFlag(9102));
      assertTrue(pd.existsFlagForUniqueItem(9102, 9101));

      // Adding the same flag to the same garment again leaves one flag with the new remark, as the
      // next two checks show.
      pd.addUniqueItemFlagRA(9102, 9101, Date.valueOf("2026-02-01"), "mended");
      assertEquals(1, pd.loadAll(9102).size());
      assertEquals("mended", pd.getUniqueItemFlag(9102, 9101).getRemark());

      pd.removeUniqueItemFlag(9102, 9101);
      // After removal the lookup returns null rather than throwing.
      assertNull(pd.getUniqueItemFlag(9102, 9101));
      assertFalse(pd.existsFlagForUniqueItem(9102, 9101));
      return null;
    });
  }
}
