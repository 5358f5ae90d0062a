/*
 * Maps MatCarryUnitContents objects to MATCARRYUNITCONTENTS rows, each placing one mat on a carry
 * unit. It also answers queries and bulk moves by carry unit (CONTAINER_ID) or by unique item.
 * bindFields and readDataIntoObject share the COLUMNS order: references of 0 or below are stored
 * as null, and nulls are read back as null references. Object reads go through select, which
 * builds each row with readDataIntoObject, or through rows with a direct mapper. Existence checks
 * use exists on a plain statement, and updates and deletes go through execute.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.MatCarryUnitContentDTO;
import obvatia.dto.ra.MatIDDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the mats on mat carry units (MATCARRYUNITCONTENTS: the carry unit's CONTAINER_ID, the mat's
 * UNIQUEITEM_LINK_ID and ID code, the stop and bulk-pack stop it is packed for).
 */
@Repository
@Scope("prototype")
public class PDMatCarryUnitContents extends PersistenceDelegate<MatCarryUnitContents> implements IPDMatCarryUnitContents {

  /**
   * Eight columns with the id first. CREATE binds all eight, while STORE lists the seven others
   * and then the id, so bindFields must fill those seven in this order.
   */
  private static final String COLUMNS = "MATCARRYUNITCONTENTS_ID, CONTAINER_ID, UNIQUEITEM_LINK_ID, MATIDCODE, STOP_ID, ROUTECONTROLBULKPACKSTOP_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDMatCarryUnitContents() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "MATCARRYUNITCONTENTS";
    CREATE = "insert into MATCARRYUNITCONTENTS (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
    STORE = "update MATCARRYUNITCONTENTS set CONTAINER_ID = ?, UNIQUEITEM_LINK_ID = ?, MATIDCODE = ?, STOP_ID = ?, ROUTECONTROLBULKPACKSTOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNITCONTENTS_ID = ?";
    REMOVE = "delete from MATCARRYUNITCONTENTS where MATCARRYUNITCONTENTS_ID = ?";
    LOAD = "select " + COLUMNS + " from MATCARRYUNITCONTENTS where MATCARRYUNITCONTENTS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MATCARRYUNITCONTENTS where MATCARRYUNITCONTENTS_ID = ? for update";
  }

  /**
   * Binds seven values from index i and returns the next one (8 for i = 1). The time is taken once
   * and written to both the row and the object, along with sysUserID, so after a write the object
   * carries what the row holds.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, MatCarryUnitContents po, long sysUserID, int i) throws SQLException {
    setId(stmt, i++, po.getMatCarryUnit() == null ? -1 : po.getMatCarryUnit().getID());
    setId(stmt, i++, po.getUniqueItemLink() == null ? -1 : po.getUniqueItemLink().getID());
    stmt.setString(i++, po.getMatIdCode());
    setId(stmt, i++, po.getStop() == null ? -1 : po.getStop().getID());
    setId(stmt, i++, po.getRouteControlBulkPackStop() == null ? -1 : po.getRouteControlBulkPackStop().getID());
    stmt.setLong(i++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(i++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Writes SQL NULL when id is 0 or below, so a missing reference is never stored as 0 or -1.
   */
  private static void setId(PreparedStatement stmt, int index, long id) throws SQLException {
    if (id > 0)
      stmt.setLong(index, id);
    else
      stmt.setNull(index, Types.NUMERIC);
  }

  /**
   * Reference columns are read with getLong and then wasNull, because getLong returns 0 for NULL.
   * A NULL becomes a null reference and any other value an object built from its id. Returns
   * startIndex plus 8.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, MatCarryUnitContents po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long id = rs.getLong(index++);
    po.setMatCarryUnit(rs.wasNull() ? null : new MatCarryUnit(id));
    id = rs.getLong(index++);
    po.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(id));
    po.setMatIdCode(rs.getString(index++));
    id = rs.getLong(index++);
    po.setStop(rs.wasNull() ? null : new Stop(id));
    id = rs.getLong(index++);
    po.setRouteControlBulkPackStop(rs.wasNull() ? null : new RouteControlBulkPackStop(id));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MatCarryUnitContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "where 0 = 0" lets an optional criteria clause always be added with " and "; a null or blank
    // clause leaves every row selected.
    String sql = "select " + COLUMNS + " from MATCARRYUNITCONTENTS where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    return select(sql + " order by MATCARRYUNITCONTENTS_ID", sc);
  }

  /** Runs sql (selecting COLUMNS) with the criteria's bind values, else params, and reads every row. */
  private ArrayList<MatCarryUnitContents> select(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      MatCarryUnitContents po = new MatCarryUnitContents();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** True when sql with params finds a row. */
  private boolean exists(String sql, Object... params) throws ServerArchipelException {
    // The connection is taken from Transaction and left open here; only the result set and
    // statement are closed in finally.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement(sql);
      // Parameters bind from index 1 in the order given.
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      return rs.next();
    } catch (SQLException ex) {
      // If the handler returns instead of throwing, the check reports false.
      ExceptionHandlerServer.handle(ex);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  @Override
  public List<MatCarryUnitContents> getMatCarryUnitContentsForContainer(long containerID) throws ServerArchipelException {
    return select("select " + COLUMNS + " from MATCARRYUNITCONTENTS where CONTAINER_ID = ? order by MATCARRYUNITCONTENTS_ID", null, containerID);
  }

  @Override
  public Container getMatCarryUnitForUniqueItemID(long uniqueItemId) throws ServerArchipelException {
    // Uses the item's row with the highest id and wraps its carry unit id in a Container. Returns
    // null when there is no row or the row has no carry unit.
    MatCarryUnitContents mcuc = getMatCarryUnitContentsForUniqueItemID(uniqueItemId);
    return mcuc == null || mcuc.getMatCarryUnit() == null ? null : new Container(mcuc.getMatCarryUnit().getID());
  }

  @Override
  public boolean existsContentsForMatCarryUnit(long iD) throws ServerArchipelException {
    return exists("select 1 from MATCARRYUNITCONTENTS where CONTAINER_ID = ?", iD);
  }

  @Override
  public boolean existsMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException {
    return exists("select 1 from MATCARRYUNITCONTENTS where UNIQUEITEM_LINK_ID = ?", iD);
  }

  @Override
  public List<MatCarryUnitContentDTO> getAllConentsForMatCarryUnitID(long iD) throws ServerArchipelException {
    String sql = "select MCUC.MATIDCODE, MCUC.STOP_ID, UI.UNIQUEITEM_ID, UI.PRIMARYID, UI.SECONDARYID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID,"
        + " UI.RELATEDCUSTOMER_ID, UI.STATUS_ID"
        + " from MATCARRYUNITCONTENTS MCUC left join UNIQUEITEM UI on UI.UNIQUEITEM_ID = MCUC.UNIQUEITEM_LINK_ID"
        + " where MCUC.CONTAINER_ID = ? order by MCUC.MATCARRYUNITCONTENTS_ID";
    // The left join keeps contents whose UNIQUEITEM_LINK_ID finds no unique item; for those column
    // 3 reads as NULL and no MatIDDTO is set. A NULL STOP_ID reads as 0.
    return rows(sql, rs -> {
      MatCarryUnitContentDTO dto = new MatCarryUnitContentDTO();
      dto.setIdCode(rs.getString(1));
      dto.setStopID(rs.getLong(2));
      long uniqueItemID = rs.getLong(3);
      if (!rs.wasNull()) {
        MatIDDTO mat = new MatIDDTO();
        mat.setUniqueItemID(uniqueItemID);
        mat.setIdCode(rs.getString(4));
        mat.setSecondaryIdCode(rs.getString(5));
        mat.setProductID(rs.getLong(6));
        mat.setSizeID(rs.getLong(7));
        mat.setRelatedCustomerID(rs.getLong(8));
        mat.setStatus(rs.getInt(9));
        dto.setMatIDDTO(mat);
      }
      return dto;
    }, iD);
  }

  @Override
  public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(long iD) throws ServerArchipelException {
    // Sorted by id descending, so when the item appears more than once the first element is the
    // row with the highest id.
    List<MatCarryUnitContents> l = select("select " + COLUMNS + " from MATCARRYUNITCONTENTS where UNIQUEITEM_LINK_ID = ? order by MATCARRYUNITCONTENTS_ID desc", null, iD);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void removeMatFromMatCarryUnit(long iD, long uniqueItemId) throws ServerArchipelException {
    // Deletes only rows pairing this carry unit with this unique item; the item's rows on other
    // carry units stay.
    execute("delete from MATCARRYUNITCONTENTS where CONTAINER_ID = ? and UNIQUEITEM_LINK_ID = ?", iD, uniqueItemId);
  }

  @Override
  public boolean areBothContainersEmpty(long matCarryUnitAID, long matCarryUnitBID) throws ServerArchipelException {
    // True only when neither carry unit has a row: if A holds one mat and B none, the result is
    // false.
    return !exists("select 1 from MATCARRYUNITCONTENTS where CONTAINER_ID in (?, ?)", matCarryUnitAID, matCarryUnitBID);
  }

  @Override
  public void assignUniqueItemToAnotherMatCarryUnit(long matCarryUnitID, long uniqueItemID) throws ServerArchipelException {
    // Moves every row of the unique item to the carry unit and refreshes TIMESTAMP; SYSTEMUSER_ID
    // keeps its old value.
    execute("update MATCARRYUNITCONTENTS set CONTAINER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ?", matCarryUnitID,
        new Timestamp(System.currentTimeMillis()), uniqueItemID);
  }

  @Override
  public obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO getMslMatCarryUnitContents(long matCarryUnitID) throws ServerArchipelException {
    // the ID codes of the mats on the carry unit (container), in the order they were put on it
    obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO response = new obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO();
    // A NULL MATIDCODE appears as a null entry in the list.
    response.setMatIDCodes(rows("select MATIDCODE from MATCARRYUNITCONTENTS where CONTAINER_ID = ? order by MATCARRYUNITCONTENTS_ID",
        rs -> rs.getString(1), matCarryUnitID));
    return response;
  }

  @Override
  public UniqueItem getUniqueItemForBPALine(String idCode, long routeControlBulkPackStopID) throws ServerArchipelException {
    // The mat (its id and ID code) packed under the ID code for the bulk-pack stop; null when none is.
    List<MatCarryUnitContents> l = select("select " + COLUMNS + " from MATCARRYUNITCONTENTS where MATIDCODE = ? and ROUTECONTROLBULKPACKSTOP_ID = ?",
        null, idCode, routeControlBulkPackStopID);
    // No order by is given, so with several matching rows the first one returned is used; a row
    // without a unique item link gives null.
    if (l.isEmpty() || l.get(0).getUniqueItemLink() == null)
      return null;
    // The returned item has only its id and its primary ID set, the latter taken from idCode.
    UniqueItem ui = new UniqueItem(l.get(0).getUniqueItemLink().getID());
    ui.setPrimaryID(idCode);
    return ui;
  }

  @Override
  public void mergeMatCarryUnitContents(long fromMatCarryUnitID, long toMatCarryUnitID) throws ServerArchipelException {
    // Moves every mat from one carry unit to the other, leaving the source with no rows. The stop
    // and bulk-pack stop links are kept as they were.
    execute("update MATCARRYUNITCONTENTS set CONTAINER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?", toMatCarryUnitID,
        new Timestamp(System.currentTimeMillis()), fromMatCarryUnitID);
  }

  @Override
  public void removeAllMatsFromCarryUnit(long matCarryUnitID) throws ServerArchipelException {
    execute("delete from MATCARRYUNITCONTENTS where CONTAINER_ID = ?", matCarryUnitID);
  }
}
