package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * BI10: closing a financial period writes an ARBALANCE row with the period's invoice and payment
 * totals and stamps the open AR transactions with it; reopening takes the stamp off and removes the
 * balance.
 */
class MaintainARBalanceTest {

  private static void exec(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        s.setObject(i + 1, params[i]);
      }
      s.executeUpdate();
    }
  }

  private static double number(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql); ResultSet rs = s.executeQuery()) {
      rs.next();
      return rs.getDouble(1);
    }
  }

  @Test
  void closeAndReopenFinancialPeriod() throws Exception {
    ServerTestSupport.start();
    exec("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER) values (9101, 'D', 1)");
    exec("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER) values (9102, 'C', 5)");
    // An invoice of 100 and a payment of 40 of business unit 0 (the session's), not yet in a balance.
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, BUSINESSUNIT_ID, AMOUNT) "
        + "values (9201, 9101, 'D', 0, 100)");
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, BUSINESSUNIT_ID, AMOUNT) "
        + "values (9202, 9102, 'C', 0, 40)");

    // The start leaves its server session bound to this thread, so the test nests its own.
    AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
    try {
      MaintainARBalance maintain = ServerTestSupport.bean(MaintainARBalance.class);
      maintain.initialize();
      ServerTestSupport.bean(BillingTestTransaction.class).inTransaction(() -> maintain.closeFinancialPeriod(new CallbackObject("close")));

      assertEquals(100.0, number("select INVOICEAMOUNT from ARBALANCE"), 0.001);
      assertEquals(40.0, number("select PAYMENTAMOUNT from ARBALANCE"), 0.001);
      assertEquals(60.0, number("select ENDBALANCE from ARBALANCE"), 0.001);
      assertEquals(2, number("select count(*) from ARTRANSACTION where ARBALANCE_ID is not null"), 0.001);

      long balanceID = (long) number("select ARBALANCE_ID from ARBALANCE");
      ServerTestSupport.bean(BillingTestTransaction.class).inTransaction(() -> maintain.reopenFinancialPeriod(new CallbackObject("reopen"), balanceID));

      assertEquals(0, number("select count(*) from ARBALANCE"), 0.001);
      assertEquals(0, number("select count(*) from ARTRANSACTION where ARBALANCE_ID is not null"), 0.001);
    } finally {
      AppServer.endNestedSession();
    }
  }
}
