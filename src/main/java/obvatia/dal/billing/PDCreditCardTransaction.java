/*
 * Maps CREDITCARDTRANSACTION rows to CreditCardTransaction objects and supplies the
 * pending-payment queries the card charge runs read. The generic path, constructor SQL, bindFields
 * and readDataIntoObject, follows COLUMNS, and reads built on SELECT add two subquery columns for
 * the linked document. The CardConnect queries share INFO_SELECT and INFO_GROUP and map each row
 * through readInfo into a CreditCardTransactionsInfo with the amount, the transaction ids and the
 * stored card. Status changes are direct updates of only the named columns, and pending means
 * STATUS 0 or NULL, through nvl.
 */
package obvatia.dal.billing;

import java.sql.Timestamp;
import java.util.List;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.ws.cardconnect.clientrestws.dto.CreditCardTransactionsInfo;
import obvatia.ws.freedompay.dto.FreedomPayCCTransactionsInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.ws.cardconnect.clientrestws.dto.CustomerCardConnectInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * CREDITCARDTRANSACTION rows: card payments to take from customers (status 0 pending, 1 charged,
 * 2 failed) through the gateway of the plant (ProcessCreditCardTransaction*), with the customer's
 * stored card (CUSTOMERCREDITCARD) for the CardConnect calls.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDCreditCardTransaction extends PersistenceDelegate<CreditCardTransaction> implements IPDCreditCardTransaction {

  /**
   * Twenty columns in the order CREATE uses; readDataIntoObject reads them in the same order, and
   * STORE sets the nineteen after the id with the id last.
   */
  static final String COLUMNS = "CREDITCARDTRANSACTION_ID, AMOUNT, ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, INVOICEHEADER_ID, RETRYTRACE, CREATIONDATE, LASTEXPORTTIMESTAMP, ORIGIN, PROCSTATUSMESSAGE, STATUS, MERCHANTID, APPROVALSTATUS, AUTHORIZATIONCODE, TXREFNUM, PROCSTATUS, SYSTEMUSER_ID, TIMESTAMP";
  /** The row, then its document's type (1 invoice, 2 statement) and number, which the charge runs read. */
  private static final String SELECT = "select " + COLUMNS + ", (select IH.DOCUMENTTYPE from INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
      + "CREDITCARDTRANSACTION.INVOICEHEADER_ID), (select IH.INVOICENUMBER from INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
      + "CREDITCARDTRANSACTION.INVOICEHEADER_ID) from CREDITCARDTRANSACTION ";

  public PDCreditCardTransaction() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "CREDITCARDTRANSACTION";
    CREATE = "insert into CREDITCARDTRANSACTION (" + COLUMNS + ") values (" + getParams(20) + ")";
    STORE = "update CREDITCARDTRANSACTION set AMOUNT = ?, ARTRANSACTION_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, BUSINESSUNIT_ID = ?, CUSTOMER_LINK_ID = ?, INVOICEHEADER_ID = ?, RETRYTRACE = ?, CREATIONDATE = ?, LASTEXPORTTIMESTAMP = ?, ORIGIN = ?, PROCSTATUSMESSAGE = ?, STATUS = ?, MERCHANTID = ?, APPROVALSTATUS = ?, AUTHORIZATIONCODE = ?, TXREFNUM = ?, PROCSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CREDITCARDTRANSACTION_ID = ?";
    REMOVE = "delete from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ?";
    // LOAD is built on SELECT, so a loaded object also gets its document type and number.
    LOAD = SELECT + "where CREDITCARDTRANSACTION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ? for update";
  }

  /**
   * Binds the nineteen values after the id in STORE order from index i and returns the next index;
   * from 1 it fills 1 to 19 and returns 20, the id's place in STORE.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, CreditCardTransaction po, long sysUserID, int i) throws SQLException {
    stmt.setDouble(i++, po.getAmount());
    setRef(stmt, i++, po.getArtransaction());
    setRef(stmt, i++, po.getBillToCustomerLink());
    setRef(stmt, i++, po.getBusinessUnit());
    setRef(stmt, i++, po.getCustomer());
    setRef(stmt, i++, po.getInvoiceHeader());
    stmt.setString(i++, po.getRetryTrace());
    stmt.setDate(i++, po.getCreationDate());
    stmt.setTimestamp(i++, po.getLastExportTimestamp());
    stmt.setInt(i++, po.getOrigin());
    stmt.setString(i++, po.getProcStatusMessage());
    stmt.setInt(i++, po.getStatus());
    stmt.setString(i++, po.getMerchantID());
    stmt.setInt(i++, po.getApprovalStatus());
    stmt.setString(i++, po.getAuthorizationCode());
    stmt.setString(i++, po.getTxRefNum());
    stmt.setString(i++, po.getProcStatus());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Reads the twenty table columns from index i, then the two SELECT subquery columns, and returns
   * the index after them even when there is no document: from 1 the table columns end at 20,
   * document type and number sit at 21 and 22, and 23 is returned. Only a result built from SELECT
   * has those two columns.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, CreditCardTransaction po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setAmount(rs.getDouble(i++));
    // Foreign keys read 0 for NULL under JDBC and become null references; a positive id becomes an
    // object made from that id.
    long artransactionID = rs.getLong(i++);
    po.setArtransaction(artransactionID > 0 ? new ARTransaction(artransactionID) : null);
    long billToCustomerLinkID = rs.getLong(i++);
    CustomerLink billTo = billToCustomerLinkID > 0 ? new CustomerLink(billToCustomerLinkID) : null;
    if (billTo != null) {
      // a customer link is its customer (CUSTOMER_LINK view), which the charge runs load by it
      billTo.setCustomer(new Customer(billToCustomerLinkID));
    }
    po.setBillToCustomerLink(billTo);
    long businessUnitID = rs.getLong(i++);
    po.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
    long customerID = rs.getLong(i++);
    po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    long invoiceHeaderID = rs.getLong(i++);
    InvoiceHeader invoiceHeader = invoiceHeaderID > 0 ? new InvoiceHeader(invoiceHeaderID) : null;
    po.setInvoiceHeader(invoiceHeader);
    po.setRetryTrace(rs.getString(i++));
    po.setCreationDate(rs.getDate(i++));
    po.setLastExportTimestamp(rs.getTimestamp(i++));
    po.setOrigin(rs.getInt(i++));
    po.setProcStatusMessage(rs.getString(i++));
    po.setStatus(rs.getInt(i++));
    po.setMerchantID(rs.getString(i++));
    po.setApprovalStatus(rs.getInt(i++));
    po.setAuthorizationCode(rs.getString(i++));
    po.setTxRefNum(rs.getString(i++));
    po.setProcStatus(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    // With no linked header both subqueries return NULL, and the two columns are skipped.
    if (invoiceHeader != null) {
      invoiceHeader.setDocumentType(rs.getInt(i));
      invoiceHeader.setInvoiceNumber(rs.getLong(i + 1));
    }
    return i + 2;
  }

  /**
   * Row mapper for the SELECT-based queries; it starts at column 1.
   */
  private CreditCardTransaction readRow(ResultSet rs) throws SQLException {
    CreditCardTransaction po = new CreditCardTransaction();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * Prepends SELECT, so each fragment passed here must start with where.
   */
  private ArrayList<CreditCardTransaction> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  /**
   * Pending card payments of the bill-to customers with their stored card: (transaction id or -1, customer, open debit
   * of the documents to pay, ids, token, card expiry MMYY, name, number, payment type, currency).
   */
  private static final String INFO_SELECT = "select C.CREDITCARDTRANSACTION_ID, C.BILLTOCUSTOMER_LINK_ID, sum(nvl(O.OPENAMOUNT, 0)), "
      + "listagg(C.CREDITCARDTRANSACTION_ID, ',') within group (order by C.CREDITCARDTRANSACTION_ID), CC.TOKEN, "
      + "lpad(CC.CARDEXPIRYMONTH, 2, '0') || lpad(mod(CC.CARDEXPIRYYEAR, 100), 2, '0'), CU.NAME, CU.CUSTOMERNUMBER, CU.PAYMENTTYPE, CR.CODE "
      + "from CREDITCARDTRANSACTION C left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID "
      + "left join (select INVOICEHEADER_ID, sum(AMOUNT - nvl(TOTALAPPLIEDAMOUNT, 0)) OPENAMOUNT from ARTRANSACTION where DEBITCREDIT = 'D' "
      + "and ISOPEN_YN = 'Y' group by INVOICEHEADER_ID) O on O.INVOICEHEADER_ID = C.INVOICEHEADER_ID "
      + "left join CUSTOMERCREDITCARD CC on CC.CUSTOMER_ID = C.BILLTOCUSTOMER_LINK_ID left join CUSTOMER CU on CU.CUSTOMER_ID = "
      + "C.BILLTOCUSTOMER_LINK_ID left join CURRENCY CR on CR.CURRENCY_ID = CU.CURRENCY_ID where nvl(C.STATUS, 0) = 0 ";
  /**
   * The non-aggregated columns of INFO_SELECT besides the transaction id. INFO_SELECT ends in its
   * status filter, so each query appends its condition with and, then group by: adding
   * C.CREDITCARDTRANSACTION_ID gives one row per transaction, leaving it out gives one row per
   * bill-to customer and card.
   */
  private static final String INFO_GROUP = "C.BILLTOCUSTOMER_LINK_ID, CC.TOKEN, CC.CARDEXPIRYMONTH, CC.CARDEXPIRYYEAR, CU.NAME, "
      + "CU.CUSTOMERNUMBER, CU.PAYMENTTYPE, CR.CODE";

  /**
   * Maps an INFO_SELECT row: column 3 is the open debit summed over the grouped rows, column 4 the
   * comma list of transaction ids, columns 5 to 10 the card and customer data.
   */
  private CreditCardTransactionsInfo readInfo(ResultSet rs) throws SQLException {
    CreditCardTransactionsInfo info = new CreditCardTransactionsInfo();
    // A document with no open debit rows adds 0, through the nvl in the sum.
    info.setAmount(rs.getDouble(3));
    List<Long> ids = new ArrayList<>();
    // String.valueOf turns a NULL list into the text null, which is skipped like blank parts; e.g.
    // 12,15 gives ids 12 and 15.
    for (String id : String.valueOf(rs.getString(4)).split(",")) {
      if (!id.isBlank() && !"null".equals(id)) {
        ids.add(Long.valueOf(id.trim()));
      }
    }
    info.setCreditCardTransactionIds(ids);
    CustomerCardConnectInfo card = new CustomerCardConnectInfo();
    card.setAccount(rs.getString(5));
    // Expiry as MMYY built in SQL: month 3 and a year ending in 07 give 0307.
    card.setCardExpiry(rs.getString(6));
    card.setCustomerName(rs.getString(7));
    card.setCustomerNumber(rs.getString(8));
    card.setCustomerPaymentType(rs.getInt(9));
    card.setCurrency(rs.getString(10));
    info.setCustomerCardConnectInfo(card);
    return info;
  }

  /**
   * All rows when getSQLWhere gives null, else the matching ones; ordered by id.
   */
  @Override
  public ArrayList<CreditCardTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by CREDITCARDTRANSACTION_ID", sc, this::readRow);
  }

  /**
   * These overloads update only the named columns by id; SYSTEMUSER_ID and TIMESTAMP keep their
   * old values.
   */
  @Override
  public void updateCreditCardTransactionStatus(long id, int status) throws ServerArchipelException {
    execute("update CREDITCARDTRANSACTION set STATUS = ? where CREDITCARDTRANSACTION_ID = ?", status, id);
  }

  @Override
  public void updateCreditCardTransactionStatus(long creditCardTransactionId, int status, double actualAmount) throws ServerArchipelException {
    execute("update CREDITCARDTRANSACTION set STATUS = ?, AMOUNT = ? where CREDITCARDTRANSACTION_ID = ?", status, actualAmount,
        creditCardTransactionId);
  }

  @Override
  public void updateCreditCardTransactionStatus(long id, int status, String authCode, String responseMessage) throws ServerArchipelException {
    execute("update CREDITCARDTRANSACTION set STATUS = ?, AUTHORIZATIONCODE = ?, PROCSTATUSMESSAGE = ? where CREDITCARDTRANSACTION_ID = ?",
        status, authCode, responseMessage, id);
  }

  @Override
  public void updateCreditCardTransactionStatus(long id, int status, String authCode, String responseMessage, double actualAmount) throws ServerArchipelException {
    execute("update CREDITCARDTRANSACTION set STATUS = ?, AUTHORIZATIONCODE = ?, PROCSTATUSMESSAGE = ?, AMOUNT = ? "
        + "where CREDITCARDTRANSACTION_ID = ?", status, authCode, responseMessage, actualAmount, id);
  }

  /**
   * The transaction of that id read through SELECT, or null when there is none.
   */
  @Override
  public CreditCardTransaction existCreditCardTransaction(long id) throws ServerArchipelException {
    ArrayList<CreditCardTransaction> l = rows("where CREDITCARDTRANSACTION_ID = ?", id);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void updateCreditCardTransactionInfo(long id, int status, String authCode, String reference, int cardType, String accountNo, Timestamp processedDate, int rtrnCode, String rtrnMessage, String AVSResponse, String CVVResponse, String Batchnbr, String CustomerRef, String orderNumber) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.updateCreditCardTransactionInfo is not written yet");
  }

  /**
   * Transactions whose AR transaction belongs to the remit batch; those without an AR transaction
   * never match.
   */
  @Override
  public List<CreditCardTransaction> getCollectionForRemitBatch(long remitBatchId) throws ServerArchipelException {
    return rows("where ARTRANSACTION_ID in (select ARTRANSACTION_ID from ARTRANSACTION where REMITBATCH_ID = ?) order by CREDITCARDTRANSACTION_ID",
        remitBatchId);
  }

  /**
   * Pending transactions of one business unit, STATUS 0 or NULL.
   */
  @Override
  public List<CreditCardTransaction> getCollectionOfNewCCTForBU(long businessUnitrecId) throws ServerArchipelException {
    return rows("where BUSINESSUNIT_ID = ? and nvl(STATUS, 0) = 0 order by CREDITCARDTRANSACTION_ID", businessUnitrecId);
  }

  /**
   * count(*) without group by always yields one row, so the unboxed result is a number; 0 when the
   * batch has no pending transaction.
   */
  @Override
  public int getNumberOfNewCCTInARemitBatch(long remitBatchId) throws ServerArchipelException {
    return firstRow("select count(*) from CREDITCARDTRANSACTION C, ARTRANSACTION A where A.ARTRANSACTION_ID = C.ARTRANSACTION_ID "
        + "and A.REMITBATCH_ID = ? and nvl(C.STATUS, 0) = 0", rs -> rs.getInt(1), remitBatchId);
  }

  @Override
  public void insertPartialRefundARTransaction(long cctId, long invoiceId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.insertPartialRefundARTransaction is not written yet");
  }

  /**
   * Loads the whole list only to test that it is non-empty.
   */
  @Override
  public boolean existsCollectionForRemitBatch(long remitBatchId) throws ServerArchipelException {
    return !getCollectionForRemitBatch(remitBatchId).isEmpty();
  }

  @Override
  public List<ARTransaction> getAllPartialRefundARTransaction(long cctId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.getAllPartialRefundARTransaction is not written yet");
  }

  /**
   * True when a transaction of any status points to the document.
   */
  @Override
  public boolean existsCCTForInvoice (long invoiceId) throws ServerArchipelException {
    return firstRow("select 1 from CREDITCARDTRANSACTION where INVOICEHEADER_ID = ?", rs -> Boolean.TRUE, invoiceId) != null;
  }

  @Override
  public List<CreditCardTransaction> getUnsettledOrCancelledTransactionsWithNoARTrans(SelectionCriteria searchCriteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.getUnsettledOrCancelledTransactionsWithNoARTrans is not written yet");
  }

  @Override
  public List<Long> getCollectionForTakeElectronicPaymentFreedomPay(long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.getCollectionForTakeElectronicPaymentFreedomPay is not written yet");
  }

  /**
   * The value passed is bound to BU.PLANT_ID. The leading transaction id becomes -1 so rows group
   * by customer and card, and column 4 collects all their ids; a customer with two stored cards
   * gives two rows, and a transaction without a business unit never matches, since the left-joined
   * PLANT_ID is NULL.
   */
  @Override
  public List<CreditCardTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentCardConnect(long customerId) throws ServerArchipelException {
    // one payment per customer with all its pending transactions of the plant's business units
    return rows(INFO_SELECT.replace("select C.CREDITCARDTRANSACTION_ID,", "select -1,") + "and BU.PLANT_ID = ? group by " + INFO_GROUP, this::readInfo, customerId);
  }

  @Override
  public List<CreditCardTransactionsInfo> getCollectionForTakeElectronicPaymentCardConnect(long customerId) throws ServerArchipelException {
    // one payment per pending transaction of the plant's business units (the callers pass the plant id)
    return rows(INFO_SELECT + "and BU.PLANT_ID = ? group by C.CREDITCARDTRANSACTION_ID, " + INFO_GROUP, this::readInfo, customerId);
  }

  /**
   * Only a pending transaction matches, so a charged or failed one gives no row.
   */
  @Override
  public CreditCardTransactionsInfo getCreditCardTransactionsInfo(long customerId) throws ServerArchipelException {
    // the pending transaction of that id (the callers pass a transaction id)
    return firstRow(INFO_SELECT + "and C.CREDITCARDTRANSACTION_ID = ? group by C.CREDITCARDTRANSACTION_ID, " + INFO_GROUP, this::readInfo,
        customerId);
  }

  /**
   * Each listed transaction gets the same status, response code as APPROVALSTATUS, authorization
   * code and reference, one update per transaction, and its in-memory status is set to match.
   */
  @Override
  public void updateCreditCardTransactionStatuses(long remitBatchId, int responseCode, int status, String authorizationCode, String referenceNumber, List<CreditCardTransaction> processedTransactions)throws ServerArchipelException {
    for (CreditCardTransaction cct : processedTransactions) {
      execute("update CREDITCARDTRANSACTION set STATUS = ?, APPROVALSTATUS = ?, AUTHORIZATIONCODE = ?, TXREFNUM = ? "
          + "where CREDITCARDTRANSACTION_ID = ?", status, responseCode, authorizationCode, referenceNumber, cct.getID());
      cct.setStatus(status);
    }
  }

  @Override
  public void updateCreditCardTransactionStatusForTransaction(long ceditCardTransactionId, boolean success) throws ServerArchipelException {
    // 1 charged, 2 failed
    updateCreditCardTransactionStatus(ceditCardTransactionId, success ? 1 : 2);
  }

  /**
   * Only pending rows count on both sides, so charged or failed rows are neither deleted nor keep
   * others; rows with a NULL bill-to customer never satisfy the equality and stay. E.g. pending
   * ids 5, 8 and 9 for one customer and document: 8 and 9 are deleted, 5 stays.
   */
  @Override
  public int deleteDuplicateRecords() throws ServerArchipelException {
    // pending rows of the same bill-to customer and document: all but the first go
    return execute("delete from CREDITCARDTRANSACTION C where nvl(STATUS, 0) = 0 and INVOICEHEADER_ID is not null and exists (select 1 "
        + "from CREDITCARDTRANSACTION D where nvl(D.STATUS, 0) = 0 and D.BILLTOCUSTOMER_LINK_ID = C.BILLTOCUSTOMER_LINK_ID "
        + "and D.INVOICEHEADER_ID = C.INVOICEHEADER_ID and D.CREDITCARDTRANSACTION_ID < C.CREDITCARDTRANSACTION_ID)");
  }

  @Override
  public List<FreedomPayCCTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentFreedomPay( long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDCreditCardTransaction.getGroupedCollectionForTakeElectronicPaymentFreedomPay is not written yet");
  }

  /**
   * Marks the object charged before writing, then stores status 1 with the object's authorization
   * code, reference and message; other columns keep their values.
   */
  @Override
  public void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransacton)throws ServerArchipelException {
    creditCardTransacton.setStatus(1);
    execute("update CREDITCARDTRANSACTION set STATUS = 1, AUTHORIZATIONCODE = ?, TXREFNUM = ?, PROCSTATUSMESSAGE = ? "
        + "where CREDITCARDTRANSACTION_ID = ?", creditCardTransacton.getAuthorizationCode(), creditCardTransacton.getTxRefNum(),
        creditCardTransacton.getProcStatusMessage(), creditCardTransacton.getID());
  }

}
