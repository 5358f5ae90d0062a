/*
 * Keeps one ROUTECONTROLEXTRAINFO row per route control, keyed by the route control's id, and
 * reads and writes its status columns. The full-row paths (create, bindFields, readDataIntoObject,
 * getCollection) cover only tax status and Vertex batch plus the audit columns. The packing, truck
 * loading and review columns are written by single-column updates. Each of those update methods
 * first calls ensureRow, so a route control without a row gets a bare one before the update runs.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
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
 * ROUTECONTROLEXTRAINFO rows: the extra state of a route control, one row per route control keyed by its
 * id: tax status and Vertex batch, bulk packing and truck loading status, check-in review marks.
 */
@Repository
@Scope("prototype")
public class PDRouteControlExtraInfo extends PersistenceDelegate<RouteControlExtraInfo> implements IPDRouteControlExtraInfo {

  static final String COLUMNS = "ROUTECONTROL_ID, TAXSTATUS, VERTEXQUOTEBATCHID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from ROUTECONTROLEXTRAINFO ";

  public PDRouteControlExtraInfo() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ROUTECONTROLEXTRAINFO";
    CREATE = "insert into ROUTECONTROLEXTRAINFO (" + COLUMNS + ") values (" + getParams(5) + ")";
    STORE = "update ROUTECONTROLEXTRAINFO set TAXSTATUS = ?, VERTEXQUOTEBATCHID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";
    REMOVE = "delete from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?";
    LOAD = SELECT + "where ROUTECONTROL_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, RouteControlExtraInfo po, long sysUserID, int i) throws SQLException {
    // Binds TAXSTATUS, VERTEXQUOTEBATCHID, SYSTEMUSER_ID and TIMESTAMP. From create it starts at 2
    // and fills insert slots 2 to 5; starting at 1 it returns 5, the slot of STORE's where id.
    stmt.setDouble(i++, po.getTaxStatus());
    stmt.setLong(i++, po.getVertexQuoteBatchId());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public long create(PreparedStatement stmt, RouteControlExtraInfo po, long sysUserID) throws Exception {
    // keyed by the route control: the row has the id of its route control
    long newID = po.getID();
    po.setID(newID);
    stmt.setLong(1, newID);
    bindFields(stmt, po, sysUserID, 2);
    stmt.executeUpdate();
    return newID;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RouteControlExtraInfo po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setTaxStatus(rs.getDouble(i++));
    po.setVertexQuoteBatchId(rs.getLong(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private RouteControlExtraInfo readRow(ResultSet rs) throws SQLException {
    RouteControlExtraInfo po = new RouteControlExtraInfo();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<RouteControlExtraInfo> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  /** Creates the row of the route control when it has none. */
  private void ensureRow(long routeControlID) throws ServerArchipelException {
    // This is a check followed by an insert. The new row gets only the key and audit columns, so
    // every status column stays NULL until the caller's update sets one.
    if (!existsRouteControlExtraInfo(routeControlID)) {
      execute("insert into ROUTECONTROLEXTRAINFO (ROUTECONTROL_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?)", routeControlID,
          getSysUserID(), new Timestamp(System.currentTimeMillis()));
    }
  }

  @Override
  public ArrayList<RouteControlExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by ROUTECONTROL_ID", sc, this::readRow);
  }

  @Override
  public void updatePackingStatusInProgress(long routeControlID) throws ServerArchipelException {
    ensureRow(routeControlID);
    // Value 1 marks packing in progress and 2 (completePacking) marks it done. ensureRow must run
    // first, because an update with no row would change nothing.
    execute("update ROUTECONTROLEXTRAINFO set BULKPACKINGSTATUS = 1 where ROUTECONTROL_ID = ?", routeControlID);
  }

  @Override
  public void completePacking(long routeControlID, boolean cannotBeSortedByJob) throws ServerArchipelException {
    ensureRow(routeControlID);
    // The flag is stored as 1 for true and 0 for false.
    execute("update ROUTECONTROLEXTRAINFO set BULKPACKINGSTATUS = 2, CANNOTBESORTEDBYJOB = ? where ROUTECONTROL_ID = ?",
        cannotBeSortedByJob ? 1 : 0, routeControlID);
  }

  @Override
  public int getRouteBulkPackingStatus(long routeControlID) throws ServerArchipelException {
    // nvl turns an unset status into 0, and a missing row makes firstRow return null, which is
    // also mapped to 0. Callers therefore get 0 in both cases; 1 and 2 come only from the update
    // methods here.
    Integer value = firstRow("select nvl(BULKPACKINGSTATUS, 0) from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?", rs -> rs.getInt(1), routeControlID);
    return value == null ? 0 : value;
  }

  @Override
  public void updateTruckLoadingStatusInProgress(long routeControlID) throws ServerArchipelException {
    ensureRow(routeControlID);
    // Uses the same scheme as bulk packing: 1 is in progress, 2 (finishTruckLoading) is done.
    execute("update ROUTECONTROLEXTRAINFO set TRUCKLOADINGSTATUS = 1 where ROUTECONTROL_ID = ?", routeControlID);
  }

  @Override
  public boolean existsRouteControlExtraInfo(long routeControlID) throws ServerArchipelException {
    // firstRow yields null when no row matches, and any row maps to TRUE.
    return firstRow("select 1 from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?", rs -> Boolean.TRUE, routeControlID) != null;
  }

  @Override
  public void createWithTruckLoadingStatusInProgress(long routeControlID) throws ServerArchipelException {
    // Creating and updating share one path here, since ensureRow inside the update adds the row
    // when it is missing.
    updateTruckLoadingStatusInProgress(routeControlID);
  }

  @Override
  public void finishTruckLoading(long routeControlID) throws ServerArchipelException {
    ensureRow(routeControlID);
    execute("update ROUTECONTROLEXTRAINFO set TRUCKLOADINGSTATUS = 2 where ROUTECONTROL_ID = ?", routeControlID);
  }

  @Override
  public void markRouteControlExtraInfoFieldReviewed(String field, long routeControlID, boolean mark) throws ServerArchipelException {
    // A column name cannot be a bind parameter, so it is spliced into the SQL text. The pattern
    // accepts only uppercase letters and underscores: INVOICEADJUSTMENTREVIEWED passes, while a
    // lowercase or spaced name raises an exception before any write.
    if (!field.matches("[A-Z_]+")) {
      throw new ServerArchipelException("Not a column: " + field);
    }
    ensureRow(routeControlID);
    // The mark is stored as 1 for true and 0 for false.
    execute("update ROUTECONTROLEXTRAINFO set " + field + " = ? where ROUTECONTROL_ID = ?", mark ? 1 : 0, routeControlID);
  }

  @Override
  public void markInvoiceAdjustmentReviewed(long routeControlID, boolean value) throws ServerArchipelException {
    // Both review marks go through the generic setter with a fixed column name.
    markRouteControlExtraInfoFieldReviewed("INVOICEADJUSTMENTREVIEWED", routeControlID, value);
  }

  @Override
  public void markAccountsReceivableReviewed(long routeControlID, boolean value) throws ServerArchipelException {
    markRouteControlExtraInfoFieldReviewed("ACCOUNTSRECEIVABLEREVIEWED", routeControlID, value);
  }

  @Override
  public void updateRouteControlExtraInfoTaxStatus(long routeControlID, int newTaxStatus) throws ServerArchipelException {
    ensureRow(routeControlID);
    // Like the other single-column updates, this leaves SYSTEMUSER_ID and TIMESTAMP as they were.
    execute("update ROUTECONTROLEXTRAINFO set TAXSTATUS = ? where ROUTECONTROL_ID = ?", newTaxStatus, routeControlID);
  }

  @Override
  public long getRouteControlID(long packingNoteID, int jobType) throws ServerArchipelException {
    // the route control that the packing note's stop belongs to (job type 1: delivery, else pick-up)
    Long value = firstRow("select S.ROUTECONTROL_ID from PACKINGNOTE P, STOP S where S.STOP_ID = P.STOP_ID and P.PACKINGNOTE_ID = ?", rs -> rs.getLong(1),
        packingNoteID);
    // Returns 0 when no stop row is found for the packing note.
    return value == null ? 0 : value;
  }

}
