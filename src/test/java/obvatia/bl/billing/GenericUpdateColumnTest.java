package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The six-argument PersistenceDelegate.updateColumn as its callers pass its arguments
 * (GenericManager.genericUpdateColumn: table, key column, key value, column, value): the column of
 * the keyed row is set, and no other row or column changes.
 */
class GenericUpdateColumnTest {

  @Test
  void setsTheColumnOfTheKeyedRowOnly() throws Exception {
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, DEBITCREDIT, AMOUNT, ISOPEN_YN) values (9891, 'D', 10, 'Y')");
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, DEBITCREDIT, AMOUNT, ISOPEN_YN) values (9892, 'D', 20, 'Y')");

    ServerTestSupport.inPlantSession(() -> {
      // Here the column ISOPEN_YN comes before the key column ARTRANSACTION_ID and the key 9891.
      ServerTestSupport.bean(BillingMgr.class).genericUpdateColumn(ARTransaction.class, "ARTRANSACTION", "ISOPEN_YN", "ARTRANSACTION_ID", 9891, "N");
      return null;
    });

    assertEquals(1, number("select count(*) from ARTRANSACTION where ARTRANSACTION_ID = 9891 and ISOPEN_YN = 'N'"));
    // Row 9892 keeps Y, which shows that the key limits the update to one row.
    assertEquals(1, number("select count(*) from ARTRANSACTION where ARTRANSACTION_ID = 9892 and ISOPEN_YN = 'Y'"));
  }
}
