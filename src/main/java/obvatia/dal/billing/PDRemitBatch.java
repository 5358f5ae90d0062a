/*
 * Stores and queries remit batches in the REMITBATCH table through JDBC on the current
 * transaction's connection. The constructor supplies the base delegate's SQL strings, and
 * createOrStore and loadInfo bind and read them by position. Other methods list batches with
 * status text, first route and a sum of AR transactions; they also find open or closed batches for
 * a business unit and date, and update totals or status directly. A payment type of 999 stands for
 * a NULL PAYMENTTYPE column in both directions. A new batch is inserted with batch number -999,
 * which actionsAfterCreatePO then replaces from a per-business-unit sequence.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Class PDRemitBatch is a delegate.
 */

@Repository
public final class PDRemitBatch
  extends PersistenceDelegate<RemitBatch>
  implements IPDRemitBatch {

  /**
   * Separator placed between the resource-bundle message fragments that
   * findRemitBatchOrCreateNewOne joins for sequence errors.
   */
  private static final String SP = " "; 

  /**
   * Placeholder and column order in these strings must match the positional binding in
   * createOrStore and the positional reads in loadInfo; changing one means changing the other.
   */
  public PDRemitBatch() {
    // Nine placeholders: the new remitbatch_id first, then the eight fields in the order
    // createOrStore binds them.
    CREATE = "insert into REMITBATCH (remitbatch_id, batchnumber, batchdate, "
        + "businessunit_id, status_id, totalamount \t, systemuser_id, "
        + "timestamp, paymenttype) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // The eight fields come first and remitbatch_id last, which is why createOrStore binds the ID
    // at the end only when not creating.
    STORE = "update REMITBATCH set batchnumber = ?, batchdate = ?, "
        + "businessunit_id = ?, status_id = ?, "
        + " \ttotalamount = ?, systemuser_id = ?, timestamp = ?, "
        + "paymenttype = ?  "
        + " where remitbatch_id = ?";

    // loadInfo reads these columns by position 2 to 9, so paymenttype must stay ninth.
    LOAD = "select remitbatch_id, batchnumber, batchdate, businessunit_id, "
        + "status_id, totalamount "
        + "\t, systemuser_id, timestamp, paymenttype "
        + "from REMITBATCH where remitbatch_id = ? ";

    REMOVE = "delete from REMITBATCH where remitbatch_id = ?";
    // The for update clause locks the selected row until the surrounding transaction ends.
    LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REMITBATCH "
        + "where remitbatch_id = ?  for update";
  }

  /**
   * Runs after the insert, when the row holds the -999 placeholder set by createOrStore. The
   * sequence name is SEQ_REMITBATCH_ plus the business unit code, so a unit with code 12 draws
   * from SEQ_REMITBATCH_12. The code must already be loaded on the BusinessUnit, which
   * findRemitBatchOrCreateNewOne does before it calls create.
   */
  @Override
  protected void actionsAfterCreatePO(RemitBatch rb) throws
      ServerArchipelException {
    try {
      // -999 marks a batch number not yet taken from the business unit sequence
      if (rb.getBatchNumber() == -999) {
        rb.setBatchNumber(getSequenceNextVal("SEQ_REMITBATCH_" +
            rb.getBusinessUnit().getCode()));
      }
    }
    catch (Exception e) {
      // Any failure in the lookup or the sequence call is rethrown as a ServerArchipelException
      // that carries only the original message.
      throw new ServerArchipelException(e.getMessage(), "");
    }
    // Writes the new batch number back through the STORE statement; this runs even when the number
    // was not -999.
    storeInfo(rb);
    return;
  }

  /**
   * Builds one query joining REMITBATCH to STATUS, adds any criteria clause, and turns each row
   * into a RemitBatch. For each row it also runs a route lookup and a genericGetAll over AR
   * transactions, so one listing costs several extra queries per batch. If an SQLException is
   * handled, the result may be null or only partly filled.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    String sqlStatementForRouteInfo = null;
    PreparedStatement stmtForRouteInfo = null;
    ResultSet rsForRouteInfo = null;

    try {
      // SQL and cursor construction
      String sqlStatement =
          " SELECT A.REMITBATCH_ID, \n " +
          "A.BATCHNUMBER, \n " +
          "A.BATCHDATE, \n " +
          "A.BUSINESSUNIT_ID, \n " +
          "A.STATUS_ID, \n " +
          "A.TOTALAMOUNT, \n " +
          "A.SYSTEMUSER_ID, \n " +
          "A.TIMESTAMP, \n STATUS.CODE, \n" +
          getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS",
                                     String.valueOf(getSession().
                                         getCurrentLanguage().
                                         getID())) +
          " DESCR, \n " +
          " (SELECT MIN(AR.ROUTE_ID) FROM ARTRANSACTION AR " +
          "WHERE AR.REMITBATCH_ID = A.REMITBATCH_ID) MINROUTE_ID,\n" +
          " nvl(A.PAYMENTTYPE, 999) \n FROM REMITBATCH A, STATUS \n" +
          "\tWHERE A.STATUS_ID = STATUS.STATUS_ID ";

      // If a where clause was built, add it
      String sqlWhere = getSQLWhere(sc);
      // The fixed SQL already ends in a WHERE condition, so the criteria clause is joined with
      // AND. Its column names come from getDBColumnByProperty and use the aliases A and STATUS.
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      // Bind variables
      int idx = 1;
      // Binding starts at 1 because the fixed part of the statement has no placeholders of its
      // own.
      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
      }

      //locate Route info
      sqlStatementForRouteInfo =
          "select routenumber, description from route where route_id = ?";
      // Prepared once outside the loop and rebound for each batch, then closed in the outer
      // finally.
      stmtForRouteInfo = con.prepareStatement(sqlStatementForRouteInfo);

      rs = stmt.executeQuery();

      // Convert a resultset object into a ArrayList object
      al = new ArrayList(rs.getFetchSize());
      // Overwritten from column 11 on every row, so no route value carries over between batches.
      long minRouteID = 0;

      while (rs.next()) {
        RemitBatch remitbatch;
        long id = rs.getLong(1);
        remitbatch = new RemitBatch(id);
        remitbatch.setBatchNumber(rs.getLong(2));
        remitbatch.setBatchDate(rs.getDate(3));
        long id4 = rs.getLong(4);
        // wasNull must be checked right after getLong(4), because getLong returns 0 for SQL NULL.
        if (rs.wasNull()) {
          remitbatch.setBusinessUnit(null);
        }
        else {
          remitbatch.setBusinessUnit(new BusinessUnit(id4));
        }
        remitbatch.setStatus(new Status(rs.getLong(5)));
        remitbatch.setTotalAmount(rs.getDouble(6));
        remitbatch.setSystemUserID(rs.getLong(7));
        remitbatch.setTimestamp(rs.getTimestamp(8));
        // Column 9 is the status code and column 10 the description from the language subselect.
        // The description becomes the status's single DescriptionObject, tagged 'U', for the
        // session's current language.
        remitbatch.getStatus().setCode(rs.getString(9));
        ArrayList allDescriptions = new ArrayList();
        allDescriptions.add(new DescriptionObject('U', this.getSession().
                                                  getCurrentLanguage(),
                                                  rs.getString(10)));
        remitbatch.getStatus().setAllDescriptions(allDescriptions);
        //load route info
        long idr = rs.getLong(11);
        // Column 11 is MIN(ROUTE_ID) over the batch's AR transactions. It is NULL when the batch
        // has none, and getLong then yields 0.
        minRouteID = idr;
        if (rs.wasNull()) {
          remitbatch.setRoute(null);
        }
        else {
          remitbatch.setRoute(new Route(idr));
        }
        // A value of 0 skips the lookup, so getRoute() is only dereferenced after a Route was set
        // at the line above.
        if (minRouteID > 0) {
          try {
            stmtForRouteInfo.setLong(1, minRouteID);
            rsForRouteInfo = stmtForRouteInfo.executeQuery();
            // Selected by route_id, so the loop normally sets number and description once. If
            // there are several rows, the last one wins.
            while (rsForRouteInfo.next()) {
              remitbatch.getRoute().setRouteNumber(rsForRouteInfo.getInt(1));
              remitbatch.getRoute().setDescription(rsForRouteInfo.getString(2));
            }
          }
          finally {
            if (rsForRouteInfo != null) {
              rsForRouteInfo.close();
            }
          }
        }
        //load paymenttype
        remitbatch.setPaymentType(rs.getInt(12));
        //compute the total amount of each remitbatch from its AR transactions
        SelectionCriteria selCrit = new SelectionCriteria();
        // Matches AR transactions of this batch whose refundTransaction is null. The literal
        // string "null" is passed as the condition value.
        selCrit.addCondition("RemitBatch", SelectionCriteria.EQUAL, Long.valueOf(remitbatch.getID()), SelectionCriteria.AND);
        selCrit.addCondition("refundTransaction", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
        ArrayList remittances = genericGetAll(selCrit, ARTransaction.class);
        // computedAmount is set only when at least one transaction matches, and is otherwise left
        // at the RemitBatch default. For example, amounts 100.0 and -20.5 give 79.5.
        if (remittances != null && !remittances.isEmpty()) {
          double computedAmount = 0;
          Iterator it = remittances.iterator();
          ARTransaction arTransaction = null;
          while (it.hasNext()) {
            arTransaction = (ARTransaction) it.next();
            computedAmount = computedAmount + arTransaction.getAmount();
          }
          remitbatch.setComputedAmount(computedAmount);
        }
        al.add(remitbatch);
      }
    }
    catch (SQLException e) {
      // Hands the SQL error to the server handler; if that returns, the list built so far, or
      // null, is returned.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      try {
        // Closes the main cursor and statement before the route statement.
        DbUtils.close(rs, stmt);
        if (stmtForRouteInfo != null) {
          stmtForRouteInfo.close();
        }
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

  /**
   * Receives the LOAD statement from the base delegate and binds only the ID. It fills fields from
   * columns 2 to 9, and status and business unit get only their IDs. A missing row raises an
   * SQLException with the NO_DATA_FOUND code.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, RemitBatch remitbatch) throws
      Exception {

    ResultSet rs = null;

    try {
      stmt.setLong(1, remitbatch.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {
        remitbatch.setBatchNumber(rs.getLong(2));
        remitbatch.setBatchDate(rs.getDate(3));
        long id4 = rs.getLong(4);
        if (rs.wasNull()) {
          remitbatch.setBusinessUnit(null);
        }
        else {
          remitbatch.setBusinessUnit(new BusinessUnit(id4));
        }
        // Status carries only its ID here; loadDetails loads the rest of it.
        remitbatch.setStatus(new Status(rs.getLong(5)));
        remitbatch.setTotalAmount(rs.getDouble(6));
        remitbatch.setSystemUserID(rs.getLong(7));
        remitbatch.setTimestamp(rs.getTimestamp(8));
        int paymType = rs.getInt(9);
        // The same 999-for-NULL rule that createOrStore reverses when writing.
        remitbatch.setPaymentType( (!rs.wasNull()) ? paymType : 999); //default, if paymenttype is null
      }
      else {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public void loadDetails(RemitBatch remitbatch) throws ServerArchipelException {
    // Loads only the status. The business unit stays as a bare ID object.
    genericLoadInfo(remitbatch.getStatus());
  }

  /**
   * Shared binder for the CREATE and STORE statements. Both share the middle eight placeholders
   * and differ only in where the ID goes. It returns the new ID on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po,
                            long sysUserID, boolean createOperation) throws
      Exception {

    long id = 0;
    int index = 1;
    RemitBatch remitbatch = (RemitBatch)po;

    if (createOperation) {
      // The new ID comes from getTableNextID for REMITBATCH and is set on the object before the
      // insert runs.
      id = getTableNextID(Transaction.getConnection(), "REMITBATCH");
      stmt.setLong(index++, id);
      po.setID(id);
      // Any batch number the caller set is overwritten; actionsAfterCreatePO swaps this marker for
      // a sequence value after the insert.
      remitbatch.setBatchNumber(-999);
    }

    stmt.setLong(index++, remitbatch.getBatchNumber());
    stmt.setDate(index++, remitbatch.getBatchDate());
    // Business unit and status must be non-null, since getID is called on them directly.
    stmt.setLong(index++, remitbatch.getBusinessUnit().getID());
    stmt.setLong(index++, remitbatch.getStatus().getID());
    stmt.setDouble(index++, remitbatch.getTotalAmount());
    stmt.setLong(index++, sysUserID);
    // The timestamp is always the current server time, not the value held on the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    //paymentType 999 is stored as null
    if (remitbatch.getPaymentType() != 999) {
      stmt.setInt(index++, remitbatch.getPaymentType());
    }
    else {
      stmt.setNull(index++, Types.NUMERIC);
    }

    // In the update the ID fills the ninth placeholder, the WHERE clause of STORE.
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();
    // Only the update checks the row count; zero rows means the batch ID no longer exists and is
    // reported as NO_DATA_FOUND.
    if (!createOperation
        && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, RemitBatch po, long sysUserID) throws
      Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, RemitBatch po, long sysUserID) throws
      Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("BatchDate")) {
      return "A.BATCHDATE";
    }
    else if (property.equals("businessUnit")) {
      return "A.BUSINESSUNIT_ID";
    }
    else if ("status_code".equals(property)) {
      return "STATUS.CODE";
    }
    else if ("status_type".equals(property)) {
      return "STATUS.STATUSTYPE";
    }
    else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }

  /**
   * method loads the code of the business unit and creates a new
   * in-progress RemitBatch for it
   * @param customerID long
   * @param bu BusinessUnit
   * @return RemitBatch
   */
  @Override
  public RemitBatch findRemitBatchOrCreateNewOne(long customerID,
      BusinessUnit bu) throws ServerArchipelException {
    // Reads the business unit code first because actionsAfterCreatePO builds the sequence name
    // from it. It then fills a new batch with today's date, in-progress status and zero total, and
    // creates it. Sequence failures are reported with settlement messages naming the unit code.
    // The batch object is returned even after a handled error.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    RemitBatch rb = new RemitBatch();

    try {
      //get business unit code
      stmt = con.prepareStatement(
          "select b.code from businessunit b where b.businessunit_id = ?");
      stmt.setLong(1, bu.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {
        // The code is written onto the caller's BusinessUnit object, which the new batch then
        // references.
        bu.setCode(rs.getString(1));
      }
      else {

        throw new ExhaustedResultSetException(getResourceBundle()
                                              .getString("No_data_found"));
      }
      // Closed early so the lookup statement is not held open while create runs its own
      // statements.
      DbUtils.close(stmt);

      // create a new remit batch
      rb.setBatchDate(new java.sql.Date(System.currentTimeMillis()));
      rb.setBusinessUnit(bu);
      // Status type "RB" with code "1" is resolved to a status ID for the session locale.
      rb.setStatus(new Status(AppServer.getInstance().getStatusID("RB", "1",
          getSession().getLocale()))); //In progress
      rb.setTotalAmount(0);
      // Goes through the insert path: createOrStore with createOperation true, then
      // actionsAfterCreatePO to assign the batch number.
      create(rb);
    }
    catch (SequenceNotFound snf) {
      // Builds the message from three settlement texts and the unit code, separated by SP.
      ExceptionHandlerServer.handle(snf,
                                    getSettlementResourceBundle().getString(
          "msgCompleteSettlement_17") +
                                    SP +
                                    getSettlementResourceBundle().getString(
          "msgPDProduct19") + SP +
                                    getSettlementResourceBundle().getString(
          "msgCompleteSettlement_18") +
                                    SP + bu.getCode());

    }
    catch (SeqNextValFailure snvf) {
      ExceptionHandlerServer.handle(snvf,
                                    getSettlementResourceBundle().getString(
          "msgCompleteSettlement_17") +
                                    SP +
                                    getSettlementResourceBundle().getString(
          "msgCompleteSettlement_19") + SP +
                                    getSettlementResourceBundle().getString(
          "msgCompleteSettlement_18") +
                                    SP + bu.getCode());
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return rb;
  }

  @Override
  public void getMinRouteForRemitBatch(RemitBatch rb) throws
      ServerArchipelException {

    // MIN over no rows still returns one row holding NULL, so a batch without AR transactions gets
    // a null route. Otherwise the route is created and fully loaded through genericLoadInfo.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = " select min(at.route_id) from artransaction at " +
        " where at.remitbatch_id = ? ";
    try {
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, rb.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {
        long idr = rs.getLong(1);
        if (rs.wasNull()) {
          rb.setRoute(null);
        }
        else {
          rb.setRoute(new Route(idr));
          genericLoadInfo(rb.getRoute());
        }
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return;
  }

  @Override
  public RemitBatch findRemitBatch(long batchNo, long bu_ID) throws
      ServerArchipelException {

    // Returns a partial RemitBatch holding only the ID, the status ID and the given batch number.
    // It returns null when no row matches. With several matching rows, only the first is used.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    RemitBatch rb = null;
    String sqlStatement =
        " select rb.remitbatch_id, rb.status_id \n " +
        " from remitbatch rb\n where rb.batchnumber = ? \n   " +
        "and rb.businessunit_id = ? ";
    try {
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, batchNo);
      stmt.setLong(2, bu_ID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        long idr = rs.getLong(1);
        if (!rs.wasNull()) {
          rb = new RemitBatch(idr);
          rb.setStatus(new Status(rs.getLong(2)));
          rb.setBatchNumber(batchNo);
        }
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return rb;
  }

  /**
   * *************************************************************************
   * it finds Remit Batch for Payment Type - Payment by Web for current day
   * ***************************************************************************
   * @param buId long BusinessUnit ID
   * @return DTODouble long Number1 - Remit Batch ID
                        double Number2 - total amount of Remit Batch
   * @throws ServerArchipelException
   */
  @Override
  public DTODouble getRemitBatchForWebPayment(long buId) throws
      ServerArchipelException {

    // Looks for an in-progress batch of payment type 10 for the unit dated today. It returns the
    // batch ID and stored total, or null when none matches.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DTODouble remitBatchIdAndAmount = null;
    final String sqlStatement =
        "select RB.REMITBATCH_ID, RB.TOTALAMOUNT " +
        " from REMITBATCH RB " +
        "where RB.BUSINESSUNIT_ID = ? " +
        "  and RB.BATCHDATE = ? " +
        "  and RB.PAYMENTTYPE = ? " +
        "  and RB.STATUS_ID = ?";

    try {
      stmt = con.prepareStatement(sqlStatement);
      // Resolved on each call from status type "RB", code "1".
      long remitBatchStatusInProgress = AppServer.getInstance().getStatusID(
          "RB", "1", getSession().getLocale());
      stmt.setLong(1, buId);
      stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
      stmt.setInt(3, 10); //Payment by Web
      stmt.setLong(4, remitBatchStatusInProgress);

      rs = stmt.executeQuery();

      if (rs.next()) {
        // The ID goes into the DTODouble constructor (Number1) and the total into Number2.
        remitBatchIdAndAmount = new DTODouble(rs.getLong(1));
        remitBatchIdAndAmount.setNumber2(rs.getDouble(2));
      }

    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return remitBatchIdAndAmount;
  }

  /**
   * computes and returns totalAmount of RemitBatch
   * @param remitbatch_id long
   * @return double
   * @throws ServerArchipelException
   */
  @Override
  public double getTotalAmountOfRemitBatch(long remitbatch_id) throws
      ServerArchipelException {
    // SUM always returns one row. For a batch without transactions the sum is NULL, which
    // getDouble reads as 0.0. Unlike getCollection, this sum has no refundTransaction filter, so
    // all AR transactions of the batch count.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    double totalAmount = 0.0;

    try {
      // Statement construction
      stmt = con.prepareStatement(
          "select sum(art.amount) from artransaction art " +
          "where art.remitbatch_id = ? \n");
      stmt.setLong(1, remitbatch_id);
      rs = stmt.executeQuery();
      if (rs.next()) {
        totalAmount = rs.getDouble(1);
      }
      else {

        throw new ExhaustedResultSetException(getResourceBundle()
                                              .getString("No_data_found"));
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return totalAmount;
  }

  /**
   * increases (decreases if amount is negative) total amount of Remit Batch
   * @param remitBatchID long
   * @param totalAmount double
   * @throws ServerArchipelException
   */
  @Override
  public void increaseRBTotalAmount(long remitBatchID, double totalAmount) throws
      ServerArchipelException {

    // Adds in SQL relative to the stored value, so the caller need not read the total first. For
    // example, a stored 150.0 with an amount of -30.0 becomes 120.0. The row count is not checked,
    // so an unknown ID changes nothing and raises no error.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      final String sqlStatement =
          "update REMITBATCH RB " +
          "   set RB.TOTALAMOUNT   = RB.TOTALAMOUNT + ?, " +
          "       RB.SYSTEMUSER_ID = ?, " +
          "       RB.TIMESTAMP     = ? " +
          " where RB.REMITBATCH_ID = ?";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setDouble(index++, totalAmount);
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, remitBatchID);

      stmt.executeUpdate();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * method updates total sum of RemitBatch
   * @param remitbatch_ID long
   * @param totalAmount double
   * @throws ServerArchipelException
   */
  @Override
  public void updateRBTotalAmount(long remitbatch_ID, double totalAmount) throws
      ServerArchipelException {
    // Overwrites the stored total with the given value, unlike increaseRBTotalAmount, which adds
    // to it. User and timestamp are set from the session and the clock.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement =
          " update remitbatch rb \n " +
          "  set rb.totalamount = ?, rb.systemuser_id = ?, rb.timestamp = ? \n " +
          "where rb.remitbatch_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setDouble(index++, totalAmount);
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(
          index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, remitbatch_ID);

      stmt.executeUpdate();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        DbUtils.close(stmt);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * closes a RemitBatch (sets status to Complete - "2")
   * @param remitbatch_ID long
   * @throws ServerArchipelException
   */
  @Override
  public void closeRemitBatch(long remitbatch_ID) throws ServerArchipelException {
    // Sets the status resolved from type "RB", code "2", and also stamps the current user and
    // time. The row count is not checked.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      long statusRB_Completed = AppServer.getInstance().getStatusID("RB", "2",
          getSession().getLocale());

      String sqlStatement =
          " update remitbatch rb \n " +
          "  set rb.status_id = ?, rb.systemuser_id = ?, rb.timestamp = ? \n " +
          "where rb.remitbatch_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, statusRB_Completed);
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(
          index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, remitbatch_ID);
      stmt.executeUpdate();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        DbUtils.close(stmt);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Method checks that the Business Unit is one of the current user's
   * Business Units, or that the Customer's invoice Business Unit is one of
   * them, as defined in BUPUG.
   * @param businessUnitID long
   * @param customerID long
   * @return boolean
   */
  @Override
  public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long
      businessUnitID, long customerID) throws ServerArchipelException {

    // Returns true if either branch of the UNION ALL yields a row. The first branch checks the
    // unit against the current user's group units. The second checks whether the customer's
    // invoice business unit is among them. The current user's ID is bound twice, once per branch.
    // After a handled exception the result is false.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
          "SELECT 1\n" +
          "  FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
          "       USERGROUP                 UG,\n" +
          "       SYSTEMUSER                SU\n" +
          " WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
          "   AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
          "   AND SU.SYSTEMUSER_ID = ? \n" +
          "   AND BUPUG.BUSINESSUNIT_ID = ? \n" +
          "UNION ALL\n" +
          "SELECT 2\n" +
          "  FROM CUSTOMERACTIVITIES CA\n" +
          " WHERE CA.INVOICEBUSINESSUNIT_ID IN\n" +
          "       (SELECT BUPUG.BUSINESSUNIT_ID\n" +
          "          FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
          "               USERGROUP                 UG,\n" +
          "               SYSTEMUSER                SU\n" +
          "         WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
          "           AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
          "           AND SU.SYSTEMUSER_ID = ? )\n" +
          "   AND CA.CUSTOMER_ID = ? \n";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getSysUserProfile().getID());
      stmt.setLong(2, businessUnitID);
      stmt.setLong(3, getSession().getSysUserProfile().getID());
      stmt.setLong(4, customerID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return true;
    }
    catch (Exception ex1) {
      ExceptionHandlerServer.handle(ex1);
      return false;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }


  //resource bundle with the settlement messages
  private ABSResourceBundle getSettlementResourceBundle() {
    return getResourceBundle("CompleteSettlement_Res");
  }

  /**
   * method finds existing closed remit batch, which refers to a business unit
   * and batchDate
   * @param businessUnitID long
   * @param batchDate java.sql.Date
   * @return RemitBatch
   * @throws ServerArchipelException
   */
  @Override
  public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID,
                                                    java.sql.Date batchDate) throws
      ServerArchipelException {
    // Matches the business unit, the exact batch date and the status from type "RB", code "2".
    // Only the first matching row is read. The method returns null when nothing matches or when an
    // exception is handled.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
          "select rb.remitbatch_id, rb.businessunit_id, rb.timestamp, rb.systemuser_id, " +
          "rb.totalamount, rb.batchnumber, rb.batchdate, rb.status_id, rb.paymenttype " +
          "  from remitbatch rb " +
          " where rb.businessunit_id = ? " +
          "   and rb.batchdate = ? " +
          "   and rb.status_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      long statusCompletedID = AppServer.getInstance().getStatusID("RB", "2",
          getSession().getLocale()); //Completed
      int index = 1;
      stmt.setLong(index++, businessUnitID);
      stmt.setDate(index++, batchDate);
      stmt.setLong(index++, statusCompletedID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      //find closed Remit Batch which is previously saved in DB
      int idx = 1;
      // Columns are read in the select-list order; idx advances once per column.
      RemitBatch rb = new RemitBatch(rs.getLong(idx++));
      rb.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
      rb.setTimestamp(rs.getTimestamp(idx++));
      rb.setSystemUserID(rs.getLong(idx++));
      rb.setTotalAmount(rs.getDouble(idx++));
      rb.setBatchNumber(rs.getLong(idx++));
      rb.setBatchDate(rs.getDate(idx++));
      rb.setStatus(new Status(rs.getLong(idx++)));
      int paymType = rs.getInt(idx++);
      // A NULL payment type becomes 999, as in loadInfo.
      rb.setPaymentType( (!rs.wasNull()) ? paymType : 999); //default, if paymenttype is null
      return rb;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  /**
   * Method closes all In Progress Remit Batches for Payment Type Payment by Portal
   * for current day
   */
  @Override
  public void closeAllRemitBatchPortal() throws ServerArchipelException {
    // One UPDATE moves every in-progress batch of payment type 8 dated today to the completed
    // status. It can change any number of rows, including none.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      long statusRB_Completed = AppServer.getInstance().getStatusID("RB", "2",
          getSession().getLocale());
      long statusRB_InProgress = AppServer.getInstance().getStatusID("RB", "1",
          getSession().getLocale());

      String sqlStatement =
          " update remitbatch rb \n " +
          "  set rb.status_id = ?, rb.systemuser_id = ?, rb.timestamp = ? \n " +
          "where rb.paymenttype = ? and rb.status_id = ? and rb.batchdate = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, statusRB_Completed);
      stmt.setLong(2, getSysUserID());
      stmt.setTimestamp(
          3, new Timestamp(System.currentTimeMillis()));
      // Payment type is bound with setLong here, while the web-payment query binds its type with
      // setInt.
      stmt.setLong(4, 8); //Payment by Portal
      stmt.setLong(5, statusRB_InProgress);
      stmt.setDate(6, new java.sql.Date(System.currentTimeMillis()));
      stmt.executeUpdate();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * method searches for open remit batch with given parameters and populates it
   * to remitbatch. In case of success, populated remitbatch is returned; in case
   * of absence of open remit batch, null is returned
   * @param remitBatch RemitBatch
   * @param businessUnitID long
   * @param batchDate Date
   * @param paymentType int
   * @return RemitBatch
   * @throws ServerArchipelException
   */
  @Override
  public RemitBatch loadOpenRemitBatchForBUDateAndPaymentType(RemitBatch remitBatch,
      long businessUnitID,
      Date batchDate,
      int paymentType) throws ServerArchipelException {
    // Matches an in-progress batch by unit, date and payment type, and fills the given object, or
    // a new one when null is passed. Fields not in the select list (unit, date, status, payment
    // type) are taken from the parameters. The method returns null both when no batch matches and
    // after a handled exception.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
          "select RB.REMITBATCH_ID, " +
          "\t\t\t\tRB.TIMESTAMP, " +
          "\t\t\t\tRB.SYSTEMUSER_ID, " +
          "\t\t\t\tRB.TOTALAMOUNT, " +
          "\t\t\t\tRB.BATCHNUMBER " +
          "  from REMITBATCH RB " +
          " where RB.BUSINESSUNIT_ID = ? " +
          "   and RB.BATCHDATE = ? " +
          "   and RB.STATUS_ID = ? " +
          "   and RB.PAYMENTTYPE = ? ";

      stmt = con.prepareStatement(sqlStatement);
      // The in-progress status ID is used both as a filter and as the status set on the returned
      // batch.
      long statusInProgresID = AppServer.getInstance().getStatusID("RB", "1",
          getSession().getLocale()); //In progress
      int index = 1;
      stmt.setLong(index++, businessUnitID);
      stmt.setDate(index++, batchDate);
      stmt.setLong(index++, statusInProgresID);
      // No increment here because paymentType fills the fourth and last placeholder.
      stmt.setInt(index, paymentType);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      //populate the remitbatch
      int idx = 1;
      // Passing null lets callers obtain a fresh object, while passing an existing one fills it in
      // place.
      if (remitBatch == null) {
        remitBatch = new RemitBatch();
      }
      remitBatch.setID(rs.getInt(idx++));
      remitBatch.setBusinessUnit(new BusinessUnit(businessUnitID));
      remitBatch.setTimestamp(rs.getTimestamp(idx++));
      remitBatch.setSystemUserID(rs.getLong(idx++));
      remitBatch.setTotalAmount(rs.getDouble(idx++));
      remitBatch.setBatchNumber(rs.getLong(idx++));
      remitBatch.setBatchDate(batchDate);
      remitBatch.setStatus(new Status(statusInProgresID));
      remitBatch.setPaymentType(paymentType);
      return remitBatch;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }
}
