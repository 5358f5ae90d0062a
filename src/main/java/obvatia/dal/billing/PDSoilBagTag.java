/*
 * Maps SOILBAGTAG rows, each a tag number with a status and an optional soil ticket, to SoilBagTag
 * objects and back. The constructor sets up the SQL for the inherited create, store, remove and
 * load, and bindFields and readDataIntoObject move the fields in COLUMNS order. getCollection adds
 * a where clause from selection criteria.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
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
 * SOILBAGTAG rows: the numbered tags of the soil bags of a soil ticket.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDSoilBagTag extends PersistenceDelegate<SoilBagTag> implements IPDSoilBagTag {

  /**
   * The id comes first, then the five columns bindFields binds in this order; STORE's set list and
   * readDataIntoObject follow the same order.
   */
  static final String COLUMNS = "SOILBAGTAG_ID, SOILBAGTAGNUMBER, SOILTICKET_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SOILBAGTAG ";

  public PDSoilBagTag() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "SOILBAGTAG";
    CREATE = "insert into SOILBAGTAG (" + COLUMNS + ") values (" + getParams(6) + ")";
    STORE = "update SOILBAGTAG set SOILBAGTAGNUMBER = ?, SOILTICKET_ID = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILBAGTAG_ID = ?";
    REMOVE = "delete from SOILBAGTAG where SOILBAGTAG_ID = ?";
    LOAD = SELECT + "where SOILBAGTAG_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILBAGTAG where SOILBAGTAG_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, SoilBagTag po, long sysUserID, int i) throws SQLException {
    // Binds the five columns after the id and returns the next index; for STORE that index is the
    // id in the where clause.
    stmt.setLong(i++, po.getSoilBagTagNumber());
    setRef(stmt, i++, po.getSoilTicket());
    stmt.setInt(i++, po.getStatus());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SoilBagTag po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    // Reads six columns from i and returns i + 6.
    po.setSoilBagTagNumber(rs.getLong(i++));
    long soilTicketID = rs.getLong(i++);
    // A NULL ticket key reads as 0 and becomes null; any positive id becomes a reference that
    // carries only the id.
    po.setSoilTicket(soilTicketID > 0 ? new SoilTicket(soilTicketID) : null);
    po.setStatus(rs.getInt(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SoilBagTag readRow(ResultSet rs) throws SQLException {
    SoilBagTag po = new SoilBagTag();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<SoilBagTag> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<SoilBagTag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // A null where clause reads every tag, ordered by id.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by SOILBAGTAG_ID", sc, this::readRow);
  }

}
