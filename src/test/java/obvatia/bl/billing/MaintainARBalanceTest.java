package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;


import org.junit.jupiter.api.Test;

/**
 * The AR balance maintenance, as the client starts it through BillingMgr: closing a financial period writes an ARBALANCE row with the period's invoice and payment
 * totals and stamps the open AR transactions with it; reopening takes the stamp off and removes the
 * balance.
 */
class MaintainARBalanceTest {

  /** The open (no balance) AR amount of business unit 1 of the side and transaction type number, as the balance takes it. */
  private static long open(String debitCredit, int typeNumber) throws Exception {
    // Counts only rows not yet in a balance, and only rows without a parent or with themselves as
    // parent, which is how the balance takes them.
    return number("select nvl(sum(A.AMOUNT), 0) from ARTRANSACTION A, ARTRANSACTIONTYPE B where A.DEBITCREDIT = ? and nvl(A.ARBALANCE_ID, 0) = 0"
        + " and A.BUSINESSUNIT_ID = 1 and B.DEBITCREDIT = A.DEBITCREDIT and B.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and B.TYPENUMBER = ?"
        + " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 or A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)", debitCredit, typeNumber);
  }

  @Test
  void closeAndReopenFinancialPeriod() throws Exception {
    // Starts the server session before any remote call.
    ServerTestSupport.start();
    exec("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER) values (9101, 'D', 1)");
    exec("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER) values (9102, 'C', 5)");
    // An invoice of 100 and a payment of 40 of business unit 1 (the client's, of workstation WS1), not yet in a balance,
    // beside those that other tests left open.
    long invoices = open("D", 1) + 100;
    // The expected totals include rows that other tests left open, because the close takes those
    // into the same balance; they are read before the new rows go in.
    long payments = open("C", 5) + 40;
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, BUSINESSUNIT_ID, AMOUNT) "
        + "values (9201, 9101, 'D', 1, 100)");
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, BUSINESSUNIT_ID, AMOUNT) "
        + "values (9202, 9102, 'C', 1, 40)");

    ServerTestSupport.remote(IBillingMgr.class).closeFinancialPeriod(new CallbackObject("close"));

    // The balance id is read from the stamped invoice row; the payment row must carry the same id.
    long balanceID = number("select ARBALANCE_ID from ARTRANSACTION where ARTRANSACTION_ID = 9201");
    assertEquals(invoices, number("select INVOICEAMOUNT from ARBALANCE where ARBALANCE_ID = ?", balanceID));
    assertEquals(payments, number("select PAYMENTAMOUNT from ARBALANCE where ARBALANCE_ID = ?", balanceID));
    assertEquals(balanceID, number("select ARBALANCE_ID from ARTRANSACTION where ARTRANSACTION_ID = 9202"));

    ServerTestSupport.remote(IBillingMgr.class).reopenFinancialPeriod(new CallbackObject("reopen"), balanceID);

    // Reopening must remove the balance and also clear the stamp on every transaction that carried
    // it.
    assertEquals(0, number("select count(*) from ARBALANCE where ARBALANCE_ID = ?", balanceID));
    assertEquals(0, number("select count(*) from ARTRANSACTION where ARBALANCE_ID = ?", balanceID));
  }
}
