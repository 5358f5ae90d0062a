/*
 * Maps rows of the OVERUSEHISTORY table to OveruseHistory objects and back through JDBC, always on
 * the connection handed out by Transaction. The constructor stores the insert, update, delete,
 * select-by-ID and locking-select SQL into inherited fields, and create, store and loadInfo bind
 * or read statements built from those strings. The select lists, the insert list and the index
 * sequences in getCollection, loadInfo and createOrStore all follow one 18-column order, so a new
 * column must be added to all of them together. The remaining methods mark rows as invoiced, fetch
 * uninvoiced rows per packing note line, and test for overuse rows covered by free-of-charge
 * adjustments.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * The persistence delegate class for the OVERUSEHISTORY table
 */

@Repository
public class PDOveruseHistory extends PersistenceDelegate<OveruseHistory> implements IPDOveruseHistory {
  /**
   * Builds each SQL string once per instance and assigns it to the statement fields inherited from
   * PersistenceDelegate.
   */
  public PDOveruseHistory() {
    super();
    this.CREATE = getSQLInsert();
    this.STORE = getSQLUpdate();
    this.REMOVE = getSQLDelete();
    this.LOAD = getSQLSelectOneRecord();
    this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * Appends the criteria from getSQLWhere to the select-all query with " AND ", which works
   * because that query already ends in "where 0=0". Variables are bound only when a where clause
   * exists. Failures go to ExceptionHandlerServer. The returned list then holds whatever was built
   * before the failure, or null if the query never ran.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {

      int index;
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      long id;

      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      // The fetch size is used only as the starting capacity of the list, which grows as rows are
      // added.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        id = rs.getLong(1);
        // Column 1 (the ID) has already been read into id, so reading starts at column 2,
        // PRODUCTLISTPERDISTRIBPOINT_ID.
        index = 1;
        index++;

        OveruseHistory overusehistory = new OveruseHistory(id);
        // Referenced objects are built from their ID alone, and no join loads their other fields.
        overusehistory.setPLPD(new ProductListPerDistributionPoint(rs.getLong(index++)));
        overusehistory.setCreationTimestamp(rs.getTimestamp(index++));
        overusehistory.setDeliveryDate(rs.getDate(index++));
        overusehistory.setYear(rs.getInt(index++));
        overusehistory.setWeek(rs.getInt(index++));
        overusehistory.setContractQty(rs.getInt(index++));
        overusehistory.setComparisonQty(rs.getInt(index++));
        overusehistory.setDeliveredQty(rs.getInt(index++));
        overusehistory.setOveruseQty(rs.getInt(index++));
        overusehistory.setOveruseType(rs.getInt(index++));
        // getLong returns 0 for SQL NULL, so wasNull must be checked straight after it. A NULL key
        // becomes a null reference rather than an object with ID 0. The same pattern repeats for
        // the next three optional keys.
        long packingNoteLineID = rs.getLong(index++);
        if (rs.wasNull())
          overusehistory.setPackingNoteLine(null);
        else
          overusehistory.setPackingNoteLine(new PackingNoteLine(packingNoteLineID));

        long invoiceHeaderID = rs.getLong(index++);
        if (rs.wasNull())
          overusehistory.setInvoiceHeader(null);
        else
          overusehistory.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));

        long serviceEmployeeID = rs.getLong(index++);
        if (rs.wasNull())
          overusehistory.setServiceEmployee(null);
        else
          overusehistory.setServiceEmployee(new Employee(serviceEmployeeID));

        long emailDocumentID = rs.getLong(index++);
        if (rs.wasNull())
          overusehistory.setEmailDocument(null);
        else
          overusehistory.setEmailDocument(new EmailDocument(emailDocumentID));

        // SYSTEMUSER_ID and TIMESTAMP hold the last writer and write time, which createOrStore
        // overwrites on every insert and update.
        overusehistory.setSystemUserID(rs.getLong(index++));
        overusehistory.setTimestamp(rs.getTimestamp(index++));
        overusehistory.setBilledQty(rs.getInt(index++));

        al.add(overusehistory);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } catch (Exception e1) {
        ExceptionHandlerServer.handle(e1);
      }
    }
    return al;
  }

  /**
   * stmt must be prepared from the select-by-ID query, whose only parameter is the ID. A missing
   * row raises an SQLException carrying NO_DATA_FOUND, and the object is left untouched.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, OveruseHistory overusehistory) throws Exception {
    int index = 1;
    stmt.setLong(index++, overusehistory.getID());
    ResultSet rs = stmt.executeQuery();
    if (!rs.next()) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    // Index 2 skips the ID column, so the remaining columns are read in the same order as in
    // getCollection.
    index = 2;
    overusehistory.setPLPD(new ProductListPerDistributionPoint(rs.getLong(index++)));
    overusehistory.setCreationTimestamp(rs.getTimestamp(index++));
    overusehistory.setDeliveryDate(rs.getDate(index++));
    overusehistory.setYear(rs.getInt(index++));
    overusehistory.setWeek(rs.getInt(index++));
    overusehistory.setContractQty(rs.getInt(index++));
    overusehistory.setComparisonQty(rs.getInt(index++));
    overusehistory.setDeliveredQty(rs.getInt(index++));
    overusehistory.setOveruseQty(rs.getInt(index++));
    overusehistory.setOveruseType(rs.getInt(index++));
    long packingNoteLineID = rs.getLong(index++);
    if (rs.wasNull())
      overusehistory.setPackingNoteLine(null);
    else
      overusehistory.setPackingNoteLine(new PackingNoteLine(packingNoteLineID));

    long invoiceHeaderID = rs.getLong(index++);
    if (rs.wasNull())
      overusehistory.setInvoiceHeader(null);
    else
      overusehistory.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));

    long serviceEmployeeID = rs.getLong(index++);
    if (rs.wasNull())
      overusehistory.setServiceEmployee(null);
    else
      overusehistory.setServiceEmployee(new Employee(serviceEmployeeID));

    long emailDocumentID = rs.getLong(index++);
    if (rs.wasNull())
      overusehistory.setEmailDocument(null);
    else
      overusehistory.setEmailDocument(new EmailDocument(emailDocumentID));

    overusehistory.setSystemUserID(rs.getLong(index++));
    overusehistory.setTimestamp(rs.getTimestamp(index++));
    overusehistory.setBilledQty(rs.getInt(index++));
  }

  /**
   * Loads nothing, because this entity has no detail records to read.
   */
  @Override
  public void loadDetails(OveruseHistory po) throws ServerArchipelException {
  }

  /**
   * Serves both the insert and update statements, whose placeholders differ only in where the ID
   * sits. For an insert the ID is parameter 1, PLPD is 2 and BILLEDQTY is 18. For an update PLPD
   * is 1, BILLEDQTY is 17 and the ID is bound last as 18 for the where clause. Returns the new ID
   * on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, OveruseHistory overusehistory, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    if (createOperation) {
      // The new key is written into the object before binding, so the caller's object carries the
      // ID that was inserted.
      id = getTableNextID(Transaction.getConnection(), "OVERUSEHISTORY");
      overusehistory.setID(id);
      stmt.setLong(index++, overusehistory.getID());
    }

    // getPLPD() must not be null, otherwise this line throws NullPointerException before the
    // statement runs.
    stmt.setLong(index++, overusehistory.getPLPD().getID());

    stmt.setTimestamp(index++, overusehistory.getCreationTimestamp());

    stmt.setDate(index++, overusehistory.getDeliveryDate());

    stmt.setInt(index++, overusehistory.getYear());

    stmt.setInt(index++, overusehistory.getWeek());

    stmt.setInt(index++, overusehistory.getContractQty());

    stmt.setInt(index++, overusehistory.getComparisonQty());

    stmt.setInt(index++, overusehistory.getDeliveredQty());

    stmt.setInt(index++, overusehistory.getOveruseQty());

    stmt.setInt(index++, overusehistory.getOveruseType());

    // index is advanced after the if/else so that both branches bind the same position. Missing
    // references are written as NUMERIC NULL.
    if (overusehistory.getPackingNoteLine() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, overusehistory.getPackingNoteLine().getID());
    index++;

    if (overusehistory.getInvoiceHeader() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, overusehistory.getInvoiceHeader().getID());
    index++;

    if (overusehistory.getServiceEmployee() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, overusehistory.getServiceEmployee().getID());
    index++;

    if (overusehistory.getEmailDocument() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, overusehistory.getEmailDocument().getID());
    index++;

    // The writer comes from the sysUserID argument and the write time from the clock, so the
    // object's own system user and timestamp are ignored on write.
    stmt.setLong(index++, sysUserID);

    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setInt(index++, overusehistory.getBilledQty());

    // For the where clause
    if (!createOperation)
      stmt.setLong(index++, overusehistory.getID());

    // An update that touches zero rows means no row has that ID, and it is reported as
    // NO_DATA_FOUND. The row count of an insert is not checked.
    int rows = stmt.executeUpdate();
    if (!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }

  /**
   * "where 0=0" is always true, so getCollection can append extra conditions without checking
   * whether a where clause already exists.
   */
  private static String getSQLSelectAll() {
    return "select OVERUSEHISTORY_ID, "
           + "PRODUCTLISTPERDISTRIBPOINT_ID, "
           + "CREATIONTIMESTAMP, "
           + "DELIVERYDATE, "
           + "YEAR, "
           + "WEEK, "
           + "CONTRACTQTY, "
           + "COMPARISONQTY, "
           + "DELIVEREDQTY, "
           + "OVERUSEQTY, "
           + "OVERUSETYPE, "
           + "PACKINGNOTELINE_ID, "
           + "INVOICEHEADER_ID, "
           + "SERVICEEMPLOYEE_ID, "
           + "EMAILDOCUMENT_ID, "
           + "SYSTEMUSER_ID, "
           + "TIMESTAMP, "
           + "BILLEDQTY "
           + "from OVERUSEHISTORY "
           + "where 0=0";
  }

  private static String getSQLSelectOneRecord() {
    return "select OVERUSEHISTORY_ID, "
           + "PRODUCTLISTPERDISTRIBPOINT_ID, "
           + "CREATIONTIMESTAMP, "
           + "DELIVERYDATE, "
           + "YEAR, "
           + "WEEK, "
           + "CONTRACTQTY, "
           + "COMPARISONQTY, "
           + "DELIVEREDQTY, "
           + "OVERUSEQTY, "
           + "OVERUSETYPE, "
           + "PACKINGNOTELINE_ID, "
           + "INVOICEHEADER_ID, "
           + "SERVICEEMPLOYEE_ID, "
           + "EMAILDOCUMENT_ID, "
           + "SYSTEMUSER_ID, "
           + "TIMESTAMP, "
           + "BILLEDQTY "
           + "from OVERUSEHISTORY "
           + "where OVERUSEHISTORY_ID = ?";
  }

  /**
   * getParams(18) supplies the value placeholders for the 18 listed columns, and the count must
   * change whenever the column list does.
   */
  private static String getSQLInsert() {
    return "insert into OVERUSEHISTORY ("
           + "OVERUSEHISTORY_ID, "
           + "PRODUCTLISTPERDISTRIBPOINT_ID, "
           + "CREATIONTIMESTAMP, "
           + "DELIVERYDATE, "
           + "YEAR, "
           + "WEEK, "
           + "CONTRACTQTY, "
           + "COMPARISONQTY, "
           + "DELIVEREDQTY, "
           + "OVERUSEQTY, "
           + "OVERUSETYPE, "
           + "PACKINGNOTELINE_ID, "
           + "INVOICEHEADER_ID, "
           + "SERVICEEMPLOYEE_ID, "
           + "EMAILDOCUMENT_ID, "
           + "SYSTEMUSER_ID, "
           + "TIMESTAMP, "
           + "BILLEDQTY "
           + ") values ( "
           + getParams(18)
           + " )";
  }

  /**
   * There are 17 SET placeholders followed by the ID in the where clause, 18 parameters in total,
   * matching the binding order in createOrStore.
   */
  private static String getSQLUpdate() {
    return "update OVERUSEHISTORY set "
           + "PRODUCTLISTPERDISTRIBPOINT_ID = ?, "
           + "CREATIONTIMESTAMP = ?, "
           + "DELIVERYDATE = ?, "
           + "YEAR = ?, "
           + "WEEK = ?, "
           + "CONTRACTQTY = ?, "
           + "COMPARISONQTY = ?, "
           + "DELIVEREDQTY = ?, "
           + "OVERUSEQTY = ?, "
           + "OVERUSETYPE = ?, "
           + "PACKINGNOTELINE_ID = ?, "
           + "INVOICEHEADER_ID = ?, "
           + "SERVICEEMPLOYEE_ID = ?, "
           + "EMAILDOCUMENT_ID = ?, "
           + "SYSTEMUSER_ID = ?, "
           + "TIMESTAMP = ?, "
           + "BILLEDQTY = ? "
           + " where OVERUSEHISTORY_ID = ? ";
  }

  private static String getSQLDelete() {
    return "delete from OVERUSEHISTORY "
           + "where OVERUSEHISTORY_ID = ? ";
  }

  /**
   * "for update" locks the row until the transaction ends and returns its last writer and write
   * time.
   */
  private static String getLockAndGetUpdateInfo() {
    return "select SYSTEMUSER_ID, TIMESTAMP "
           + "from OVERUSEHISTORY "
           + "where OVERUSEHISTORY_ID = ? for update ";
  }

  @Override
  public long create(PreparedStatement stmt, OveruseHistory obj, long sysUserID) throws Exception {
    return createOrStore(stmt, obj, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, OveruseHistory obj, long sysUserID) throws Exception {
    createOrStore(stmt, obj, sysUserID, false);
  }

  /**
   * Links every given row to invoiceHeader in one statement, stamping all of them with the current
   * system user and a single shared timestamp. A null or empty list returns before any SQL runs.
   * invoiceHeader must be non-null.
   */
  @Override
  public void setLinesToInvoiced(ArrayList<OveruseHistory> ouhLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    try {
      if (ouhLines == null || ouhLines.isEmpty())
        return;

      String sqlStatement = "update OVERUSEHISTORY set "
                    + "INVOICEHEADER_ID = ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where "
                    + prepareConditionsForSqlInSplitted("OVERUSEHISTORY_ID", ouhLines.size());
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, invoiceHeader.getID());
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(index++, timestamp);
      // The IDs fill the placeholders that prepareConditionsForSqlInSplitted generated for
      // ouhLines.size() values, in list order. With three lines, parameters 1–3 are the header,
      // user and time, and 4–6 are the IDs.
      for (int i = 0; i < ouhLines.size(); i++) {
        stmt.setLong(index++, ouhLines.get(i).getID());
      }
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Returns uninvoiced overuse rows of type 1, keyed by packing note line ID, with only ID and
   * billed quantity set. If several rows share a packing note line, the last one read replaces the
   * earlier ones in the map. A null ID list throws before any query.
   */
  @Override
  public HashMap<Long,OveruseHistory> getAllOveruseHistoryToInvoice(ArrayList<Long> packingNoteLineIDs) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    HashMap<Long,OveruseHistory> allOveruseHistoryPerPNL = new HashMap();

    // Split the IDs into chunks of 1000 to keep each IN list within limits
    AtomicInteger counter = new AtomicInteger();
    // Groups IDs by position divided by 1000, so 2500 IDs give chunks of 1000, 1000 and 500, and
    // each chunk is queried separately. The counter is an AtomicInteger because the lambda cannot
    // reassign a local variable.
    Collection<List<Long>> result = packingNoteLineIDs.stream()
      .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / 1000))
      .values();

    Iterator itc = result.iterator();
    while (itc.hasNext()) {
      // Each chunk has its own try block, so after a handled failure the loop continues with the
      // next chunk.
      try {
        ArrayList<Long> pnlIDs = (ArrayList)itc.next();
        // NVL(...,0)=0 treats both NULL and 0 as "not yet invoiced". "for update" locks the
        // selected rows for the rest of the transaction.
        String sqlStatement = "select OUH.OVERUSEHISTORY_ID,\n" +
                              "       OUH.BILLEDQTY, OUH.PACKINGNOTELINE_ID\n" +
                              "  from OVERUSEHISTORY OUH\n" +
                              " where NVL(OUH.INVOICEHEADER_ID, 0) = 0\n" +
                              "   and OUH.OVERUSETYPE = ?\n" +
                              "   and " + prepareConditionsForSqlInSplitted("OUH.PACKINGNOTELINE_ID", pnlIDs, pnlIDs.size()) +
                              "\n for update of OUH.OVERUSEHISTORY_ID";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setInt(1, 1);
        rs = stmt.executeQuery();
        while (rs.next()) {
          OveruseHistory ouh = new OveruseHistory();
          ouh.setID(rs.getLong(1));
          ouh.setBilledQty(rs.getInt(2));
          allOveruseHistoryPerPNL.put(rs.getLong(3), ouh);
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(rs, stmt);
      }
    }

    return allOveruseHistoryPerPNL;
  }

  /**
   * Returns true when at least one type-1 overuse row exists for the PLPD while that PLPD has a
   * free-of-charge adjustment of type 1 or 4 in force on deliveryDate. deliveryDate is compared
   * only with the adjustment period, never with the overuse row's own DELIVERYDATE.
   */
  @Override
  public boolean existsOveruseHistoryForPLPD(Long plpdID, Date deliveryDate) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement;
      sqlStatement = "select OUH.OVERUSEHISTORY_ID "
                     + " from OVERUSEHISTORY OUH, FREEOFCHARGEADJUSTMENT FOCA"
                     + " where FOCA.ADJUSTMENTTYPE in (1,4)"
                     + " and FOCA.ADJUSTMENTDATE <= ? and ? < FOCA.EXPIRATIONDATE "
                     + "   and OUH.PRODUCTLISTPERDISTRIBPOINT_ID = ?  "
                     + " and OUH.OVERUSETYPE = 1"
                     + " and FOCA.PRODUCTLISTPERDISTRIBPOINT_ID = OUH.PRODUCTLISTPERDISTRIBPOINT_ID" +
                       "";

      stmt = con.prepareStatement(sqlStatement);

      // The same date fills both placeholders: ADJUSTMENTDATE <= date < EXPIRATIONDATE. The start
      // is inclusive and the end exclusive, so a delivery date equal to EXPIRATIONDATE does not
      // match.
      stmt.setDate(1, deliveryDate);
      stmt.setDate(2, deliveryDate);
      stmt.setLong(3, plpdID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      } else
        return true;

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    // Reached only when the query failed and ExceptionHandlerServer returned instead of throwing.
    return false;
  }

}
