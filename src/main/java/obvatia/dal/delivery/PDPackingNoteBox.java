/*
 * Maps delivery-note box objects to PACKINGNOTEBOX rows, each holding the note reference, weight
 * and box number. The base class runs the constructor's SQL templates and calls bindFields for the
 * non-id columns on writes. getCollection builds the select, and selectPackingNoteBoxs turns each
 * row into an object with readDataIntoObject from column 1.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the boxes (colli) of the delivery notes (PACKINGNOTEBOX).
 */
@Repository
@Scope("prototype")
public class PDPackingNoteBox extends PersistenceDelegate<PackingNoteBox> implements IPDPackingNoteBox {

  public PDPackingNoteBox() {
    // This column order drives readDataIntoObject and must stay in step with LOAD, CREATE, STORE
    // and bindFields.
    TABLE_FIELDS = "PACKINGNOTEBOX_ID, PACKINGNOTE_ID, WEIGHT, BOXNUMBER, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "PACKINGNOTEBOX";
    CREATE = "insert into PACKINGNOTEBOX (PACKINGNOTEBOX_ID, PACKINGNOTE_ID, WEIGHT, BOXNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select PACKINGNOTEBOX_ID, PACKINGNOTE_ID, WEIGHT, BOXNUMBER, SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTEBOX where PACKINGNOTEBOX_ID = ?";
    STORE = "update PACKINGNOTEBOX set PACKINGNOTE_ID = ?, WEIGHT = ?, BOXNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTEBOX_ID = ?";
    REMOVE = "delete from PACKINGNOTEBOX where PACKINGNOTEBOX_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTEBOX where PACKINGNOTEBOX_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, PackingNoteBox po, long sysUserID, int index) throws SQLException {
    // A box with no note, or a note id of 0 or less, stores SQL NULL. The bound values sit after
    // the id in CREATE and before the trailing id in STORE, so a start at index 2 returns 7.
    if (po.getPackingNote() == null || po.getPackingNote().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPackingNote().getID());
    // No range check is made on weight or box number here.
    stmt.setDouble(index++, po.getWeight());
    stmt.setInt(index++, po.getBoxNumber());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The stamp goes back into the object so it agrees with the stored row.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PackingNoteBox po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // getLong gives 0 for NULL, so wasNull tells a missing note from id 0.
      long refID = rs.getLong(index++);
      po.setPackingNote( rs.wasNull() ? null : new PackingNote(refID));
    }
    po.setWeight(rs.getDouble(index++));
    po.setBoxNumber(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<PackingNoteBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from PACKINGNOTEBOX where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    // Boxes of one note come out together, in box-number order.
    sql += " order by PACKINGNOTE_ID, BOXNUMBER";
    return selectPackingNoteBoxs(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<PackingNoteBox> selectPackingNoteBoxs(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      PackingNoteBox po = new PackingNoteBox();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }
}
