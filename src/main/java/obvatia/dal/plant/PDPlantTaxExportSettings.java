/*
 * Maps PlantTaxExportSettings objects to and from rows of PLANTTAXEXPORTSETTINGS within the
 * PersistenceDelegate framework. The constructor sets the SQL strings, and create, store and
 * loadInfo bind the statements they receive by the placeholder order of CREATE, STORE and LOAD.
 * readDataIntoObject is the single row reader, shared by loadInfo and getCollection, so
 * TABLE_FIELDS, LOAD and the setters must keep one column order. create and store stamp the row
 * with the calling system user and the current time.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantTaxExportSettings;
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
 * Persists the tax-export settings of the plants (PLANTTAXEXPORTSETTINGS; PLANTTAXEXPORTSETTINGS_ID is the plant's id).
 */
@Repository
@Scope("prototype")
public class PDPlantTaxExportSettings extends PersistenceDelegate<PlantTaxExportSettings> implements IPDPlantTaxExportSettings {

  /**
   * All column lists here share one order, and create, store and readDataIntoObject bind or read
   * by that position, so a new column goes into every string and method at the same place.
   * LOCK_AND_GET_UPD_INFO selects the last writer and timestamp and locks the row for the current
   * transaction.
   */
  public PDPlantTaxExportSettings() {
    TABLE_FIELDS = "PLANTTAXEXPORTSETTINGS_ID, TECHNICALUSER, PASSWORD, EXCHANGEKEY, ENVIRONMENT, REQUESTID, REQUESTSEQUENCENR, SIGNATUREKEY, TAXNUMBER, SYSTEMUSER_ID, TIMESTAMP";
    CREATE = "insert into PLANTTAXEXPORTSETTINGS (PLANTTAXEXPORTSETTINGS_ID, TECHNICALUSER, PASSWORD, EXCHANGEKEY, ENVIRONMENT, REQUESTID, REQUESTSEQUENCENR, SIGNATUREKEY, TAXNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select PLANTTAXEXPORTSETTINGS_ID, TECHNICALUSER, PASSWORD, EXCHANGEKEY, ENVIRONMENT, REQUESTID, REQUESTSEQUENCENR, SIGNATUREKEY, TAXNUMBER, SYSTEMUSER_ID, TIMESTAMP from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ?";
    STORE = "update PLANTTAXEXPORTSETTINGS set TECHNICALUSER = ?, PASSWORD = ?, EXCHANGEKEY = ?, ENVIRONMENT = ?, REQUESTID = ?, REQUESTSEQUENCENR = ?, SIGNATUREKEY = ?, TAXNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTTAXEXPORTSETTINGS_ID = ?";
    REMOVE = "delete from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTTAXEXPORTSETTINGS where PLANTTAXEXPORTSETTINGS_ID = ? for update";
  }

  @Override
  public long create(PreparedStatement stmt, PlantTaxExportSettings po, long sysUserID) throws Exception {
    // A positive id on the object is kept, while zero or a negative id draws the next id from
    // getTableNextID; e.g. getID() 17 inserts row 17, and getID() 0 takes a new one.
    long id = po.getID() > 0 ? po.getID() : getTableNextID("PLANTTAXEXPORTSETTINGS");
    int index = 1;
    stmt.setLong(index++, id);
    stmt.setString(index++, po.getTechnicalUser());
    stmt.setString(index++, po.getPassword());
    stmt.setString(index++, po.getExchangeKey());
    stmt.setString(index++, po.getEnvironment());
    stmt.setString(index++, po.getRequestID());
    stmt.setLong(index++, po.getRequestSequenceNR());
    stmt.setString(index++, po.getSignatureKey());
    stmt.setString(index++, po.getTaxNumber());
    stmt.setLong(index++, sysUserID);
    // The same timestamp goes into the row and, once executeUpdate returns, into po along with the
    // user, so the object matches the stored row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    stmt.executeUpdate();
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, PlantTaxExportSettings po, long sysUserID) throws Exception {
    int index = 1;
    stmt.setString(index++, po.getTechnicalUser());
    stmt.setString(index++, po.getPassword());
    stmt.setString(index++, po.getExchangeKey());
    stmt.setString(index++, po.getEnvironment());
    stmt.setString(index++, po.getRequestID());
    stmt.setLong(index++, po.getRequestSequenceNR());
    stmt.setString(index++, po.getSignatureKey());
    stmt.setString(index++, po.getTaxNumber());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // Zero rows updated means no row has this id; this is raised as an SQLException with the
    // NO_DATA_FOUND code, as loadInfo does for a missing row.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PlantTaxExportSettings po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Reading starts at column 1 because LOAD selects exactly TABLE_FIELDS; only the first row
      // is read.
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PlantTaxExportSettings po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setTechnicalUser(rs.getString(index++));
    po.setPassword(rs.getString(index++));
    po.setExchangeKey(rs.getString(index++));
    po.setEnvironment(rs.getString(index++));
    po.setRequestID(rs.getString(index++));
    po.setRequestSequenceNR(rs.getLong(index++));
    po.setSignatureKey(rs.getString(index++));
    po.setTaxNumber(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    // Returns the index after the last column, so a caller whose query has further joined columns
    // can continue reading there; from startIndex 1 it returns 12.
    return index;
  }

  @Override
  public ArrayList<PlantTaxExportSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The always-true 0 = 0 lets a criteria clause be appended with and; when sc is null or the
    // clause is blank, every row comes back, ordered by id.
    String sql = "select " + TABLE_FIELDS + " from PLANTTAXEXPORTSETTINGS where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by PLANTTAXEXPORTSETTINGS_ID";
    return selectPlantTaxExportSettingss(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<PlantTaxExportSettings> selectPlantTaxExportSettingss(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      PlantTaxExportSettings po = new PlantTaxExportSettings();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Stores the sequence number of the next request to the tax authority. */
  @Override
  public void updateReqSeqNo(long requestSequenceNR, long plantTaxExportSettingsID) throws ServerArchipelException {
    updateColumn("PLANTTAXEXPORTSETTINGS", "REQUESTSEQUENCENR", plantTaxExportSettingsID, requestSequenceNR);
  }
}
