package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
import java.util.ArrayList;

/**
 * Persists the sales/delivery districts (DISTRICT); the plants that serve a district are its DISTRICTPLANT rows.
 */
@Repository
@Scope("prototype")
public class PDDistrict extends PersistenceDelegate<District> implements IPDDistrict {

  public PDDistrict() {
    TABLE_FIELDS = "DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into DISTRICT (CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, DISTRICT_ID) values (?, ?, ?, ?, ?)";
    STORE = "update DISTRICT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICT_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from DISTRICT where DISTRICT_ID = ?";
    REMOVE = "delete from DISTRICT where DISTRICT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRICT where DISTRICT_ID = ? for update";
  }

  private void bind(PreparedStatement stmt, District po, long sysUserID) throws SQLException {
    stmt.setString(1, po.getCode());
    stmt.setString(2, po.getDescription());
    stmt.setLong(3, sysUserID);
    stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(5, po.getID());
  }

  @Override
  public long create(PreparedStatement stmt, District po, long sysUserID) throws Exception {
    po.setID(getTableNextID("DISTRICT"));
    bind(stmt, po, sysUserID);
    stmt.executeUpdate();
    return po.getID();
  }

  @Override
  public void store(PreparedStatement stmt, District po, long sysUserID) throws Exception {
    bind(stmt, po, sysUserID);
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, District po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, District po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setCode(rs.getString(i++));
    po.setDescription(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ArrayList<District> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    ArrayList<District> list = new ArrayList<>();
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("select " + TABLE_FIELDS + " from DISTRICT where 0 = 0" + (has ? " and " + w : "") + " order by CODE");
      if (has)
        doBindVariables(stmt, sc);
      rs = stmt.executeQuery();
      while (rs.next()) {
        District d = new District();
        readDataIntoObject(rs, d, 1);
        list.add(d);
      }
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }
}
