/*
 * Reads and writes ARTRANSACTION rows as ARTransaction objects for the inherited persistence
 * delegate, which takes its insert, update, delete, load and lock statements from the constructor.
 * bindFields and readDataIntoObject follow COLUMNS order, and most queries pass a where clause to
 * transactions or fromDate, which prepend SELECT and map rows with readAR. The cash-application
 * hooks go through applyDelta to keep a row's applied total and open flag in step, treating a
 * remainder under 0.005 as settled. Balance queries sum open amounts with the OPEN expression, and
 * the export methods set EXPORTSTATUS per transaction.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.dal.PersistenceDelegate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * ARTRANSACTION rows: the accounts-receivable ledger. Debits ('D': invoices, finance charges) and
 * credits ('C': payments, credit notes) of a bill-to customer and business unit; cash applications
 * (CASHAPPLICATION) apply credits to debits, and TOTALAPPLIEDAMOUNT/ISOPEN_YN follow them. A closed
 * financial period stamps its transactions with ARBALANCE_ID (PDARBalance), which this delegate
 * leaves alone.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

  /**
   * Twenty-nine columns, id first. CREATE, STORE and COLUMN_COUNT are derived from this text, so
   * bindFields and readDataIntoObject must keep this order, and each separator must stay a comma
   * plus one space.
   */
  static final String COLUMNS = "ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, TAXAMOUNT, DISCOUNT, "
      + "TOTALAPPLIEDAMOUNT, ISOPEN_YN, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, CLIENT_LINK_ID, BUSINESSUNIT_ID, "
      + "PROCESSBUSINESSUNIT_ID, CURRENCY_ID, INVOICEHEADER_ID, INVOICENUMBER, PARENTARTRANSACTION_ID, ORIGINALTRANSACTION_ID, REMITBATCH_ID, "
      + "REMITIDENTIFICATION, PAYMENTREFERENCE, PAYMENTTYPE, ROUTE_ID, ORIGIN, EXPORTSTATUS, REMARK, SYSTEMUSER_ID, TIMESTAMP";
  /**
   * Splitting at commas gives 29, which sizes the placeholder list of CREATE.
   */
  private static final int COLUMN_COUNT = COLUMNS.split(",").length;
  private static final String SELECT = "select " + COLUMNS + " from ARTRANSACTION ";

  public PDARTransaction() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ARTRANSACTION";
    CREATE = "insert into ARTRANSACTION (" + COLUMNS + ") values (" + getParams(COLUMN_COUNT) + ")";
    // Drops the id and its comma and space (indexOf(',') + 2), turns each remaining comma into " =
    // ?," and closes with the id condition. Example: "A, B, C" becomes "B = ?, C = ? where
    // ARTRANSACTION_ID = ?", so 28 assignments come before the id.
    STORE = "update ARTRANSACTION set " + COLUMNS.substring(COLUMNS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where ARTRANSACTION_ID = ?";
    REMOVE = "delete from ARTRANSACTION where ARTRANSACTION_ID = ?";
    LOAD = SELECT + "where ARTRANSACTION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTION where ARTRANSACTION_ID = ? for update";
  }

  /**
   * Translates property names used in SelectionCriteria into columns or SQL expressions; unlisted
   * names fall through to the inherited mapping. billToCustomerLinK keeps the getter's spelling,
   * and customer maps to the same column. For open, DECODE gives NULL for a Y row and 'N' for any
   * other, so a criterion with value null keeps exactly the open rows.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "billToCustomerLinK": return "BILLTOCUSTOMER_LINK_ID";
      case "delToCustomerLink": return "DELTOCUSTOMER_LINK_ID";
      case "invoiceHeader": return "INVOICEHEADER_ID";
      case "businessUnit": return "BUSINESSUNIT_ID";
      case "debitCredit": return "DEBITCREDIT";
      case "remitBatch": return "REMITBATCH_ID";
      case "artransactionDate": return "ARTRANSACTIONDATE";
      // the agings' conditions (value "null"): open transactions, not consolidated under a parent,
      // not remitted, of the debtor (the bill-to customer)
      case "open": return "DECODE(ISOPEN_YN, 'Y', NULL, 'N')";
      case "not_child_consolid": return "PARENTARTRANSACTION_ID";
      case "remit_null": return "REMITBATCH_ID";
      case "customer": return "BILLTOCUSTOMER_LINK_ID";
      default: return super.getDBColumnByProperty(property);
    }
  }


  /**
   * Binds the 28 columns after ARTRANSACTION_ID from index i in COLUMNS order and returns the next
   * index; in STORE the id follows them. The timestamp is taken once, so the row and the object
   * carry the same value.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ARTransaction t, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, t.getARTransactionType());
    stmt.setDate(i++, t.getArtransactionDate());
    stmt.setString(i++, t.getDebitCredit());
    stmt.setDouble(i++, t.getAmount());
    stmt.setDouble(i++, t.getTaxAmount());
    stmt.setDouble(i++, t.getDiscount());
    stmt.setDouble(i++, t.getTotalAppliedAmount());
    // Written as Y or N only. readDataIntoObject reads anything but N as open.
    stmt.setString(i++, t.getIsOpen_YN() ? "Y" : "N");
    setRef(stmt, i++, t.getBillToCustomerLinK());
    setRef(stmt, i++, t.getDelToCustomerLink());
    setRef(stmt, i++, t.getClientLink());
    setRef(stmt, i++, t.getBusinessUnit());
    setRef(stmt, i++, t.getProcessBusinessUnit());
    setRef(stmt, i++, t.getCurrency());
    setRef(stmt, i++, t.getInvoiceHeader());
    stmt.setLong(i++, t.getInvoiceNumber());
    setRef(stmt, i++, t.getParentARTransaction());
    // An original id of 0 or less is written as SQL NULL. getLong reads NULL back as 0, so the two
    // round-trip to each other.
    bindValue(stmt, i++, t.getOriginalArtransaction() > 0 ? t.getOriginalArtransaction() : null);
    setRef(stmt, i++, t.getRemitBatch());
    stmt.setString(i++, t.getRemitIdentification());
    stmt.setString(i++, t.getPaymentReference());
    stmt.setInt(i++, t.getPaymenttype());
    setRef(stmt, i++, t.getRoute());
    stmt.setInt(i++, t.getOrigin());
    stmt.setInt(i++, t.getExportStatus());
    stmt.setString(i++, t.getRemark());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    t.setSystemUserID(sysUserID);
    t.setTimestamp(now);
    return i;
  }

  /**
   * Reads COLUMNS order from index i and returns the index after TIMESTAMP. getLong gives 0 for
   * SQL NULL, so each reference is created only for ids above 0 and a missing one stays null.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, ARTransaction t, int i) throws SQLException {
    t.setID(rs.getLong(i++));
    long v = rs.getLong(i++);
    t.setARTransactionType(v > 0 ? new ARTransactionType(v) : null);
    t.setArtransactionDate(rs.getDate(i++));
    t.setDebitCredit(rs.getString(i++));
    t.setAmount(rs.getDouble(i++));
    t.setTaxAmount(rs.getDouble(i++));
    t.setDiscount(rs.getDouble(i++));
    t.setTotalAppliedAmount(rs.getDouble(i++));
    // A NULL flag reads as open, the same as Y.
    t.setIsOpen_YN(!"N".equals(rs.getString(i++)));
    v = rs.getLong(i++);
    t.setBillToCustomerLinK(v > 0 ? new CustomerLink(v) : null);
    v = rs.getLong(i++);
    t.setDelToCustomerLink(v > 0 ? new CustomerLink(v) : null);
    v = rs.getLong(i++);
    t.setClientLink(v > 0 ? new Client(v) : null);
    v = rs.getLong(i++);
    t.setBusinessUnit(v > 0 ? new BusinessUnit(v) : null);
    v = rs.getLong(i++);
    t.setProcessBusinessUnit(v > 0 ? new BusinessUnit(v) : null);
    v = rs.getLong(i++);
    t.setCurrency(v > 0 ? new Currency(v) : null);
    v = rs.getLong(i++);
    t.setInvoiceHeader(v > 0 ? new InvoiceHeader(v) : null);
    t.setInvoiceNumber(rs.getLong(i++));
    v = rs.getLong(i++);
    t.setParentARTransaction(v > 0 ? new ARTransaction(v) : null);
    t.setOriginalArtransaction(rs.getLong(i++));
    v = rs.getLong(i++);
    t.setRemitBatch(v > 0 ? new RemitBatch(v) : null);
    t.setRemitIdentification(rs.getString(i++));
    t.setPaymentReference(rs.getString(i++));
    t.setPaymenttype(rs.getInt(i++));
    v = rs.getLong(i++);
    t.setRoute(v > 0 ? new Route(v) : null);
    t.setOrigin(rs.getInt(i++));
    t.setExportStatus(rs.getInt(i++));
    t.setRemark(rs.getString(i++));
    t.setSystemUserID(rs.getLong(i++));
    t.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** The row, with the number and name of its bill-to and delivered-to customers (the bookkeeping exports print them). */
  @Override
  public void loadInfo(PreparedStatement stmt, ARTransaction t) throws Exception {
    // Either link may be null and is then skipped. The customer delegate is fetched as a bean for
    // each link it loads.
    super.loadInfo(stmt, t);
    for (CustomerLink link : new CustomerLink[] { t.getBillToCustomerLinK(), t.getDelToCustomerLink() }) {
      if (link != null) {
        obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomer.class).loadInfoLink(link);
      }
    }
  }

  /**
   * Row mapper for queries built on SELECT, whose id is column 1.
   */
  private ARTransaction readAR(ResultSet rs) throws SQLException {
    ARTransaction t = new ARTransaction();
    readDataIntoObject(rs, t, 1);
    return t;
  }

  /**
   * where is appended right after the table name, so it must begin with where; params bind to its
   * placeholders left to right.
   */
  private ArrayList<ARTransaction> transactions(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readAR, params);
  }

  /**
   * A null where returns all rows, oldest first. A method reference cannot pass as Object, so this
   * resolves to the inherited rows that takes the criteria.
   */
  @Override
  public ArrayList<ARTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where)
        + " order by ARTRANSACTIONDATE, ARTRANSACTION_ID", sc, this::readAR);
  }

  /** The transaction is a finance charge (its type has type number 3). */
  private static final String FINANCE_CHARGE = "ARTRANSACTIONTYPE_ID in (select ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE where TYPENUMBER = 3)";

  /** Open amount of the transaction: amount minus what is applied to it. */
  private static final String OPEN = "(AMOUNT - nvl(TOTALAPPLIEDAMOUNT, 0))";

  /**
   * The customer's debits or credits (side), from the date (null: any), open and/or closed,
   * voided ones (origin 9) only with includeVoided; the preferential transaction first.
   */
  private ArrayList<ARTransaction> fromDate(String side, long customerID, Date fromDate, long preferential, boolean includeOpen,
      boolean includeClosed, boolean includeVoided) throws ServerArchipelException {
    // Both flags add no filter, only includeOpen keeps Y, and only includeClosed keeps N. Neither
    // adds 1 = 0, which yields an empty list.
    String open = includeOpen && includeClosed ? "" : includeOpen ? " and ISOPEN_YN = 'Y'" : includeClosed ? " and ISOPEN_YN = 'N'" : " and 1 = 0";
    // Placeholders in order are customer, side, the date when given, then the preferred id in the
    // order by. nvl keeps rows with NULL origin when voided ones are excluded. Callers pass -1
    // when no row is to come first.
    String sql = "where BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = ?" + (fromDate == null ? "" : " and ARTRANSACTIONDATE >= ?") + open
        + (includeVoided ? "" : " and nvl(ORIGIN, 0) <> 9") + " order by case when ARTRANSACTION_ID = ? then 0 else 1 end, ARTRANSACTIONDATE, "
        + "ARTRANSACTION_ID";
    // The date placeholder exists only with a date, hence two argument lists.
    return fromDate == null ? transactions(sql, customerID, side, preferential) : transactions(sql, customerID, side, fromDate, preferential);
  }

  /** Adds delta to the applied amount of the transaction and opens or closes it by what remains. */
  private void applyDelta(ARTransaction t, double delta) throws ServerArchipelException {
    // A null transaction, or one not yet stored (id 0 or less), leaves the database untouched.
    if (t == null || t.getID() <= 0) {
      return;
    }
    // Adds on the database side, counting a NULL total as 0, rather than writing the object's
    // total.
    execute("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = nvl(TOTALAPPLIEDAMOUNT, 0) + ? where ARTRANSACTION_ID = ?", delta, t.getID());
    // Must run after the addition to see the new total; a remainder under 0.005 closes the row.
    // Example: amount 100, applied 60 and delta 40 leave 0 open, giving N. A delta of -30 on a
    // fully applied 100 leaves 30 open, giving Y.
    execute("update ARTRANSACTION set ISOPEN_YN = case when abs(" + OPEN + ") < 0.005 then 'N' else 'Y' end where ARTRANSACTION_ID = ?",
        t.getID());
    // Mirrors both updates on the object with the same 0.005 limit, so the caller sees the stored
    // state without reloading.
    t.setTotalAppliedAmount(t.getTotalAppliedAmount() + delta);
    t.setIsOpen_YN(Math.abs(t.getAmount() - t.getTotalAppliedAmount()) >= 0.005);
  }

  /**
   * Debits from the date, open and/or closed by the flags, with no preferred row and voided ones
   * excluded.
   */
  @Override
  public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException {
    return fromDate("D", customerID, fromDate, -1, includeOpen, includeClosed, false);
  }

  /**
   * Only open debits from the date, with the preferred one first.
   */
  @Override
  public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction) throws ServerArchipelException {
    return fromDate("D", customerID, fromDate, preferentialTransaction, true, false, false);
  }

  @Override
  public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen, boolean includeClosed) throws ServerArchipelException {
    return fromDate("D", customerID, fromDate, preferentialTransaction, includeOpen, includeClosed, false);
  }

  @Override
  public ArrayList getFromDateDebitARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen, boolean includeClosed, boolean includeVoided) throws ServerArchipelException {
    // the customer's debits from the date; the preferential transaction first; voided ones (origin 9) only with includeVoided
    return fromDate("D", customerID, fromDate, preferentialTransaction, includeOpen, includeClosed, includeVoided);
  }

  /**
   * Credits from the date, open and/or closed as the flags say, with voided ones excluded.
   */
  @Override
  public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException {
    return fromDate("C", customerID, fromDate, -1, includeOpen, includeClosed, false);
  }

  /**
   * Only open credits from the date, with the preferred one first.
   */
  @Override
  public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, long preferentialTransaction) throws ServerArchipelException {
    return fromDate("C", customerID, fromDate, preferentialTransaction, true, false, false);
  }

  /**
   * includeOpen chooses one side only: true gives the open credits and false the closed ones,
   * never both.
   */
  @Override
  public ArrayList getFromDateCreditARTransactions (long customerID, Date fromDate, long preferentialTransaction, boolean includeOpen) throws ServerArchipelException {
    return fromDate("C", customerID, fromDate, preferentialTransaction, includeOpen, !includeOpen, false);
  }

  /**
   * The customer's open debits with no date limit, voided ones excluded, oldest first.
   */
  @Override
  public ArrayList getOpenDebitARTransactions (long customerID, boolean includePlantOther, boolean includeOthersOwnLine) throws ServerArchipelException {
    return fromDate("D", customerID, null, -1, true, false, false);
  }

  @Override
  public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction) throws ServerArchipelException {
    return fromDate("D", customerID, null, preferentialTransaction, true, false, false);
  }

  /**
   * Closed debits are never included, so includeOpen false returns an empty list.
   */
  @Override
  public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen) throws ServerArchipelException {
    return fromDate("D", customerID, null, preferentialTransaction, includeOpen, false, false);
  }

  @Override
  public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen, boolean includeClosed) throws ServerArchipelException {
    return fromDate("D", customerID, null, preferentialTransaction, includeOpen, includeClosed, false);
  }

  /**
   * Voided debits (origin 9) are kept only with includeVoided.
   */
  @Override
  public ArrayList getOpenDebitARTransactions (long customerID, long preferentialTransaction, boolean includeOpen, boolean includeClosed, boolean includeVoided) throws ServerArchipelException {
    return fromDate("D", customerID, null, preferentialTransaction, includeOpen, includeClosed, includeVoided);
  }

  /**
   * Open credits with no date limit, oldest first; includeVoids decides whether origin 9 rows
   * stay.
   */
  @Override
  public ArrayList getOpenCreditARTransactions (long customerID, boolean includePlantCash, boolean includeVoids) throws ServerArchipelException {
    return fromDate("C", customerID, null, -1, true, false, includeVoids);
  }

  @Override
  public ArrayList getDebitsForCredit (long creditID, long toBeUnappliedInvoiceHeaderID, String creditReference, Date creditDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getDebitsForCredit is not written yet");
  }

  @Override
  public ArrayList getDebitsForCredit (long creditID, long toBeUnappliedInvoiceHeaderID, String creditReference, Date creditDate, long preferentialTransaction) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getDebitsForCredit is not written yet");
  }

  /**
   * Passes 0 as the excluded invoice header; a credit without a header is kept anyway.
   */
  @Override
  public ArrayList getCreditsForDebit (long debitID) throws ServerArchipelException {
    return getCreditsForDebit(debitID, 0);
  }

  /**
   * Cash applications with UNAPPLIED_YN NULL or N count as active. A credit without an invoice
   * header is always kept, and one whose header equals toBeUnappliedInvoiceHeaderID is left out.
   */
  @Override
  public ArrayList getCreditsForDebit (long debitID, long toBeUnappliedInvoiceHeaderID) throws ServerArchipelException {
    // the credits applied to the debit (active cash applications)
    return transactions("where ARTRANSACTION_ID in (select CREDITARTRANSACTION_ID from CASHAPPLICATION where DEBITARTRANSACTION_ID = ? "
        + "and nvl(UNAPPLIED_YN, 'N') = 'N') and (INVOICEHEADER_ID is null or INVOICEHEADER_ID <> ?) order by ARTRANSACTIONDATE", debitID, toBeUnappliedInvoiceHeaderID);
  }

  /**
   * The debits the credit is applied to through active cash applications. A debit without an
   * invoice header counts as header 0 here, so passing 0 leaves such debits out.
   */
  @Override
  public ArrayList getAppliedDebits (long creditID, long toBeUnappliedInvoiceHeaderID) throws ServerArchipelException {
    return transactions("where ARTRANSACTION_ID in (select DEBITARTRANSACTION_ID from CASHAPPLICATION where CREDITARTRANSACTION_ID = ? "
        + "and nvl(UNAPPLIED_YN, 'N') = 'N') and nvl(INVOICEHEADER_ID, 0) <> ? order by ARTRANSACTIONDATE", creditID, toBeUnappliedInvoiceHeaderID);
  }

  /**
   * Open transactions of the bill-to customer up to creditDate, via the five-argument version with
   * both flags false.
   */
  @Override
  public ArrayList getAllOpenTransactions (long customerLocationID, long preferentialTransaction, Date creditDate, boolean includePlantOther) throws ServerArchipelException {
    return getAllOpenTransactions(customerLocationID, preferentialTransaction, creditDate, false, false);
  }

  /**
   * Same as above with no preferred transaction (-1).
   */
  @Override
  public ArrayList getAllOpenTransactions (long customerLocationID, Date creditDate, boolean includePlantOther) throws ServerArchipelException {
    return getAllOpenTransactions(customerLocationID, -1, creditDate, includePlantOther);
  }

  @Override
  public ArrayList getAllOpenTransactions (long customerLocationID, Date creditDate) throws ServerArchipelException {
    return getAllOpenTransactions(customerLocationID, -1, creditDate, false);
  }

  @Override
  public ArrayList getAllOpenTransactions (long customerLocationID, long preferentialTransaction, Date creditDate, boolean includeOpen, boolean includeClosed) throws ServerArchipelException {
    // the bill-to customer's open transactions up to the date (all with a null date), or with
    // includeOpen those of the customer it was delivered to (as the statement run passes it for a
    // statement per customer); with includeClosed also the closed ones of that period. The
    // preferential transaction comes first.
    String sql = "where " + (includeOpen ? "DELTOCUSTOMER_LINK_ID" : "BILLTOCUSTOMER_LINK_ID") + " = ?"
        + (creditDate == null ? "" : " and ARTRANSACTIONDATE <= ?") + (includeClosed ? "" : " and ISOPEN_YN = 'Y'")
        + " order by case when ARTRANSACTION_ID = ? then 0 else 1 end, ARTRANSACTIONDATE, ARTRANSACTION_ID";
    // Placeholders are the customer, then the date if given, then the preferred id.
    return creditDate == null ? transactions(sql, customerLocationID, preferentialTransaction)
        : transactions(sql, customerLocationID, creditDate, preferentialTransaction);
  }

  @Override
  public ArrayList getOutstandCashDelayTransactions (long customerLocationID, long paymentID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getOutstandCashDelayTransactions is not written yet");
  }

  @Override
  public void closeTransactions (ArrayList al, InvoiceHeader vh) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.closeTransactions is not written yet");
  }

  @Override
  public void unapplyPayment (long payID, HashMap appliedInfo) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.unapplyPayment is not written yet");
  }

  @Override
  public void reversePayment (long payID, long paymentLocationID, boolean impactCreditCardTransactionReference, String creditCartTransactionId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.reversePayment is not written yet");
  }

  @Override
  public void reversePayment (long payID, ARTransaction reversalACH, Date currentDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.reversePayment is not written yet");
  }

  @Override
  public void reversePayment (ARTransaction payment, ARTransaction reversalTransaction, Date newDate, boolean impactCreditCardTransactionReference, String cctID, boolean newStatement) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.reversePayment is not written yet");
  }

  /**
   * A payment counts as reversed once any row names it in ORIGINALTRANSACTION_ID; firstRow gives
   * null when nothing matches.
   */
  @Override
  public boolean isPaymentReversed (long payID) throws ServerArchipelException {
    return firstRow("select 1 from ARTRANSACTION where ORIGINALTRANSACTION_ID = ?", rs -> Boolean.TRUE, payID) != null;
  }

  /**
   * Returns the same rows as getCollection(sc).
   */
  @Override
  public ArrayList getSimpleCollection (SelectionCriteria sc, long accountID) throws ServerArchipelException {
    return getCollection(sc);
  }

  @Override
  public double getTaxAmount (ARTransaction transaction) throws ServerArchipelException {
    // tax of an invoice transaction: its invoice's tax lines; otherwise what the transaction carries
    if (transaction.getInvoiceHeader() == null) {
      return transaction.getTaxAmount();
    }
    // TAXLINE = 1 selects the tax lines; nvl turns a sum over no lines into 0.
    return firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and TAXLINE = 1", rs -> rs.getDouble(1),
        transaction.getInvoiceHeader().getID());
  }

  @Override
  public double processTransaction (ARTransaction transaction) throws ServerArchipelException {
    // marks the transaction exported and returns its amount signed by side (credits negative)
    execute("update ARTRANSACTION set EXPORTSTATUS = 1 where ARTRANSACTION_ID = ?", transaction.getID());
    transaction.setExportStatus(1);
    // Example: a credit of 50 returns -50, and a debit of 50 returns 50.
    return "C".equals(transaction.getDebitCredit()) ? -transaction.getAmount() : transaction.getAmount();
  }

  /**
   * Each element is an ARTransaction or a Number holding an id; anything else throws
   * ClassCastException. One update per element sets EXPORTSTATUS to 0.
   */
  @Override
  public void resetProcessedFlag (ArrayList ALTrans) throws ServerArchipelException {
    for (Object o : ALTrans) {
      long tid = o instanceof ARTransaction ? ((ARTransaction) o).getID() : ((Number) o).longValue();
      execute("update ARTRANSACTION set EXPORTSTATUS = 0 where ARTRANSACTION_ID = ?", tid);
    }
  }

  /**
   * Sets EXPORTSTATUS to target on each listed transaction or id.
   */
  @Override
  public void resetExportedFlagOther (ArrayList ALTrans, int target) throws ServerArchipelException {
    resetExportedFlagOther(ALTrans, target, false);
  }

  @Override
  public void resetExportedFlagOther(ArrayList ALTrans, int target, boolean reverse) throws ServerArchipelException {
    // export status 'target' (other exports than the bookkeeping one) set, or reset to 0 with reverse
    for (Object o : ALTrans) {
      long tid = o instanceof ARTransaction ? ((ARTransaction) o).getID() : ((Number) o).longValue();
      execute("update ARTRANSACTION set EXPORTSTATUS = ? where ARTRANSACTION_ID = ?", reverse ? 0 : target, tid);
    }
  }

  /**
   * Opposite sense to resetExportedFlagOther: reverse true writes 1, the value processTransaction
   * sets, and false writes 0. Elements are transactions or numeric ids.
   */
  @Override
  public void resetExportedFlag(ArrayList ALTrans, boolean reverse) throws ServerArchipelException {
    for (Object o : ALTrans) {
      long tid = o instanceof ARTransaction ? ((ARTransaction) o).getID() : ((Number) o).longValue();
      execute("update ARTRANSACTION set EXPORTSTATUS = ? where ARTRANSACTION_ID = ?", reverse ? 1 : 0, tid);
    }
  }

  @Override
  public double getSumOfCashDelays (long customerID, long transactionID, long newTransactionID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getSumOfCashDelays is not written yet");
  }

  @Override
  public boolean canCloseCashDelaysTransactions (long customerID, long invoiceHeaderID, double returningAmount, long preferentialTransaction, ArrayList ALOpenCashdelays) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.canCloseCashDelaysTransactions is not written yet");
  }

  @Override
  public boolean isVATLineFIBU(long book) throws ServerArchipelException {
    // a ledger account is a VAT line when it books a tax group
    return firstRow("select 1 from LEDGERACCOUNTS where LEDGERACCOUNTS_ID = ? and TAXGROUP_ID is not null", rs -> Boolean.TRUE, book) != null;
  }

  @Override
  public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts tal) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getTaxInfoViaTurnoverGroup is not written yet");
  }

  @Override
  public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts tal) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getTaxInfoLedgerAccount is not written yet");
  }

  /**
   * Signed sum of the customer's rows not yet stamped with ARBALANCE_ID: debits add and credits
   * subtract, using full amounts rather than open amounts. Example: an unstamped debit of 100 and
   * credit of 30 give 70.
   */
  @Override
  public double getNotInBalanceAmount(long customerID) throws ServerArchipelException {
    return firstRow("select nvl(sum(case when DEBITCREDIT = 'D' then AMOUNT else -AMOUNT end), 0) from ARTRANSACTION "
        + "where BILLTOCUSTOMER_LINK_ID = ? and ARBALANCE_ID is null", rs -> rs.getDouble(1), customerID);
  }

  /**
   * Transactions of the invoices whose parent header is invoiceHeaderID, in id order.
   */
  @Override
  public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long invoiceHeaderID) throws ServerArchipelException {
    return transactions("where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where PARENTINVOICEHEADER_ID = ?) "
        + "order by ARTRANSACTION_ID", invoiceHeaderID);
  }

  /**
   * Returns the transaction that a credit card transaction row points to, plus any transaction
   * with the given payment reference. A null reference matches nothing in SQL.
   */
  @Override
  public ArrayList getAllForCreditCardTransaction(long creditCardTransactionID, String reference) throws ServerArchipelException {
    return transactions("where ARTRANSACTION_ID in (select ARTRANSACTION_ID from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ?) "
        + "or PAYMENTREFERENCE = ? order by ARTRANSACTION_ID", creditCardTransactionID, reference);
  }

  /**
   * The customer's open transactions carrying the given payment reference, oldest first.
   */
  @Override
  public ArrayList getAllOpenForInvoiceHeader(long customerID, String reference) throws ServerArchipelException {
    return transactions("where BILLTOCUSTOMER_LINK_ID = ? and ISOPEN_YN = 'Y' and PAYMENTREFERENCE = ? order by ARTRANSACTIONDATE", customerID,
        reference);
  }

  /**
   * True when the customer has an open transaction outside the given invoice; one without an
   * invoice header counts as header 0.
   */
  @Override
  public boolean existsOpenCreditsDebits(long customerID, long invoiceHeaderID) throws ServerArchipelException {
    return firstRow("select 1 from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? and ISOPEN_YN = 'Y' and "
        + "nvl(INVOICEHEADER_ID, 0) <> ?", rs -> Boolean.TRUE, customerID, invoiceHeaderID) != null;
  }

  /**
   * The customer's open debits, the same list as getOpenDebitARTransactions gives.
   */
  @Override
  public ArrayList getOpenDebitARTransactionsForASCIIReport(long customerID) throws ServerArchipelException {
    return fromDate("D", customerID, null, -1, true, false, false);
  }

  /**
   * Voided credits and reversals are left out.
   */
  @Override
  public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException {
    return getLastCollectedARTransaction(customerID, false);
  }

  /**
   * Sorts credits newest first by date and then id, and returns the first, or null when there is
   * none. Without includeVoidedAndReversed, origin 9 rows and rows pointing to an original
   * transaction are excluded. All matching credits are read to pick one.
   */
  @Override
  public ARTransaction getLastCollectedARTransaction(long customerID, boolean includeVoidedAndReversed) throws ServerArchipelException {
    ArrayList<ARTransaction> l = transactions("where BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = 'C'" + (includeVoidedAndReversed ? ""
        : " and nvl(ORIGIN, 0) <> 9 and ORIGINALTRANSACTION_ID is null") + " order by ARTRANSACTIONDATE desc, ARTRANSACTION_ID desc", customerID);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void exportInvoicesToAxapta(PlantProcess process) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.exportInvoicesToAxapta is not written yet");
  }

  /**
   * The id is matched against PARENTARTRANSACTION_ID. Any recurrence other than 0 returns every
   * child.
   */
  @Override
  public ArrayList getAllChildTransactions(long invoiceHeaderID, int recurrence) throws ServerArchipelException {
    // recurrence -1: all children, 0: the children not yet exported (processed)
    return transactions("where PARENTARTRANSACTION_ID = ?" + (recurrence == 0 ? " and nvl(EXPORTSTATUS, 0) = 0" : "")
        + " order by ARTRANSACTION_ID", invoiceHeaderID);
  }

  @Override
  public ArrayList getCreditTransactionsForPosImport(Date date, long customerLocID, String ref, long storeID, long invoiceHeaderID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getCreditTransactionsForPosImport is not written yet");
  }

  @Override
  public ArrayList getDebitTransactionsForPosImport(long customerLocID, long storeID, long preferentialID, long invoiceHeaderID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getDebitTransactionsForPosImport is not written yet");
  }

  @Override
  public Customer updateForTransferBillTo (ArrayList removedCustomer, long customerLocationID, ArrayList removedCustomerCC) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.updateForTransferBillTo is not written yet");
  }

  /**
   * The id is compared as text with PAYMENTREFERENCE, so 123 matches the reference '123'.
   */
  @Override
  public ArrayList getARTransactionViaReferenceNumber (long cctID) throws ServerArchipelException {
    return transactions("where PAYMENTREFERENCE = ? order by ARTRANSACTION_ID", String.valueOf(cctID));
  }

  /**
   * Checks both customer columns, binding the id once for each.
   */
  @Override
  public boolean existsARTransactionsForCustomer (long customerLocationID) throws ServerArchipelException {
    return firstRow("select 1 from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? or DELTOCUSTOMER_LINK_ID = ?", rs -> Boolean.TRUE, customerLocationID,
        customerLocationID) != null;
  }

  @Override
  public ArrayList getArTransCollection (SelectionCriteria sc, boolean forCustomerLocation) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getArTransCollection is not written yet");
  }

  @Override
  public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long customerID, int documentType, long statementKindID, boolean havePlantStatementSettings, int plantProcessType) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getInvoiceHeaderFromARTransactionForRemittance is not written yet");
  }

  @Override
  public ArrayList getPaymentForUnapply(long customerID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getPaymentForUnapply is not written yet");
  }

  @Override
  public void unapplySelectedPayment(long payID, long loadID, HashMap appliedLoads, long invoiceHeaderID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.unapplySelectedPayment is not written yet");
  }

  @Override
  public ArrayList getArTransBuCollection (SelectionCriteria sc, boolean forCustomerLocation, ITableRowHelper th, boolean ignorAllWhere) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getArTransBuCollection is not written yet");
  }

  @Override
  public long verifyIfAnyOtherTransactionExist(long customerID, long invoiceHeaderID, String number, long withDifferentID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.verifyIfAnyOtherTransactionExist is not written yet");
  }

  @Override
  public void updateAmountForOpenDiference(double difference, ArrayList allNotAppliedARTransaction) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.updateAmountForOpenDiference is not written yet");
  }

  /**
   * Returns the same rows as getCollection.
   */
  @Override
  public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException {
    return getCollection(sc);
  }

  @Override
  public ArrayList getARTransForAragingControl(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getARTransForAragingControl is not written yet");
  }

  /**
   * Loads the whole collection just to test whether a row exists.
   */
  @Override
  public boolean existsARTransactions( SelectionCriteria sc) throws ServerArchipelException {
    return !getCollection(sc).isEmpty();
  }

  @Override
  public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria criteria, ITableRowHelper transactions, boolean forDebits) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getARTransactionsForCustomerFinancialDetails is not written yet");
  }

  /**
   * Credits linked through CASHAPPLICATION to a debit listed on one of the statement's lines,
   * oldest first.
   */
  @Override
  public ArrayList findPaymentsForStatement(long statementID) throws ServerArchipelException {
    return transactions("where DEBITCREDIT = 'C' and ARTRANSACTION_ID in (select CA.CREDITARTRANSACTION_ID from CASHAPPLICATION CA, "
        + "STATEMENTLINE SL where SL.STATEMENTHEADER_ID = ? and CA.DEBITARTRANSACTION_ID = SL.ARTRANSACTION_ID) order by ARTRANSACTIONDATE", statementID);
  }

  @Override
  public boolean existsARTransactions(SelectionCriteria sc, ARTransaction arTransaction) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.existsARTransactions is not written yet");
  }

  @Override
  public ArrayList getWriteOffTransaction(long customerID, boolean isForOpen) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getWriteOffTransaction is not written yet");
  }

  /**
   * The customer's earliest transaction by date and then id, or null when there is none.
   */
  @Override
  public ARTransaction getMinInfo(long customerID) throws ServerArchipelException {
    ArrayList<ARTransaction> l = transactions("where BILLTOCUSTOMER_LINK_ID = ? order by ARTRANSACTIONDATE, ARTRANSACTION_ID", customerID);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void checkStatementForApply(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.checkStatementForApply is not written yet");
  }

  @Override
  public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getARTransactionsForOpenChargesInApplyCash is not written yet");
  }

  @Override
  public long verifyIfAnyOtherTransactionExist(long customerID, Date date, long amount, long storeID, long posID, String comment, String ref) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.verifyIfAnyOtherTransactionExist is not written yet");
  }

  @Override
  public void setLockAndGetUpdateInfo(boolean isForLock) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.setLockAndGetUpdateInfo is not written yet");
  }

  /**
   * Debits of the invoice header, each then completed with the data the revenue file writes.
   */
  @Override
  public ArrayList getRevenueInvoices(long invoiceHeaderID) throws ServerArchipelException {
    ArrayList<ARTransaction> list = transactions("where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D' order by ARTRANSACTION_ID", invoiceHeaderID);
    // the revenue invoice file writes the business unit's code and what the invoice exports print
    // of the transaction's invoice, with the payment terms of its bill-to customer
    PDInvoiceHeader headerReader = new PDInvoiceHeader();
    // One invoice header delegate is created and reused for every debit in the list.
    for (ARTransaction t : list) {
      if (t.getBusinessUnit() != null) {
        genericLoadInfo(t.getBusinessUnit());
      }
      // Not null for a positive invoiceHeaderID, since only rows with that header are read and the
      // reference is built for ids above 0.
      InvoiceHeader ih = t.getInvoiceHeader();
      headerReader.loadInfo(ih);
      headerReader.loadForExport(ih);
      Customer billTo = ih.getBillToCustomer();
      // Payment terms are loaded only when the whole chain from bill-to customer to terms is
      // present.
      if (billTo != null && billTo.getCustomerBillingInfo() != null && billTo.getCustomerBillingInfo().getPaymentTerms() != null) {
        genericLoadInfo(billTo.getCustomerBillingInfo().getPaymentTerms());
      }
    }
    return list;
  }

  /**
   * Overwrites REMARK, so any earlier remark is lost.
   */
  @Override
  public void updateARTransWithClosingInfo(long arTransactionID, String closingInfo) throws ServerArchipelException {
    execute("update ARTRANSACTION set REMARK = ? where ARTRANSACTION_ID = ?", closingInfo, arTransactionID);
  }

  /**
   * Points the transaction at the batch, replacing any earlier one.
   */
  @Override
  public void updateRemitBatchForARTrans(long arTransactionID, long remitBatchID) throws ServerArchipelException {
    execute("update ARTRANSACTION set REMITBATCH_ID = ? where ARTRANSACTION_ID = ?", remitBatchID, arTransactionID);
  }

  /**
   * Debits only, without open credits.
   */
  @Override
  public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderID) throws ServerArchipelException {
    return getOpenDebitArtransForCCTAcceptPayment(invoiceHeaderID, false);
  }

  @Override
  public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderID, boolean openCredits) throws ServerArchipelException {
    // The parentheses keep the added credit condition inside the invoice and open filters.
    return transactions("where INVOICEHEADER_ID = ? and ISOPEN_YN = 'Y' and (DEBITCREDIT = 'D'" + (openCredits ? " or DEBITCREDIT = 'C'" : "")
        + ") order by ARTRANSACTIONDATE, ARTRANSACTION_ID", invoiceHeaderID);
  }

  @Override
  public ArrayList getTaxInfo(long customerID, long artransactionID, boolean addFilter) throws ServerArchipelException {
    // [tax export code, rate (Double), VAT line (Integer > 0)] of a ledger account; the callers pass
    // (transaction id, ledger account id, consolidated), so the ledger account is the second argument.
    ArrayList<Object> info = new ArrayList<>();
    Object[] row = firstRow("select TG.EXPORTCODE, TG.TAXRATE from LEDGERACCOUNTS LA, TAXGROUP TG where TG.TAXGROUP_ID = LA.TAXGROUP_ID "
        + "and LA.LEDGERACCOUNTS_ID = ?", rs -> new Object[] { rs.getString(1), rs.getDouble(2) }, artransactionID);
    // Without a tax group the result is [null, 0.0, 0]; with code X and rate 21 it is [X, 21.0,
    // 1].
    info.add(row == null ? null : row[0]);
    info.add(row == null ? Double.valueOf(0) : (Double) row[1]);
    info.add(Integer.valueOf(row == null ? 0 : 1));
    return info;
  }

  /**
   * The customer's open debits, oldest first.
   */
  @Override
  public ArrayList getARTransactionForComboBox(long customerLocationID) throws ServerArchipelException {
    return fromDate("D", customerLocationID, null, -1, true, false, false);
  }

  /**
   * Highest invoice number in the list, computed in memory. An empty list gives 0, and each
   * element must be an ARTransaction.
   */
  @Override
  public long getMaxInvNumberForDebitsInApplyCash(ArrayList alDebits) throws ServerArchipelException {
    long max = 0;
    for (Object o : alDebits) {
      max = Math.max(max, ((ARTransaction) o).getInvoiceNumber());
    }
    return max;
  }

  @Override
  public long getDriverForInvoiceHeaderRoute(long invoiceHeaderID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getDriverForInvoiceHeaderRoute is not written yet");
  }

  @Override
  public long getDriverForRoute(long routeID, Date date) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getDriverForRoute is not written yet");
  }

  @Override
  public ARAgingControlDTO getAgingAmountsForAUS(long customerID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getAgingAmountsForAUS is not written yet");
  }

  /**
   * Adds the application's amount to the transaction's applied total.
   */
  @Override
  public void updateAfterCreateCashApplication(ARTransaction transaction, CashApplication cashApplication) throws ServerArchipelException {
    applyDelta(transaction, cashApplication.getAmount());
  }

  /**
   * Takes the amount back off, which can reopen a transaction that it had closed.
   */
  @Override
  public void updateAfterDeleteCashApplication(ARTransaction transaction, CashApplication cashApplication) throws ServerArchipelException {
    applyDelta(transaction, -cashApplication.getAmount());
  }

  /**
   * Applies only the change: an amount going from 40 to 25 adds -15.
   */
  @Override
  public void updateAfterStoreCashApplication(ARTransaction transaction, CashApplication cashApplicationOld, CashApplication cashApplicationNew) throws ServerArchipelException {
    applyDelta(transaction, cashApplicationNew.getAmount() - cashApplicationOld.getAmount());
  }

  @Override
  public ARTransaction getArTransactionForCreditCardPortal(long invoiceHeaderID, long customerID, Date date, String comment, long storeID, String reference, boolean open) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getArTransactionForCreditCardPortal is not written yet");
  }

  @Override
  public long getARTransBillToCustID(long invoiceHeaderID) throws ServerArchipelException {
    // An aggregate without group by returns one row even when nothing matches, and its NULL reads
    // as 0. A header without transactions therefore gives 0.
    return firstRow("select min(BILLTOCUSTOMER_LINK_ID) from ARTRANSACTION where INVOICEHEADER_ID = ?", rs -> rs.getLong(1), invoiceHeaderID);
  }

  /**
   * Open transactions of the bill-to customer, oldest first.
   */
  @Override
  public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerLocationID) throws ServerArchipelException {
    return transactions("where BILLTOCUSTOMER_LINK_ID = ? and ISOPEN_YN = 'Y' order by ARTRANSACTIONDATE", customerLocationID);
  }

  @Override
  public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> invoiceHeaderIDs, double closingAmount) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getOpenedInvoices is not written yet");
  }

  @Override
  public ARTransaction getARTransactionByID (long arTransID) throws ServerArchipelException {
    // Null when no row has the id.
    ArrayList<ARTransaction> l = transactions("where ARTRANSACTION_ID = ?", arTransID);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void updateARTransactionTotalAmount(long arTransactionID, double totalAppliedAmount) throws ServerArchipelException {
    // Writes the total outright, unlike applyDelta, and sets the flag in the same statement; the
    // total is bound once for each of its two placeholders. Example: amount 100 with total 99.996
    // leaves 0.004 open, under 0.005, so the row closes.
    execute("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = ?, ISOPEN_YN = case when abs(AMOUNT - ?) < 0.005 then 'N' else 'Y' end "
        + "where ARTRANSACTION_ID = ?", totalAppliedAmount, totalAppliedAmount, arTransactionID);
  }

  @Override
  public long getARTransactionIDByInvoiceHeaderId (long invoiceHeaderID) throws ServerArchipelException {
    // Smallest debit id of the header, or 0 when there is none, because the aggregate yields NULL.
    return firstRow("select min(ARTRANSACTION_ID) from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D'", rs -> rs.getLong(1),
        invoiceHeaderID);
  }

  @Override
  public double getOpenCreditAmount(long customerID) throws ServerArchipelException {
    // Sum of the open remainders of the customer's open credits.
    return firstRow("select nvl(sum(" + OPEN + "), 0) from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = 'C' "
        + "and ISOPEN_YN = 'Y'", rs -> rs.getDouble(1), customerID);
  }

  @Override
  public double getDiscountAmount(List<Long> closingTrasactionIDs) throws ServerArchipelException {
    // An empty list returns 0 without a query.
    if (closingTrasactionIDs.isEmpty()) {
      return 0;
    }
    // Sums DISCOUNT of the rows closed by any listed transaction, with one placeholder per id.
    return firstRow("select nvl(sum(DISCOUNT), 0) from ARTRANSACTION where CLOSINGTRANSACTION_ID in "
        + addMarksInSQLStatement(closingTrasactionIDs.size()), rs -> rs.getDouble(1), closingTrasactionIDs.toArray());
  }

  /**
   * Open credits, oldest first, voided ones excluded.
   */
  @Override
  public List<ARTransaction> getOpenCreditARTransactionList(long customerID) throws ServerArchipelException {
    return fromDate("C", customerID, null, -1, true, false, false);
  }

  @Override
  public double getDiscountAmountART(long closingTrasaction) throws ServerArchipelException {
    // DISCOUNT summed over the rows closed by this one transaction, 0 when none.
    return firstRow("select nvl(sum(DISCOUNT), 0) from ARTRANSACTION where CLOSINGTRANSACTION_ID = ?", rs -> rs.getDouble(1), closingTrasaction);
  }

  @Override
  public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getOpenDebitAmountPerInvoice(long invoiceHeaderID) throws ServerArchipelException {
    // CHARGE: the open debit of the invoice itself, TOTAL: with its open finance charges
    Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> map = new HashMap<>();
    // The NULL test is needed because an IN test on a NULL type is unknown and would drop untyped
    // debits. Example: an open invoice debit of 100 and an open finance charge of 5 give CHARGE
    // 100 and TOTAL 105.
    map.put(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE, firstRow("select nvl(sum(" + OPEN + "), 0) "
        + "from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D' and ISOPEN_YN = 'Y' and (ARTRANSACTIONTYPE_ID is null or not " + FINANCE_CHARGE + ")", rs -> rs.getDouble(1), invoiceHeaderID));
    map.put(ProcessCreditCardTransactionElectronicPayment.Amount.TOTAL, firstRow("select nvl(sum(" + OPEN + "), 0) "
        + "from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D' and ISOPEN_YN = 'Y'", rs -> rs.getDouble(1), invoiceHeaderID));
    return map;
  }

  @Override
  public double getRemainingBalance(long customerLocationID) throws ServerArchipelException {
    // Open debit remainders minus open credit remainders of the bill-to customer. Example: 100
    // open on a debit and 30 on a credit give 70.
    return firstRow("select nvl(sum(case when DEBITCREDIT = 'D' then " + OPEN + " else -" + OPEN + " end), 0) from ARTRANSACTION "
        + "where BILLTOCUSTOMER_LINK_ID = ? and ISOPEN_YN = 'Y'", rs -> rs.getDouble(1), customerLocationID);
  }

  @Override
  public void updateARTransactionTotalAmountForInvoiceHeader(long closingInvoiceHeaderID, double totalAppliedAmount) throws ServerArchipelException {
    // Each debit of the header gets the same total and its own open flag.
    execute("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = ?, ISOPEN_YN = case when abs(AMOUNT - ?) < 0.005 then 'N' else 'Y' end "
        + "where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D'", totalAppliedAmount, totalAppliedAmount, closingInvoiceHeaderID);
  }

  @Override
  public ARTransaction getPaymentARTransactionfromRouteTransaction(int type, long ID, long type2) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.getPaymentARTransactionfromRouteTransaction is not written yet");
  }

  @Override
  public boolean hasIssuedTransactions(long customerID, String reference) throws ServerArchipelException {
    // True when any transaction of the customer carries the reference, open or closed.
    return firstRow("select 1 from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? and PAYMENTREFERENCE = ?", rs -> Boolean.TRUE, customerID, reference) != null;
  }

  @Override
  public void storeDetailsInProcessBCI(ARTransaction arTransaction) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDARTransaction.storeDetailsInProcessBCI is not written yet");
  }

  @Override
  public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getFinanceChargeOpenDebitAmountPerStatement(long statementID) throws ServerArchipelException {
    Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> map = new HashMap<>();
    // statementID is matched against INVOICEHEADER_ID. CHARGE sums only open finance charges and
    // TOTAL sums every open debit; finance charges of 5 beside a debit of 100 give 5 and 105.
    map.put(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE, firstRow("select nvl(sum(" + OPEN + "), 0) "
        + "from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D' and ISOPEN_YN = 'Y' and " + FINANCE_CHARGE, rs -> rs.getDouble(1), statementID));
    map.put(ProcessCreditCardTransactionElectronicPayment.Amount.TOTAL, firstRow("select nvl(sum(" + OPEN + "), 0) "
        + "from ARTRANSACTION where INVOICEHEADER_ID = ? and DEBITCREDIT = 'D' and ISOPEN_YN = 'Y'", rs -> rs.getDouble(1), statementID));
    return map;
  }

  @Override
  public boolean hasCustomerOpenPayments(long customerID) throws ServerArchipelException {
    // True when the customer has any open credit.
    return firstRow("select 1 from ARTRANSACTION where BILLTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = 'C' and ISOPEN_YN = 'Y'", rs -> Boolean.TRUE, customerID) != null;
  }

  @Override
  public List<ARTransaction> getOpenPaymentsARTransactionListForCustomerID(long customerID) throws ServerArchipelException {
    // Open credits, oldest first, with voided ones excluded.
    return fromDate("C", customerID, null, -1, true, false, false);
  }

}
