/*
 * Maps EmployeeFunctionAuthDef objects to EMPLOYEEFUNCTIONAUTHDEF rows for the persistence base
 * class, which runs the statements set up in the constructor. bindFields writes the four non-key
 * columns in TABLE_FIELDS order after the id, and readDataIntoObject reads all six back in that
 * order. getCollection goes through the private select helper, which reads each row from column 1
 * and so relies on that order. deleteForEmployeeFunctionAuth clears every line of one
 * authorization at once.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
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
 * Persists the definition lines of the authorizations of employee functions (EMPLOYEEFUNCTIONAUTHDEF).
 */
@Repository
@Scope("prototype")
public class PDEmployeeFunctionAuthDef extends PersistenceDelegate<EmployeeFunctionAuthDef> implements IPDEmployeeFunctionAuthDef {

  public PDEmployeeFunctionAuthDef() {
    TABLE_FIELDS = "EMPLOYEEFUNCTIONAUTHDEF_ID, EMPLOYEEFUNCTIONAUTH_ID, AUTHORIZATIONTYPE, PERIODDEFINITION, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "EMPLOYEEFUNCTIONAUTHDEF";
    // The id is first in CREATE but last in STORE, so the five values of bindFields fill STORE
    // from index 1, leaving index 6 for the id, and fill CREATE from index 2.
    CREATE = "insert into EMPLOYEEFUNCTIONAUTHDEF (EMPLOYEEFUNCTIONAUTHDEF_ID, EMPLOYEEFUNCTIONAUTH_ID, AUTHORIZATIONTYPE, PERIODDEFINITION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select EMPLOYEEFUNCTIONAUTHDEF_ID, EMPLOYEEFUNCTIONAUTH_ID, AUTHORIZATIONTYPE, PERIODDEFINITION, SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
    STORE = "update EMPLOYEEFUNCTIONAUTHDEF set EMPLOYEEFUNCTIONAUTH_ID = ?, AUTHORIZATIONTYPE = ?, PERIODDEFINITION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
    REMOVE = "delete from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, EmployeeFunctionAuthDef po, long sysUserID, int index) throws SQLException {
    // A missing authorization, or one with id 0 or below, is stored as NULL, which
    // readDataIntoObject turns back into a null reference.
    if (po.getEmployeeFunctionAuth() == null || po.getEmployeeFunctionAuth().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getEmployeeFunctionAuth().getID());
    stmt.setInt(index++, po.getAuthorizationType());
    stmt.setInt(index++, po.getPeriodDefinition());
    stmt.setLong(index++, sysUserID);
    // One timestamp is both bound and copied into po together with the user, so the object holds
    // the same values as the row it writes.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, EmployeeFunctionAuthDef po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      long refID = rs.getLong(index++);
      // wasNull must be asked right after the getLong of this column. Only a NULL column gives
      // null; a stored 0 still makes an object with id 0.
      po.setEmployeeFunctionAuth( rs.wasNull() ? null : new EmployeeFunctionAuth(refID));
    }
    po.setAuthorizationType(rs.getInt(index++));
    po.setPeriodDefinition(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<EmployeeFunctionAuthDef> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from EMPLOYEEFUNCTIONAUTHDEF where 0 = 0";
    // A null sc or a blank condition selects every row; 0 = 0 lets a condition be added with a
    // plain and.
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by EMPLOYEEFUNCTIONAUTHDEF_ID";
    return selectEmployeeFunctionAuthDefs(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<EmployeeFunctionAuthDef> selectEmployeeFunctionAuthDefs(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      EmployeeFunctionAuthDef po = new EmployeeFunctionAuthDef();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Removes the definition lines of an employee-function authorization (before the authorization itself). */
  @Override
  public void deleteForEmployeeFunctionAuth(long employeeFunctionAuthID) throws ServerArchipelException {
    removeRecords("EMPLOYEEFUNCTIONAUTHDEF", "EMPLOYEEFUNCTIONAUTH_ID", employeeFunctionAuthID);
  }
}
