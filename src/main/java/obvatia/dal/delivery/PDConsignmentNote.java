/*
 * Maps consignment notes to and from CONSIGNMENTNOTE rows and runs the queries on them. The
 * constructor sets the inherited statements, which bindFields fills and readDataIntoObject reads
 * back, both walking the columns in TABLE_FIELDS order. Before the insert, create gives a note its
 * number and first status. The list queries build a where clause with positional placeholders and
 * pass their values in the same order to the private helpers where and notes and the inherited
 * rows, which turn each row into a note; one returns a single long. Status codes are resolved
 * inside the SQL by the STATUS_CN subquery, so each such query binds the code string at that
 * placeholder's position.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the consignment notes (CONSIGNMENTNOTE): the notes a customer's goods are announced with, numbered from
 * SEQ_CONSIGNMENTNOTENR, whose delivery notes (PACKINGNOTE.CONSIGNMENTNOTE_ID) carry the products.
 * Status codes of type CN: 10 new, 20 with delivery notes, 90 cancelled.
 */
@Repository
@Scope("prototype")
public class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> implements IPDConsignmentNote {

  /**
   * Subquery that turns a CN status code into its STATUS_ID. Its placeholder takes the code as a
   * string, so every statement that embeds it must add that code to its parameters exactly where
   * the fragment sits. In the customer query, for example, "90" follows the date and the customer.
   */
  private static final String STATUS_CN = "(select STATUS_ID from STATUS where STATUSTYPE = 'CN' and CODE = ?)";

  public PDConsignmentNote() {
    // TABLE_FIELDS fixes the column order shared by CREATE, LOAD, bindFields and
    // readDataIntoObject, so adding or moving a column means changing all four; CREATE asks
    // getParams for 14 placeholders to match the 14 columns.
    TABLE_FIELDS = "CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, DELIVERYDATE, EMPLOYEE_ID, EXTERNALORDER, REMARK, ROUTE_ID,"
        + " STATUS_ID, STOPNUMBER, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "CONSIGNMENTNOTE";
    CREATE = "insert into CONSIGNMENTNOTE (" + TABLE_FIELDS + ") values (" + getParams(14) + ")";
    STORE = "update CONSIGNMENTNOTE set NOTENUMBER = ?, CUSTOMER_ID = ?, DEPARTMENT_ID = ?, DELIVERYPOINT_ID = ?, DELIVERYDATE = ?, EMPLOYEE_ID = ?, EXTERNALORDER = ?,"
        + " REMARK = ?, ROUTE_ID = ?, STATUS_ID = ?, STOPNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONSIGNMENTNOTE_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ?";
    REMOVE = "delete from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ConsignmentNote po, long sysUserID, int i) throws SQLException {
    stmt.setLong(i++, po.getNoteNumber());
    setRef(stmt, i++, po.getCustomer());
    setRef(stmt, i++, po.getDepartment());
    setRef(stmt, i++, po.getDeliveryPoint());
    // The delivery date is converted to java.sql.Date for setDate; a missing date is bound as SQL
    // NULL.
    stmt.setDate(i++, po.getDeliveryDate() == null ? null : new Date(po.getDeliveryDate().getTime()));
    setRef(stmt, i++, po.getEmployee());
    stmt.setString(i++, po.getExternalOrder());
    stmt.setString(i++, po.getRemark());
    setRef(stmt, i++, po.getRoute());
    setRef(stmt, i++, po.getStatus());
    stmt.setInt(i++, po.getStopNumber());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /** A new note gets the next consignment-note number when it has none, and status CN 10 when it has none. */
  @Override
  public long create(PreparedStatement stmt, ConsignmentNote po, long sysUserID) throws Exception {
    // A number of zero or less counts as unset and is replaced by the next sequence value; a
    // positive number set by the caller is kept.
    if (po.getNoteNumber() <= 0)
      po.setNoteNumber(getSequenceNextVal("SEQ_CONSIGNMENTNOTENR"));
    if (po.getStatus() == null || po.getStatus().getID() <= 0) {
      // If no STATUS row of type CN with code 10 exists, one returns 0 and the note is stored
      // without a status rather than with an ID of 0.
      long statusID = one("select STATUS_ID from STATUS where STATUSTYPE = 'CN' and CODE = ?", "10");
      po.setStatus(statusID > 0 ? new Status(statusID) : null);
    }
    // The defaults are set on po itself before the insert, so the caller sees the assigned number
    // and status afterwards.
    return super.create(stmt, po, sysUserID);
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ConsignmentNote po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setNoteNumber(rs.getLong(i++));
    long id = rs.getLong(i++);
    po.setCustomer(id > 0 ? new Customer(id) : null);
    id = rs.getLong(i++);
    po.setDepartment(id > 0 ? new Department(id) : null);
    id = rs.getLong(i++);
    po.setDeliveryPoint(id > 0 ? new DeliveryPoint(id) : null);
    po.setDeliveryDate(rs.getDate(i++));
    id = rs.getLong(i++);
    po.setEmployee(id > 0 ? new Employee(id) : null);
    po.setExternalOrder(rs.getString(i++));
    po.setRemark(rs.getString(i++));
    id = rs.getLong(i++);
    po.setRoute(id > 0 ? new Route(id) : null);
    id = rs.getLong(i++);
    po.setStatus(id > 0 ? new Status(id) : null);
    po.setStopNumber(rs.getInt(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** Loads the note with its status (code and description). */
  @Override
  public void loadDetails(ConsignmentNote po) throws ServerArchipelException {
    // Only the status is loaded further; customer, route and the other references stay objects
    // that carry just their ID.
    if (po.getStatus() != null && po.getStatus().getID() > 0)
      genericLoadInfo(po.getStatus());
  }

  /**
   * Runs sql through the inherited rows helper and builds a fresh note from column 1 of each row,
   * so sql must select TABLE_FIELDS first.
   */
  private ArrayList<ConsignmentNote> notes(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      ConsignmentNote cn = new ConsignmentNote();
      readDataIntoObject(rs, cn, 1);
      return cn;
    }, params);
  }

  private ArrayList<ConsignmentNote> where(String where, Object... params) throws ServerArchipelException {
    // The condition is appended after a fixed select, so callers put their order by clause at the
    // end of it.
    return notes("select " + TABLE_FIELDS + " from CONSIGNMENTNOTE CN where " + where, null, params);
  }

  /**
   * Returns the first column of the first row as a long, or 0 when there is no row or that column
   * is NULL. The params are bound by position with setObject, so their Java types choose the SQL
   * types.
   */
  private long one(String sql, Object... params) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getLong(1) : 0;
    } catch (SQLException ex) {
      // A SQLException goes to the server exception handler; if the handler returns, the result is
      // 0, the same as when no row is found.
      ExceptionHandlerServer.handle(ex);
      return 0;
    } finally {
      // Only the result set and the statement are closed here; the connection comes from
      // Transaction.getConnection and this method does not close it.
      DbUtils.close(rs, stmt);
    }
  }

  @Override
  public ArrayList<ConsignmentNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // The constant 0 = 0 lets sc's conditions be appended with and. sc is passed on only when it
    // produced a clause, so its values are never bound to placeholders that are not there.
    // Example: criteria giving CN.ROUTE_ID = ? produce where 0 = 0 and CN.ROUTE_ID = ? order by
    // NOTENUMBER.
    return notes("select " + TABLE_FIELDS + " from CONSIGNMENTNOTE CN where 0 = 0" + (has ? " and " + w : "") + " order by NOTENUMBER", has ? sc : null);
  }

  /** Filters on the remark: plusFilter must occur in it, minusFilter must not (either may be empty). */
  private static String remarkFilter(String plusFilter, String minusFilter, List<Object> params) {
    // Adds to params in the order of the placeholders it emits, so callers must first add the
    // values for the placeholders before it. Matching is case-insensitive containment: plusFilter
    // "ab" and minusFilter "x" give two conditions bound to "%AB%" and "%X%". coalesce turns a
    // missing remark into an empty string, so notes without a remark fail the like test and pass
    // the not like test.
    String sql = "";
    if (plusFilter != null && !plusFilter.isEmpty()) {
      sql += " and upper(coalesce(CN.REMARK, '')) like ?";
      params.add("%" + plusFilter.toUpperCase() + "%");
    }
    if (minusFilter != null && !minusFilter.isEmpty()) {
      sql += " and upper(coalesce(CN.REMARK, '')) not like ?";
      params.add("%" + minusFilter.toUpperCase() + "%");
    }
    return sql;
  }

  /**
   * A note without a status maps to -1 and a missing CN 90 row maps to -2, so the comparison is
   * never NULL: notes without a status are kept, and when no cancelled status exists no note is
   * dropped.
   */
  private static final String NOT_CANCELLED = " and coalesce(CN.STATUS_ID, -1) <> coalesce(" + STATUS_CN + ", -2)";

  @Override
  public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(Date plannedDate, long customerID) throws ServerArchipelException {
    return getConsignmentNotesForCustomerAndDate(plannedDate, customerID, null, null, null);
  }

  /** The customer's notes of the date, filtered on their remark; descriptionDelivery (when given) must occur in the delivery point's description. */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(Date plannedDate, long customerID, String plusFilter, String descriptionDelivery, String minusFilter)
      throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    params.add(plannedDate);
    params.add(customerID);
    // The values follow the placeholder order of sql: date, customer, the code "90" for
    // NOT_CANCELLED, then the remark filters, then the delivery point text.
    params.add("90");
    String sql = "CN.DELIVERYDATE = ? and CN.CUSTOMER_ID = ?" + NOT_CANCELLED + remarkFilter(plusFilter, minusFilter, params);
    if (descriptionDelivery != null && !descriptionDelivery.isEmpty()) {
      // The delivery point match is case-insensitive containment in DELIVERYPOINT.DESCRIPTION; a
      // null or empty text adds no condition.
      sql += " and CN.DELIVERYPOINT_ID in (select DELIVERYPOINT_ID from DELIVERYPOINT where upper(DESCRIPTION) like ?)";
      params.add("%" + descriptionDelivery.toUpperCase() + "%");
    }
    return where(sql + " order by CN.NOTENUMBER", params.toArray());
  }

  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date plannedDate, long routeID) throws ServerArchipelException {
    // Delegates with no remark filters, so only cancelled notes are left out.
    return getConsignmentNotesForRouteAndDate(plannedDate, routeID, null, null);
  }

  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date plannedDate, long routeID, String plusFilter, String minusFilter) throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    params.add(plannedDate);
    params.add(routeID);
    params.add("90");
    // Ordered by stop number so the notes follow the route's stops, and by note number within a
    // stop.
    return where("CN.DELIVERYDATE = ? and CN.ROUTE_ID = ?" + NOT_CANCELLED + remarkFilter(plusFilter, minusFilter, params) + " order by CN.STOPNUMBER, CN.NOTENUMBER",
        params.toArray());
  }

  /** The notes of the date with a stop number from fromStop to toStop, filtered on their remark (param must occur, str must not). */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date plannedDate, int fromStop, int toStop, String param, String str) throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    params.add(plannedDate);
    params.add(fromStop);
    params.add(toStop);
    params.add("90");
    // between includes both ends, so when fromStop is greater than toStop no note matches. No
    // route condition is applied, so stops of every route on that date are included.
    return where("CN.DELIVERYDATE = ? and CN.STOPNUMBER between ? and ?" + NOT_CANCELLED + remarkFilter(param, str, params) + " order by CN.STOPNUMBER, CN.NOTENUMBER",
        params.toArray());
  }

  /** The status ID of the note with the number; 0 when there is none. */
  @Override
  public long getConsignmentStateFroNoteNumber(long orderNrConsignmentNote) throws ServerArchipelException {
    // getLong also gives 0 when the note exists but its STATUS_ID is NULL.
    return one("select STATUS_ID from CONSIGNMENTNOTE where NOTENUMBER = ?", orderNrConsignmentNote);
  }

  /** Sets the note to status CN 90 (cancelled) and unlinks its delivery notes. */
  @Override
  public void cancelConsignmentNote(long consignmnetNoteID) throws ServerArchipelException {
    // The status is set through the subquery, so a missing CN 90 row leaves the note with a NULL
    // STATUS_ID. The user and time stamp are updated here as STORE would update them.
    execute("update CONSIGNMENTNOTE set STATUS_ID = " + STATUS_CN + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONSIGNMENTNOTE_ID = ?", "90", getSysUserID(),
        new Timestamp(System.currentTimeMillis()), consignmnetNoteID);
    // Clearing PACKINGNOTE.CONSIGNMENTNOTE_ID detaches the delivery notes, so afterwards
    // getAllProductsOnConsignmentNote returns nothing for this note.
    execute("update PACKINGNOTE set CONSIGNMENTNOTE_ID = null where CONSIGNMENTNOTE_ID = ?", consignmnetNoteID);
  }

  /** The notes selected by sc of the customer (WebPortalMgr passes the portal's customer), for the web portal. */
  @Override
  public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // the values of sc's conditions are bound first, then the customer
    return notes("select " + TABLE_FIELDS + " from CONSIGNMENTNOTE CN where " + (has ? w + " and " : "") + "CN.CUSTOMER_ID = ?"
        + " order by CN.DELIVERYDATE desc, CN.NOTENUMBER desc", has ? sc : null, customerID);
  }

  /** The customer's notes with delivery notes (CN 20) whose PDF is exported for e-mailing (EMAILSTATUS 1, InwatecProcessing), with the customer's e-mail address. */
  @Override
  public ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail(long customerID) throws ServerArchipelException {
    // The parameters bind customerID first and then "20" for STATUS_CN, in placeholder order.
    // EMAILSTATUS must equal 1, so a NULL never matches. The eighth constructor argument is true
    // only for a non-null, non-empty address, and fields that are not selected are passed as 0 or
    // null.
    return rows("select CN.CONSIGNMENTNOTE_ID, CN.NOTENUMBER, C.CUSTOMERNUMBER, C.NAME, C.EMAIL from CONSIGNMENTNOTE CN join CUSTOMER C"
        + " on C.CUSTOMER_ID = CN.CUSTOMER_ID where CN.CUSTOMER_ID = ? and CN.EMAILSTATUS = 1 and CN.STATUS_ID = " + STATUS_CN + " order by CN.NOTENUMBER", rs -> {
      String email = rs.getString(5);
      return new SendReportsByEmail.POEmailEntity(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4), 0, null, email,
          email != null && !email.isEmpty(), 0);
    }, customerID, "20");
  }

  /** The products on the delivery notes of the consignment note: delivered and delivered-COG quantities per product, size and finishing method. */
  @Override
  public List<DTOProductForConsNote> getAllProductsOnConsignmentNote(long consignmentID) throws ServerArchipelException {
    // Lines are grouped per product, size and finishing method across all delivery notes of the
    // note, and NULL quantities count as 0, so lines of 3 and NULL give 3. Where the lines of a
    // group differ, max and min pick one value; groups come in order of their smallest packing
    // sequence.
    return rows("select L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID, sum(coalesce(L.DELIVEREDAMOUNT, 0)), sum(coalesce(L.DELIVEREDCOGQTY, 0)),"
        + " max(L.CUSTOMCODE), max(L.CUSTOMDESC), max(L.PUTUPTYPE), min(L.PACKINGSEQUENCE) from PACKINGNOTELINE L join PACKINGNOTE P on P.PACKINGNOTE_ID = L.PACKINGNOTE_ID"
        + " where P.CONSIGNMENTNOTE_ID = ? group by L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID order by min(L.PACKINGSEQUENCE), L.PRODUCT_ID", rs -> {
      DTOProductForConsNote dto = new DTOProductForConsNote();
      dto.setID(rs.getLong(1));
      long sizeID = rs.getLong(2);
      // An ID of 0, which getLong returns for NULL, becomes a null size definition; the finishing
      // method below is handled the same way.
      dto.setSizeDefinition(sizeID > 0 ? new SizeDefinition(sizeID) : null);
      long fmID = rs.getLong(3);
      dto.setFinishingMethod(fmID > 0 ? new FinishingMethod(fmID) : null);
      dto.setDeliveredQty(rs.getInt(4));
      dto.setDeliveredCogQty(rs.getInt(5));
      dto.setPlpcCustomCode(rs.getString(6));
      dto.setPlpcCustomDesc(rs.getString(7));
      dto.setProductPutUpType(rs.getInt(8));
      dto.setProductPackingSeq(rs.getLong(9));
      return dto;
    }, consignmentID);
  }

  /** The notes with delivery notes (CN 20) of the customers of the plant that are not archived yet (ARCHIVED not Y). */
  @Override
  public List<ConsignmentNote> getNotesForExportToSaperionPDFArchiving(long defaultPlantID) throws ServerArchipelException {
    // "20" binds STATUS_CN and defaultPlantID binds the plant condition. A NULL ARCHIVED counts as
    // not archived, and only customers whose default business unit belongs to the plant are
    // included.
    return where("CN.STATUS_ID = " + STATUS_CN + " and coalesce(CN.ARCHIVED, 'N') <> 'Y' and CN.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C join BUSINESSUNIT B"
        + " on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where B.PLANT_ID = ?) order by CN.NOTENUMBER", "20", defaultPlantID);
  }
}
