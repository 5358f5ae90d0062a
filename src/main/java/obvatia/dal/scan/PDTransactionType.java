/*
 * Maps scan transaction types between TRANSACTIONTYPE rows and TransactionType objects. The
 * constructor sets the SQL text, and create and store bind their parameters in exactly the
 * placeholder order of CREATE and STORE. readDataIntoObject reads the five columns in TABLE_FIELDS
 * order. loadInfo, getCollection and findTransactionTypesForUHFScans all rely on it, so every
 * select here must keep that column order. findTransactionTypesForUHFScans swaps in a per-language
 * description while keeping the same row shape.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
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
import java.util.List;

/**
 * Persists the scan transaction types (TRANSACTIONTYPE; descriptions per language in TRANSACTIONTYPE_DESC).
 */
@Repository
@Scope("prototype")
public class PDTransactionType extends PersistenceDelegate<TransactionType> implements IPDTransactionType {

  public PDTransactionType() {
    // The column order here is the order readDataIntoObject reads: ID, code, description, user,
    // timestamp.
    TABLE_FIELDS = "TRANSACTIONTYPE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
    LOAD = "select TRANSACTIONTYPE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from TRANSACTIONTYPE where TRANSACTIONTYPE_ID = ?";
    // The ID comes last in STORE, so store binds it as the fifth parameter after the four changed
    // columns.
    STORE = "update TRANSACTIONTYPE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRANSACTIONTYPE_ID = ?";
    REMOVE = "delete from TRANSACTIONTYPE where TRANSACTIONTYPE_ID = ?";
    // The row lock comes from "for update", and the select returns only the last writer and write
    // time.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TRANSACTIONTYPE where TRANSACTIONTYPE_ID = ? for update";
  }

  @Override
  public long create(PreparedStatement stmt, TransactionType po, long sysUserID) throws Exception {
    // The ID is fetched before binding because CREATE inserts it as the first column. It is
    // returned to the caller and is not set on po here.
    long id = getTableNextID("TRANSACTIONTYPE");
    int index = 1;
    stmt.setLong(index++, id);
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setLong(index++, sysUserID);
    // One Timestamp is both bound and copied onto po, so the object carries the exact value
    // written to the row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.executeUpdate();
    // po is updated only after executeUpdate returns. If the insert throws, po keeps its old user
    // and timestamp.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, TransactionType po, long sysUserID) throws Exception {
    int index = 1;
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // Zero updated rows means no row had the ID. This becomes an SQLException whose vendor code is
    // NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, TransactionType po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      // A missing row raises the same NO_DATA_FOUND vendor code as store. Only the first row is
      // read.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      // The result set is closed even when reading fails. The statement belongs to the caller and
      // stays open.
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, TransactionType po, int startIndex) throws SQLException {
    // Returns the next unread column, so a caller reading a wider row can go on after these five.
    // For example, startIndex 1 returns 6.
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<TransactionType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" lets the optional criteria be appended with " and " either way. A null sc or blank
    // criteria lists every row, ordered by CODE.
    String sql = "select " + TABLE_FIELDS + " from TRANSACTIONTYPE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    return selectTransactionTypes(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<TransactionType> selectTransactionTypes(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Each row fills a fresh TransactionType from column 1, so the SQL must select TABLE_FIELDS'
    // order first.
    return rows(sql, sc, rs -> {
      TransactionType po = new TransactionType();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * The transaction types scanned by the UHF readers of the plant's workstations (UHFREADER), with their
   * description in the language (the own description when there is none in it).
   */
  @Override
  public List<TransactionType> findTransactionTypesForUHFScans(long plantID, long languageID) throws ServerArchipelException {
    // The coalesce yields the TRANSACTIONTYPE_DESC text for languageID, or T.DESCRIPTION when that
    // language has none. languageID is bound before plantID because its placeholder comes first in
    // the select list. The "in" subquery lists a type once even when several readers use it.
    return selectTransactionTypes("select T.TRANSACTIONTYPE_ID, T.CODE, coalesce((select D.DESCRIPTION from TRANSACTIONTYPE_DESC D"
        + " where D.TRANSACTIONTYPE_ID = T.TRANSACTIONTYPE_ID and D.LANGUAGE_ID = ?), T.DESCRIPTION), T.SYSTEMUSER_ID, T.TIMESTAMP"
        + " from TRANSACTIONTYPE T where T.TRANSACTIONTYPE_ID in (select U.TRANSACTIONTYPE_ID from UHFREADER U, WORKSTATION W"
        + " where U.WORKSTATION_ID = W.WORKSTATION_ID and W.PLANT_ID = ?) order by T.CODE", null, languageID, plantID);
  }
}
