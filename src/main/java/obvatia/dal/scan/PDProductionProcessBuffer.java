/*
 * Maps production process buffers to and from the PRODUCTIONPROCESSBUFFER table through the SQL
 * strings set in the constructor. The PersistenceDelegate base runs these strings with statements
 * that create, store and loadInfo fill in. create and store bind the fields in the column order of
 * CREATE and STORE, and readDataIntoObject reads them back in TABLE_FIELDS order. Changing a
 * column list therefore means changing the matching binds and reads together. getCollection builds
 * a filtered query ordered by CODE and maps each row through readDataIntoObject.
 */
package obvatia.dal.scan;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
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
 * Persists the buffers of the production process that the UHF monitor watches (PRODUCTIONPROCESSBUFFER).
 */
@Repository
@Scope("prototype")
public class PDProductionProcessBuffer extends PersistenceDelegate<ProductionProcessBuffer> implements IPDProductionProcessBuffer {

  public PDProductionProcessBuffer() {
    // TABLE_FIELDS, LOAD and the select built in getCollection all list the columns in the order
    // readDataIntoObject reads them, with the ID at position 1.
    TABLE_FIELDS = "PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, CODE, DESCRIPTION, MAXITEMS, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, CODE, DESCRIPTION, MAXITEMS, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, CODE, DESCRIPTION, MAXITEMS, SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ?";
    STORE = "update PRODUCTIONPROCESSBUFFER set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, MAXITEMS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTIONPROCESSBUFFER_ID = ?";
    REMOVE = "delete from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ?";
    // Reads the audit pair of one row with "for update", which locks that row for the rest of the
    // transaction.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONPROCESSBUFFER where PRODUCTIONPROCESSBUFFER_ID = ? for update";
  }

  @Override
  public long create(PreparedStatement stmt, ProductionProcessBuffer po, long sysUserID) throws Exception {
    // The new key comes from getTableNextID before the insert, is bound as parameter 1 and is
    // returned to the caller.
    long id = getTableNextID("PRODUCTIONPROCESSBUFFER");
    int index = 1;
    stmt.setLong(index++, id);
    // A missing plant, or one with a non-positive ID, is written as SQL NULL rather than as 0.
    if (po.getPlant() == null || po.getPlant().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlant().getID());
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setInt(index++, po.getMaxItems());
    stmt.setLong(index++, sysUserID);
    // One timestamp is both written and copied onto the object, so the in-memory audit values
    // match the row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.executeUpdate();
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, ProductionProcessBuffer po, long sysUserID) throws Exception {
    int index = 1;
    if (po.getPlant() == null || po.getPlant().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlant().getID());
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setInt(index++, po.getMaxItems());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // The ID fills the seventh parameter, the where clause, after the six set columns.
    stmt.setLong(index++, po.getID());
    // Zero updated rows means no row has this ID, and this is raised as NO_DATA_FOUND instead of
    // passing silently.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, ProductionProcessBuffer po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      // An empty result raises NO_DATA_FOUND, and the finally block still closes the result set.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ProductionProcessBuffer po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // getLong yields 0 for a NULL column, so wasNull decides the outcome: NULL gives no plant,
      // while a stored 0 still gives a Plant with ID 0.
      long refID = rs.getLong(index++);
      po.setPlant( rs.wasNull() ? null : new Plant(refID));
    }
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setMaxItems(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    // Returns the next unread column index, e.g. 8 from a start of 1 after seven columns, so a
    // caller can read further columns after these.
    return index;
  }

  @Override
  public ArrayList<ProductionProcessBuffer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" lets the optional criteria be appended with " and " without checking for a first
    // condition.
    String sql = "select " + TABLE_FIELDS + " from PRODUCTIONPROCESSBUFFER where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    // The criteria are passed along with the SQL so that their bind values go with the where text
    // they produced.
    return selectProductionProcessBuffers(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<ProductionProcessBuffer> selectProductionProcessBuffers(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      ProductionProcessBuffer po = new ProductionProcessBuffer();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }
}
