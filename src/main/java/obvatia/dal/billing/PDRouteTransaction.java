/*
 * Maps ROUTETRANSACTION rows to RouteTransaction objects and runs the queries and status updates
 * that the check-in and billing code asks of them. Every read selects COLUMNS through SELECT and
 * turns each row into an object with readRow and readDataIntoObject. bindFields writes the thirty
 * non-key columns in the same order for the inherited create and store. The approval and process
 * constants drive the bulk updates: approval moves pending rows to approved or to a given status,
 * and processing sets PROCESSSTATUS with or without an error message. Several finders read the
 * generic NUMBERVALUE columns as references to payments, invoices or products.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTORouteCheckInCounts;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.dal.PersistenceDelegate;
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
 * ROUTETRANSACTION rows: what the route assistant app records at a stop (payments, one-off orders,
 * contract adjustments, returns), by type, with generic number/string/date values. APPROVALSTATUS 0
 * pending, 1 approved, 2 rejected; PROCESSSTATUS 0 to do, 1 processed, 2 error.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDRouteTransaction extends PersistenceDelegate<RouteTransaction> implements IPDRouteTransaction {

  /**
   * Pending has no constant; queries test it as nvl(APPROVALSTATUS, 0) = 0, so a NULL status
   * counts as pending.
   */
  private static final int APPROVED = 1;
  private static final int REJECTED = 2;
  /**
   * PROCESSED has the same value, 1, as APPROVED but applies to PROCESSSTATUS. To-do is tested as
   * nvl(PROCESSSTATUS, 0) = 0.
   */
  private static final int PROCESSED = 1;
  private static final int PROCESS_ERROR = 2;

  /**
   * The list has 31 columns with the id first. CREATE's getParams(31) and the order in bindFields
   * and readDataIntoObject all follow it, so a column added here must be added in each of them.
   */
  static final String COLUMNS = "ROUTETRANSACTION_ID, CUSTOMER_LINK_ID, DATEVALUE1, DOUBLEVALUE1, NUMBERVALUE1, NUMBERVALUE3, NUMBERVALUE4, NUMBERVALUE5, PDACREATIONTIMESTAMP, PRODUCTLISTPERCUSTOMER_ID, REASONCODE_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, STOP_ID, STRINGVALUE1, STRINGVALUE2, WEARERINVENTORY_ID, APPROVALSTATUS, APPROVALTIMESTAMP, APPROVEDBYSYSTEMUSERID, CREATIONSYSTEMUSERID, DEVICETRANSACTION_ID, IMPORTEDTIMESTAMP, MOBILEDEVICE_ID, NUMBERVALUE2, PROCESSERRORMESSAGE, PROCESSSTATUS, NUMBERVALUE12, STRINGVALUE3, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from ROUTETRANSACTION ";

  public PDRouteTransaction() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ROUTETRANSACTION";
    CREATE = "insert into ROUTETRANSACTION (" + COLUMNS + ") values (" + getParams(31) + ")";
    // The set list is COLUMNS without the id, in the same order, so bindFields starting at 1 fills
    // slots 1 to 30 and returns 31, the where id.
    STORE = "update ROUTETRANSACTION set CUSTOMER_LINK_ID = ?, DATEVALUE1 = ?, DOUBLEVALUE1 = ?, NUMBERVALUE1 = ?, NUMBERVALUE3 = ?, NUMBERVALUE4 = ?, NUMBERVALUE5 = ?, PDACREATIONTIMESTAMP = ?, PRODUCTLISTPERCUSTOMER_ID = ?, REASONCODE_ID = ?, ROUTECONTROL_ID = ?, ROUTETRANSACTIONTYPE_ID = ?, STOP_ID = ?, STRINGVALUE1 = ?, STRINGVALUE2 = ?, WEARERINVENTORY_ID = ?, APPROVALSTATUS = ?, APPROVALTIMESTAMP = ?, APPROVEDBYSYSTEMUSERID = ?, CREATIONSYSTEMUSERID = ?, DEVICETRANSACTION_ID = ?, IMPORTEDTIMESTAMP = ?, MOBILEDEVICE_ID = ?, NUMBERVALUE2 = ?, PROCESSERRORMESSAGE = ?, PROCESSSTATUS = ?, NUMBERVALUE12 = ?, STRINGVALUE3 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?";
    REMOVE = "delete from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?";
    LOAD = SELECT + "where ROUTETRANSACTION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSACTION where ROUTETRANSACTION_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, RouteTransaction po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getCustomerLink());
    stmt.setObject(i++, po.getDateValue1());
    stmt.setDouble(i++, po.getDoubleValue1());
    stmt.setLong(i++, po.getNumberValue1());
    stmt.setLong(i++, po.getNumberValue3());
    stmt.setLong(i++, po.getNumberValue4());
    stmt.setLong(i++, po.getNumberValue5());
    stmt.setObject(i++, po.getPdaCreationTimestamp());
    setRef(stmt, i++, po.getPlpc());
    setRef(stmt, i++, po.getReasonCode());
    setRef(stmt, i++, po.getRouteControl());
    setRef(stmt, i++, po.getRouteTransactionType());
    setRef(stmt, i++, po.getStop());
    stmt.setString(i++, po.getStringValue1());
    stmt.setString(i++, po.getStringValue2());
    setRef(stmt, i++, po.getWearerInventory());
    stmt.setInt(i++, po.getApprovalStatus());
    stmt.setObject(i++, po.getApprovalTimestamp());
    stmt.setLong(i++, po.getApprovedBySystemUserID());
    // CREATIONSYSTEMUSERID and APPROVEDBYSYSTEMUSERID are plain values taken from the object,
    // separate from the SYSTEMUSER_ID audit column filled below.
    stmt.setLong(i++, po.getCreationSystemUserID());
    stmt.setLong(i++, po.getDeviceTransaction_ID());
    stmt.setObject(i++, po.getImportedTimestamp());
    setRef(stmt, i++, po.getMobileDevice());
    stmt.setLong(i++, po.getNumberValue2());
    stmt.setString(i++, po.getProcessErrorMessage());
    stmt.setInt(i++, po.getProcessStatus());
    stmt.setLong(i++, po.getNumberValue12());
    stmt.setString(i++, po.getStringValue3());
    // The audit pair is always written last. The object's own user and timestamp are ignored and
    // replaced by the caller's user and the current time.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RouteTransaction po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long customerLinkID = rs.getLong(i++);
    // Each reference column becomes a stub holding only its id when the id is positive. An id of
    // 0, which getLong also returns for SQL NULL, becomes null.
    po.setCustomerLink(customerLinkID > 0 ? new CustomerLink(customerLinkID) : null);
    // Date columns are read as LocalDateTime, matching the setObject calls that write them in
    // bindFields.
    po.setDateValue1(rs.getObject(i++, java.time.LocalDateTime.class));
    po.setDoubleValue1(rs.getDouble(i++));
    po.setNumberValue1(rs.getLong(i++));
    po.setNumberValue3(rs.getLong(i++));
    po.setNumberValue4(rs.getLong(i++));
    po.setNumberValue5(rs.getLong(i++));
    po.setPdaCreationTimestamp(rs.getObject(i++, java.time.LocalDateTime.class));
    long plpcID = rs.getLong(i++);
    po.setPlpc(plpcID > 0 ? new obvatia.bl.customer.ProductListPerCustomer(plpcID) : null);
    long reasonCodeID = rs.getLong(i++);
    po.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
    long routeControlID = rs.getLong(i++);
    po.setRouteControl(routeControlID > 0 ? new RouteControl(routeControlID) : null);
    long routeTransactionTypeID = rs.getLong(i++);
    po.setRouteTransactionType(routeTransactionTypeID > 0 ? new RouteTransactionType(routeTransactionTypeID) : null);
    long stopID = rs.getLong(i++);
    po.setStop(stopID > 0 ? new Stop(stopID) : null);
    po.setStringValue1(rs.getString(i++));
    po.setStringValue2(rs.getString(i++));
    long wearerInventoryID = rs.getLong(i++);
    po.setWearerInventory(wearerInventoryID > 0 ? new WearerInventory(wearerInventoryID) : null);
    // Statuses are read with getInt, so a NULL status arrives as 0, the same value as pending or
    // to-do.
    po.setApprovalStatus(rs.getInt(i++));
    po.setApprovalTimestamp(rs.getObject(i++, java.time.LocalDateTime.class));
    po.setApprovedBySystemUserID(rs.getLong(i++));
    po.setCreationSystemUserID(rs.getLong(i++));
    po.setDeviceTransaction_ID(rs.getLong(i++));
    po.setImportedTimestamp(rs.getObject(i++, java.time.LocalDateTime.class));
    long mobileDeviceID = rs.getLong(i++);
    po.setMobileDevice(mobileDeviceID > 0 ? new MobileDevice(mobileDeviceID) : null);
    po.setNumberValue2(rs.getLong(i++));
    po.setProcessErrorMessage(rs.getString(i++));
    po.setProcessStatus(rs.getInt(i++));
    po.setNumberValue12(rs.getLong(i++));
    po.setStringValue3(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private RouteTransaction readRow(ResultSet rs) throws SQLException {
    RouteTransaction po = new RouteTransaction();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<RouteTransaction> rows(String where, Object... params) throws ServerArchipelException {
    // Takes a fragment that starts with where and appends it to SELECT, which ends in a space;
    // params bind in order.
    return rows(SELECT + where, this::readRow, params);
  }

  /** The properties the selection criteria of the route assistant name (RAMobileProofOfVisit); others are columns. */
  @Override
  public String getDBColumnByProperty(String property) {
    // A criterion on processedStatus filters PROCESSSTATUS, while a criterion named APPROVALSTATUS
    // passes through unchanged as the column name.
    return "routeTransactionType".equals(property) ? "ROUTETRANSACTIONTYPE_ID" : "processedStatus".equals(property) ? "PROCESSSTATUS" : property;
  }

  @Override
  public ArrayList<RouteTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // No criteria means no where clause; rows come back in id order.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by ROUTETRANSACTION_ID", sc, this::readRow);
  }

  @Override
  public ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
    // All three check-in screen lists are plain criteria queries, so what each one shows depends
    // only on the criteria the caller builds.
    return getCollection(sc);
  }

  @Override
  public ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
    return getCollection(sc);
  }

  /**
   * The rejected filter is built from the constant as nvl(RT.APPROVALSTATUS, 0) <> 2, so pending
   * rows with a NULL status still count. count(*) always yields one row.
   */
  @Override
  public int countRouteTransPerCategory(long routeControlID, long tabIndex, boolean showRejectedTransactions) throws ServerArchipelException {
    // the route control's transactions whose type is of the category (tab index), rejected ones only when shown
    return firstRow("select count(*) from ROUTETRANSACTION RT, ROUTETRANSACTIONTYPE T where T.ROUTETRANSACTIONTYPE_ID = "
        + "RT.ROUTETRANSACTIONTYPE_ID and RT.ROUTECONTROL_ID = ? and T.ROUTETRANSACTIONCATEGORY_ID = ?"
        + (showRejectedTransactions ? "" : " and nvl(RT.APPROVALSTATUS, 0) <> " + REJECTED), rs -> rs.getInt(1), routeControlID, tabIndex);
  }

  @Override
  public void updateRouteTransaction(RouteTransaction routeTransaction) throws ServerArchipelException {
    // Writes every column through the inherited store, stamped with the current user and time.
    store(routeTransaction);
  }

  @Override
  public void processRejectedTransForRouteControl(long routeControlID) throws ServerArchipelException {
    // Rejected transactions are marked processed so that the queries here requiring
    // nvl(PROCESSSTATUS, 0) = 0 no longer return them.
    execute("update ROUTETRANSACTION set PROCESSSTATUS = ? where ROUTECONTROL_ID = ? and APPROVALSTATUS = ?", PROCESSED,
        routeControlID, REJECTED);
  }

  @Override
  public void UpdateTransactionsForNewlyAddedPerson(long newPersonID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.UpdateTransactionsForNewlyAddedPerson is not written yet");
  }

  @Override
  public int hasRouteTransactionInPending(long customerId, long routeControlID) throws ServerArchipelException {
    // Returns the number of pending rows rather than a flag. customerId is matched against
    // CUSTOMER_LINK_ID, and a NULL approval counts as pending.
    return firstRow("select count(*) from ROUTETRANSACTION where CUSTOMER_LINK_ID = ? and ROUTECONTROL_ID = ? "
        + "and nvl(APPROVALSTATUS, 0) = 0", rs -> rs.getInt(1), customerId, routeControlID);
  }

  @Override
  public ArrayList getRouteTransactionsWithSameMaster(RouteTransaction routeTransaction, boolean empType) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getRouteTransactionsWithSameMaster is not written yet");
  }

  @Override
  public RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getRouteTransactionForInvoiceLineAndTransType is not written yet");
  }

  @Override
  public RouteTransaction getRouteTansactionForRouteControl(int transactionType, long routeControlId) throws ServerArchipelException {
    // Returns the transaction of that type on the route control with the lowest id, or null when
    // there is none.
    ArrayList<RouteTransaction> l = rows("where ROUTETRANSACTIONTYPE_ID = ? and ROUTECONTROL_ID = ? order by ROUTETRANSACTION_ID", transactionType,
        routeControlId);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void approveAllTransForRouteControl(long routeControlId) throws ServerArchipelException {
    // Only pending rows change; rejected or already approved rows keep their status, approver and
    // approval time. The current system user is recorded as approver.
    execute("update ROUTETRANSACTION set APPROVALSTATUS = ?, APPROVALTIMESTAMP = ?, APPROVEDBYSYSTEMUSERID = ? where ROUTECONTROL_ID = ? "
        + "and nvl(APPROVALSTATUS, 0) = 0", APPROVED, java.time.LocalDateTime.now(), getSysUserID(), routeControlId);
  }

  /**
   * An invoice without a route control or customer binds 0 for that key. Results are ordered
   * oldest id first.
   */
  @Override
  public List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // the approved, unprocessed payments (NUMBERVALUE1: the AR payment transaction) of the invoice's route control and customer
    return rows("where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ? and APPROVALSTATUS = ? and nvl(PROCESSSTATUS, 0) = 0 and NUMBERVALUE1 > 0 "
        + "order by ROUTETRANSACTION_ID", invoiceHeader.getRouteControl() == null ? 0 : invoiceHeader.getRouteControl().getID(),
        invoiceHeader.getCustomer() == null ? 0 : invoiceHeader.getCustomer().getID(), APPROVED);
  }

  /**
   * A null errMessage means success: status becomes 1 and the message column is cleared to NULL.
   * Any other message sets status 2 and stores the text.
   */
  @Override
  public void updateTransWithIHToProcessed(long idInvoiceHeader, int transactionTypeCode, String errMessage) throws ServerArchipelException {
    // the transactions of that type that point at the invoice (NUMBERVALUE2): processed, or in error with a message
    execute("update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSERRORMESSAGE = ? where NUMBERVALUE2 = ? and ROUTETRANSACTIONTYPE_ID = ?",
        errMessage == null ? PROCESSED : PROCESS_ERROR, errMessage, idInvoiceHeader, transactionTypeCode);
  }

  @Override
  public long getOldMasterRouteTransactionID(TransactionDTO currentTransaction, long routeControlID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getOldMasterRouteTransactionID is not written yet");
  }

  @Override
  public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long routeId, int transType) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getContractApprovedTransForAddOrModifyProductBilling is not written yet");
  }

  @Override
  public int getAllApprovedContractTrans(long contractId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getAllApprovedContractTrans is not written yet");
  }

  @Override
  public void updateRouteContractTransactionStatusAsProcessed(long contractBillingScheduleId, long idRouteTransaction) throws ServerArchipelException {
    // Marks the one transaction processed and clears its error message, through
    // updateRouteTransactionStatusAsProcessed.
    updateRouteTransactionStatusAsProcessed(idRouteTransaction);
  }

  @Override
  public void updateRouteTransactionStatusAsError(long routeTransaction, String errorMessage) throws ServerArchipelException {
    // Sets status 2 and stores the message; the approval columns are left as they were.
    execute("update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSERRORMESSAGE = ? where ROUTETRANSACTION_ID = ?", PROCESS_ERROR,
        errorMessage, routeTransaction);
  }

  @Override
  public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
    return getCollection(sc);
  }

  @Override
  public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long contractId, int applicableTransForProcessing) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getContractApprovedTransForAddOrModifyDeliveryBilling is not written yet");
  }

  @Override
  public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long contractId, int applicableTransForProcessing) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getContractApprovedTransForQuitProductOrDeliveryBilling is not written yet");
  }

  @Override
  public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routeTransactionToUpdate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreen is not written yet");
  }

  @Override
  public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routeTransactionBeingChanged) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment is not written yet");
  }

  @Override
  public boolean existOpenTransactionsForContract(List<Long> contractIds) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.existOpenTransactionsForContract is not written yet");
  }

  @Override
  public void approveRejectContractAdjustments(List<RouteTransaction> transSelected, int status) throws ServerArchipelException {
    // Runs one update per transaction, each stamped with its own current time and the current
    // user. The status is written as given, and an empty list changes nothing.
    for (RouteTransaction rt : transSelected) {
      execute("update ROUTETRANSACTION set APPROVALSTATUS = ?, APPROVALTIMESTAMP = ?, APPROVEDBYSYSTEMUSERID = ? where ROUTETRANSACTION_ID = ?",
          status, java.time.LocalDateTime.now(), getSysUserID(), rt.getID());
      // The in-memory object gets the new status so the caller's list matches the table, but it
      // does not get the approval time or approver.
      rt.setApprovalStatus(status);
    }
  }

  @Override
  public boolean isTransactionAlreadyUploaded(TransactionDTO transactionDTO, double sdSequenceNumber) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.isTransactionAlreadyUploaded is not written yet");
  }

  @Override
  public boolean isRouteTransactionAlreadyProcessed(RouteTransaction routeTransaction, int i) throws ServerArchipelException {
    // The second argument is the PROCESSSTATUS value to test; for example, 1 asks whether the
    // transaction was processed.
    return firstRow("select 1 from ROUTETRANSACTION where ROUTETRANSACTION_ID = ? and PROCESSSTATUS = ?", rs -> Boolean.TRUE, routeTransaction.getID(), i) != null;
  }

  @Override
  public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc) throws ServerArchipelException {
    ArrayList<RouteTransaction> l = getCollection(sc);
    // Filtering happens in memory after the criteria query. Only approved rows stay, and of those
    // only ones not yet processed, so status 0 and error status 2 both remain.
    l.removeIf(rt -> rt.getApprovalStatus() != APPROVED || rt.getProcessStatus() == PROCESSED);
    return l;
  }

  @Override
  public int getNumberOfItemsScannedForReturn(long routeControlId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getNumberOfItemsScannedForReturn is not written yet");
  }

  @Override
  public long getRouteControlFromRouteTransaction(long idRouteTransaction, long plantID) throws ServerArchipelException {
    Long value = firstRow("select ROUTECONTROL_ID from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?", rs -> rs.getLong(1), idRouteTransaction);
    // Returns 0 when the transaction does not exist.
    return value == null ? 0 : value;
  }

  @Override
  public long getRouteTransactionWithNewRouteControlForUndeliverableStop(long idStop) throws ServerArchipelException {
    // max() always yields one row. With no transaction on the stop the value is NULL, which
    // getLong returns as 0.
    return firstRow("select max(ROUTETRANSACTION_ID) from ROUTETRANSACTION where STOP_ID = ?", rs -> rs.getLong(1), idStop);
  }

  @Override
  public DTORouteCheckInCounts getTabsCountsForRouteCheckInScreen(long selectedBusinessUnitID, String checkInUnitBuildStatus) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getTabsCountsForRouteCheckInScreen is not written yet");
  }

  @Override
  public List<RouteTransaction> getApprovedUIServiceTransactions(long plantCompanyId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteTransaction.getApprovedUIServiceTransactions is not written yet");
  }

  @Override
  public void updateRouteTransactionStatusAsProcessed(long idRouteTransaction) throws ServerArchipelException {
    // Clearing PROCESSERRORMESSAGE removes any text left by an earlier failed run.
    execute("update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSERRORMESSAGE = null where ROUTETRANSACTION_ID = ?", PROCESSED,
        idRouteTransaction);
  }

  @Override
  public boolean existsApplyPaymentTransaction(long routeControlId, long customerId, long invoiceHeaderId) throws ServerArchipelException {
    // NUMBERVALUE1 must be positive, as in getApplyPaymentTransactionsForRoute, and NUMBERVALUE2
    // must be the invoice, as in updateTransWithIHToProcessed. Approval and process status are not
    // checked here.
    return firstRow("select 1 from ROUTETRANSACTION where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ? and NUMBERVALUE2 = ? "
        + "and NUMBERVALUE1 > 0", rs -> Boolean.TRUE, routeControlId, customerId, invoiceHeaderId) != null;
  }

  @Override
  public List<RouteTransaction> getApprovedOneOffTransactions(long routeControlId) throws ServerArchipelException {
    // the approved, unprocessed order lines (NUMBERVALUE3/4/5: product, size, finishing method) of the route control
    return rows("where ROUTECONTROL_ID = ? and APPROVALSTATUS = ? and nvl(PROCESSSTATUS, 0) = 0 and NUMBERVALUE3 > 0 order by ROUTETRANSACTION_ID",
        routeControlId, APPROVED);
  }

}
