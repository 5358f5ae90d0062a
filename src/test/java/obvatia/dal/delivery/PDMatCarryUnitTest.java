/*
 * Checks that a pallet carry unit can be loaded, changed and stored again. The row is seeded with
 * plain SQL, then loaded, changed and stored by the data bean inside a transaction, and a separate
 * query reads the stored column afterwards.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.MatCarryUnit;

import org.junit.jupiter.api.Test;

/** Pallet management: a carry unit that is stored keeps its row, with the values stored. */
class PDMatCarryUnitTest {

  @Test
  void aStoredCarryUnitKeepsItsRow() throws Exception {
    IPDMatCarryUnit pd = ServerTestSupport.bean(IPDMatCarryUnit.class);
    // The row starts with LOADSTATUS 0, so a later reading of 1 can only come from the store call.
    ServerTestSupport.exec("insert into MATCARRYUNIT (CONTAINER_ID, USAGE, USEDBYAPP, LOADSTATUS) values (98010, 1, 0, 0)");
    ServerTestSupport.inTransaction(() -> {
      MatCarryUnit mcu = new MatCarryUnit(98010);
      pd.loadInfo(mcu);
      mcu.setLoadStatus(1);
      pd.store(mcu);
      return null;
    });
    // The value is read with a plain query outside the transaction rather than from the object.
    assertEquals(1, ServerTestSupport.number("select LOADSTATUS from MATCARRYUNIT where CONTAINER_ID = 98010"));
  }
}
