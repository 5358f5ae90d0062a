package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;


import org.junit.jupiter.api.Test;

/**
 * BI10: closing a financial period writes an ARBALANCE row with the period's invoice and payment
 * totals and stamps the open AR transactions with it; reopening takes the stamp off and removes the
 * balance.
 */
class MaintainARBalanceTest {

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

    ServerTestSupport.inTransaction(() -> {
      MaintainARBalance maintain = ServerTestSupport.bean(MaintainARBalance.class);
      maintain.initialize();
      maintain.closeFinancialPeriod(new CallbackObject("close"));
      return null;
    });

    assertEquals(100, number("select INVOICEAMOUNT from ARBALANCE"));
    assertEquals(40, number("select PAYMENTAMOUNT from ARBALANCE"));
    assertEquals(60, number("select ENDBALANCE from ARBALANCE"));
    assertEquals(2, number("select count(*) from ARTRANSACTION where ARBALANCE_ID is not null"));

    long balanceID = number("select ARBALANCE_ID from ARBALANCE");
    ServerTestSupport.inTransaction(() -> {
      MaintainARBalance maintain = ServerTestSupport.bean(MaintainARBalance.class);
      maintain.initialize();
      maintain.reopenFinancialPeriod(new CallbackObject("reopen"), balanceID);
      return null;
    });

    assertEquals(0, number("select count(*) from ARBALANCE"));
    assertEquals(0, number("select count(*) from ARTRANSACTION where ARBALANCE_ID is not null"));
  }
}
