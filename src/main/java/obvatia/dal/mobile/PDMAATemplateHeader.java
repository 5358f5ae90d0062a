/*
 * Maps MAATEMPLATEHEADER rows (code, description, mobile app code) onto MAATemplateHeader objects
 * for the inherited PersistenceDelegate. The constructor sets the SQL, bindFields fills the
 * non-key columns, and readDataIntoObject reads a row by position. getCollection lists headers by
 * code and also feeds the control-table DTO list. Before a header is removed,
 * actionsBeforeRemovePO deletes its MAATEMPLATEDETAIL rows.
 */
package obvatia.dal.mobile;

import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.ra.DTOMobileAccessTemplate;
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
 * Persists the mobile-app access templates (MAATEMPLATEHEADER); their details are kept by PDMAATemplateDetail.
 */
@Repository
@Scope("prototype")
public class PDMAATemplateHeader extends PersistenceDelegate<MAATemplateHeader> implements IPDMAATemplateHeader {

  /**
   * Column order is key, code, description, mobile app code, user, timestamp throughout. STORE
   * sets the five non-key columns in bindFields order and binds the key last as its sixth
   * placeholder.
   */
  public PDMAATemplateHeader() {
    TABLE_FIELDS = "MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, MOBILEAPPCODE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MAATEMPLATEHEADER";
    CREATE = "insert into MAATEMPLATEHEADER (MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, MOBILEAPPCODE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, MOBILEAPPCODE, SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ?";
    STORE = "update MAATEMPLATEHEADER set CODE = ?, DESCRIPTION = ?, MOBILEAPPCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MAATEMPLATEHEADER_ID = ?";
    REMOVE = "delete from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ? for update";
  }

  /**
   * Starting at 1, it fills placeholders 1 to 5 and returns 6, the key position in STORE. The user
   * and the same Timestamp instance are copied onto po.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, MAATemplateHeader po, long sysUserID, int index) throws SQLException {
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setString(index++, po.getMobileAppCode());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /**
   * Reads six columns in TABLE_FIELDS order; startIndex 1 returns 7.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, MAATemplateHeader po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setMobileAppCode(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MAATemplateHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" allows the criteria clause to be appended with " and "; a null sc or blank clause
    // returns every header, ordered by CODE.
    String sql = "select " + TABLE_FIELDS + " from MAATEMPLATEHEADER where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by CODE";
    return selectMAATemplateHeaders(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<MAATemplateHeader> selectMAATemplateHeaders(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Every row is read into a new header starting at column 1.
    return rows(sql, sc, rs -> {
      MAATemplateHeader po = new MAATemplateHeader();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Removes the details with the header. */
  @Override
  protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
    // Clears the detail rows that reference this header ID, so none is left pointing at a removed
    // header.
    removeRecords("MAATEMPLATEDETAIL", "MAATEMPLATEHEADER_ID", id);
  }

  /** The templates matching sc (columns of MAATEMPLATEHEADER), as rows of the client's control table. */
  @Override
  public List<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException {
    // Reuses getCollection, so the same criteria and CODE order apply; only ID, code and
    // description go into each DTO.
    List<DTOMobileAccessTemplate> list = new ArrayList<>();
    for (MAATemplateHeader h : getCollection(sc))
      list.add(new DTOMobileAccessTemplate(h.getID(), h.getCode(), h.getDescription()));
    return list;
  }
}
