/*
 * Maps ARTRANSACTIONTYPE rows, each a type number and code on the debit or credit side, to
 * ARTransactionType objects over the connection of the current Transaction. read turns one result
 * row into an object by column position and is shared by loadInfo, getCollection and
 * getARTransactionType, so every query must return COLUMNS in order. Inserts and updates both go
 * through createOrStore, which binds the CREATE or STORE statement the caller prepared.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** Persistence delegate for ARTRANSACTIONTYPE: the kinds of AR transactions per debit/credit side. */
@Repository
@Scope("prototype")
public class PDARTransactionType extends PersistenceDelegate<ARTransactionType> implements IPDARTransactionType {

  /**
   * Column order matters: read takes positions 1 to 6 in this order, and the insert's six
   * placeholders follow it with the id first.
   */
  private static final String COLUMNS = "ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER, CODE, SYSTEMUSER_ID, TIMESTAMP";

  public PDARTransactionType() {
    CREATE = "insert into ARTRANSACTIONTYPE (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?)";
    // The update puts the id last, after the five data columns, so createOrStore binds it at the
    // end for a store but at the start for a create.
    STORE = "update ARTRANSACTIONTYPE set DEBITCREDIT = ?, TYPENUMBER = ?, CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        + "where ARTRANSACTIONTYPE_ID = ?";
    LOAD = "select " + COLUMNS + " from ARTRANSACTIONTYPE where ARTRANSACTIONTYPE_ID = ?";
    REMOVE = "delete from ARTRANSACTIONTYPE where ARTRANSACTIONTYPE_ID = ?";
  }

  private static ARTransactionType read(ResultSet rs) throws SQLException {
    ARTransactionType t = new ARTransactionType(rs.getLong(1));
    t.setDebitCredit(rs.getString(2));
    t.setTypeNumber(rs.getInt(3));
    t.setCode(rs.getString(4));
    t.setSystemUserID(rs.getLong(5));
    t.setTimestamp(rs.getTimestamp(6));
    return t;
  }

  /**
   * Fills the given object instead of returning a new one: the row is read into a temporary object
   * and its fields copied over, so the caller's reference and id stay as they were.
   */
  @Override
  public void loadInfo(ARTransactionType po) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(LOAD);
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      // No row for the id is an error here, unlike getARTransactionType, which returns null.
      if (!rs.next()) {
        throw new NoDataFoundException("ARTRANSACTIONTYPE " + po.getID());
      }
      ARTransactionType t = read(rs);
      po.setDebitCredit(t.getDebitCredit());
      po.setTypeNumber(t.getTypeNumber());
      po.setCode(t.getCode());
      po.setSystemUserID(t.getSystemUserID());
      po.setTimestamp(t.getTimestamp());
    } catch (ServerArchipelException e) {
      // ServerArchipelException is rethrown unchanged; only other exceptions reach the generic
      // handler.
      throw e;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Rows matching the criteria, or all rows when getSQLWhere gives null, ordered by side and then
   * by type number within each side.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ARTransactionType> list = new ArrayList<>();
    try {
      String sql = "select " + COLUMNS + " from ARTRANSACTIONTYPE";
      String where = getSQLWhere(sc);
      if (where != null) {
        sql = sql.concat(" where " + where);
      }
      stmt = Transaction.getConnection().prepareStatement(sql + " order by DEBITCREDIT, TYPENUMBER");
      if (where != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        list.add(read(rs));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }

  /**
   * Translates a property name to its qualified column; only debitCredit, typeNumber and code are
   * known, any other name throws IllegalArgumentException, and a null name throws
   * NullPointerException from equals.
   */
  public String getDBColumnByProperty(String property) {
    if (property.equals("debitCredit")) {
      return "ARTRANSACTIONTYPE.DEBITCREDIT";
    } else if (property.equals("typeNumber")) {
      return "ARTRANSACTIONTYPE.TYPENUMBER";
    } else if (property.equals("code")) {
      return "ARTRANSACTIONTYPE.CODE";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * index walks the placeholders in statement order: for a create the id from getTableNextID goes
   * to 1 and onto the object, then the fields fill 2 to 6; for a store the fields fill 1 to 5 and
   * the id goes to 6.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    ARTransactionType t = (ARTransactionType) po;
    if (createOperation) {
      id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONTYPE");
      stmt.setLong(index++, id);
      po.setID(id);
    }
    stmt.setString(index++, t.getDebitCredit());
    stmt.setInt(index++, t.getTypeNumber());
    stmt.setString(index++, t.getCode());
    stmt.setLong(index++, sysUserID);
    // The written timestamp is always the current time and the user is sysUserID, not the object's
    // own values.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that touched no row is reported as an SQLException whose vendor code is
    // NO_DATA_FOUND; a create returns the new id, a store returns 0.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  /**
   * These only pick the mode; stmt must already hold the matching CREATE or STORE statement.
   */
  public long create(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /** The transaction type of the side ("D"/"C") with the type number, or null when there is none. */
  @Override
  public ARTransactionType getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS
          + " from ARTRANSACTIONTYPE where DEBITCREDIT = ? and TYPENUMBER = ?");
      stmt.setString(1, debitCredit);
      stmt.setInt(2, typeNumber);
      rs = stmt.executeQuery();
      // Only the first matching row is returned; with none, null.
      if (rs.next()) {
        return read(rs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }
}
