/*
 * Stores each plant's payment gateway credentials in one PLANTPAYMENTCREDENTIALS row keyed by
 * PLANT_ID, which is also the object's ID, so create draws no new ID and returns the one po
 * already has. create and store share bind, whose parameter order fits both CREATE and STORE with
 * PLANT_ID last. loadInfo reads the row with readDataIntoObject, which maps columns in
 * TABLE_FIELDS order.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantPaymentCredentials;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the card payment gateway credentials of the plants (PLANTPAYMENTCREDENTIALS, one row per PLANT_ID;
 * the id of a PlantPaymentCredentials is its plant's).
 */
@Repository
@Scope("prototype")
public class PDPlantPaymentCredentials extends PersistenceDelegate<PlantPaymentCredentials> implements IPDPlantPaymentCredentials {

  public PDPlantPaymentCredentials() {
    TABLE_FIELDS = "PLANT_ID, MERCHANTID, USERNAME, PASSWORD, URL, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into PLANTPAYMENTCREDENTIALS (MERCHANTID, USERNAME, PASSWORD, URL, SYSTEMUSER_ID, TIMESTAMP, PLANT_ID) values (?, ?, ?, ?, ?, ?, ?)";
    STORE = "update PLANTPAYMENTCREDENTIALS set MERCHANTID = ?, USERNAME = ?, PASSWORD = ?, URL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ?";
    REMOVE = "delete from PLANTPAYMENTCREDENTIALS where PLANT_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from PLANTPAYMENTCREDENTIALS where PLANT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPAYMENTCREDENTIALS where PLANT_ID = ? for update";
  }

  @Override
  public long create(PreparedStatement stmt, PlantPaymentCredentials po, long sysUserID) throws Exception {
    bind(stmt, po, sysUserID);
    stmt.executeUpdate();
    // Returns the plant ID that po carried before the call.
    return po.getID();
  }

  @Override
  public void store(PreparedStatement stmt, PlantPaymentCredentials po, long sysUserID) throws Exception {
    bind(stmt, po, sysUserID);
    // No updated row means the plant has no credentials row, which is reported as NO_DATA_FOUND.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  private void bind(PreparedStatement stmt, PlantPaymentCredentials po, long sysUserID) throws SQLException {
    int index = 1;
    stmt.setString(index++, po.getMerchantID());
    stmt.setString(index++, po.getUsername());
    stmt.setString(index++, po.getPassword());
    stmt.setString(index++, po.getUrl());
    stmt.setLong(index++, sysUserID);
    // The same instant goes into the row and, below, into po, together with the user ID.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.setLong(index++, po.getID());
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PlantPaymentCredentials po) throws Exception {
    // The statement must have the plant ID as its only parameter, as LOAD does. A missing row
    // raises NO_DATA_FOUND; only the result set is closed here, while the statement stays with the
    // caller.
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
  public int readDataIntoObject(ResultSet rs, PlantPaymentCredentials po, int startIndex) throws SQLException {
    int index = startIndex;
    // The first column is PLANT_ID, which becomes the object's ID.
    po.setID(rs.getLong(index++));
    po.setMerchantID(rs.getString(index++));
    po.setUsername(rs.getString(index++));
    po.setPassword(rs.getString(index++));
    po.setUrl(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }
}
