/*
 * Drives the web-service sync bean inside a plant session, then checks both its response code and
 * the rows it leaves behind. The first test seeds a customer, updates its web order settings by
 * customer number and finds the options row and a log row by message ID. The second test holds an
 * uncommitted row lock from a separate connection so the remove call fails on the database. It
 * expects ERROR, releases the lock, and only then checks the log and deletes its fixture row.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Timestamp;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** A web request switches a customer's web garment ordering on; the customer's internet options and a web-service log row are written. */
class InterfaceBOSWebSrvSyncTest {

  @Test
  void webOrderSettingsAreStoredAndLogged() throws Exception {
    // The call below names the customer by its number 45311, while the options row is checked by
    // the id 9531.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9531, 9531, 45311, 'Care home', 'Y')");

    String responseCode = ServerTestSupport.inPlantSession(() -> {
      InterfaceBOSWebSrvSync sync = ServerTestSupport.bean(InterfaceBOSWebSrvSync.class);
      // The two booleans show up as ORDERGARMENTS 'Y' and ORDERLINEN 'N' in the first count below,
      // and MSG-9531 is the key the log row is found by.
      sync.processUpdateCustomerWebOrderSettings(45311, true, false, "REF", "MSG-9531", "UpdateWebOrderSettings", "BOS", "45311", "web1");
      return sync.getABSServerResponse().getResponseCode();
    });

    assertEquals("OK", responseCode);
    assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = 9531 and ORDERGARMENTS = 'Y' and ORDERLINEN = 'N'"));
    assertEquals(1, ServerTestSupport.number("select count(*) from WEBSERVICELOG where MESSAGEID = 'MSG-9531' and RETURNCODE = 'OK'"));
  }

  /** A remove that fails on the database (a row locked by another session) answers ERROR, not OK. */
  @Test
  void aFailedRemoveAnswersError() throws Exception {
    ServerTestSupport.exec("insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, WEBSERVICETYPE, TRANSACTIONDATE) values (106001, 'New', timestamp '1990-01-01 00:00:00')");
    // A second connection with auto-commit off keeps its row lock until the rollback further down.
    try (Connection lock = ServerTestSupport.db()) {
      lock.setAutoCommit(false);
      // The update locks row 106001 without committing, so the remove run in the plant session
      // meets a locked row.
      lock.createStatement().executeUpdate("update WEBSERVICETRANSACTION set SCAN_ID = 1 where WEBSERVICETRANSACTION_ID = 106001");

      String responseCode = ServerTestSupport.inPlantSession(() -> {
        InterfaceBOSWebSrvSync sync = ServerTestSupport.bean(InterfaceBOSWebSrvSync.class);
        // The seeded transaction's date lies before the timestamp passed here.
        sync.processRemoveTransaction(true, Timestamp.valueOf("1995-01-01 00:00:00"), "REF", "MSG-106001", "RemoveTransaction", "BOS", "", "web1");
        return sync.getABSServerResponse().getResponseCode();
      });

      assertEquals("ERROR", responseCode);
      // Rolling back releases the lock before the log is counted and before the fixture delete,
      // which would otherwise wait on the same row.
      lock.rollback();
    }
    assertEquals(1, ServerTestSupport.number("select count(*) from WEBSERVICELOG where MESSAGEID = 'MSG-106001' and RETURNCODE = 'ERROR'"));
    ServerTestSupport.exec("delete from WEBSERVICETRANSACTION where WEBSERVICETRANSACTION_ID = 106001");
  }
}
