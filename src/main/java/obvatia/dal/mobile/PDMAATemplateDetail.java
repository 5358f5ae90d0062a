/*
 * Maps MAATEMPLATEDETAIL rows onto MAATemplateDetail objects. Each row links a template header and
 * a template attribute to a string value. The constructor sets the SQL that the inherited
 * PersistenceDelegate runs. bindFields fills the non-key columns for insert and update, and
 * readDataIntoObject reads one row by position; both list queries build their objects through it.
 * Header and attribute come back as objects holding only their ID, and
 * getCurrentTemplateDescriptionDetailsList joins MAATEMPLATEATTRIBUTE to add each attribute's code
 * and description. removeAllMAATDetails deletes every detail of one header in one statement.
 */
package obvatia.dal.mobile;

import obvatia.bl.mobile.MAATemplateAttribute;
import obvatia.bl.mobile.MAATemplateDetail;
import obvatia.bl.mobile.MAATemplateHeader;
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
import java.util.List;

/**
 * Persists the attribute values of the mobile-app access templates (MAATEMPLATEDETAIL).
 */
@Repository
@Scope("prototype")
public class PDMAATemplateDetail extends PersistenceDelegate<MAATemplateDetail> implements IPDMAATemplateDetail {

  /**
   * All statements share one column order: key, header, attribute, value, user, timestamp. CREATE
   * and LOAD list the key first, while STORE sets the five non-key columns in bindFields order and
   * binds the key last as its sixth placeholder.
   */
  public PDMAATemplateDetail() {
    TABLE_FIELDS = "MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, ATTRIBUTEVALUE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MAATEMPLATEDETAIL";
    CREATE = "insert into MAATEMPLATEDETAIL (MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, ATTRIBUTEVALUE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, ATTRIBUTEVALUE, SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEDETAIL where MAATEMPLATEDETAIL_ID = ?";
    STORE = "update MAATEMPLATEDETAIL set MAATEMPLATEHEADER_ID = ?, MAATEMPLATEATTRIBUTE_ID = ?, ATTRIBUTEVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MAATEMPLATEDETAIL_ID = ?";
    REMOVE = "delete from MAATEMPLATEDETAIL where MAATEMPLATEDETAIL_ID = ?";
    // FOR UPDATE locks the selected row for the rest of the current transaction while its last
    // user and timestamp are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEDETAIL where MAATEMPLATEDETAIL_ID = ? for update";
  }

  /**
   * Binds header ID, attribute ID, value, user and a new timestamp from index onward and returns
   * the next free index. For example, starting at 1 it fills placeholders 1 to 5 and returns 6,
   * which is where STORE expects the key. The user and timestamp are also set on po, so the object
   * matches what was written.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, MAATemplateDetail po, long sysUserID, int index) throws SQLException {
    // A missing header, or one whose ID is zero or negative, is written as SQL NULL instead of as
    // a key value; the attribute below follows the same rule.
    if (po.getMaaTemplateHeader() == null || po.getMaaTemplateHeader().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getMaaTemplateHeader().getID());
    if (po.getMaaTemplateAttribute() == null || po.getMaaTemplateAttribute().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getMaaTemplateAttribute().getID());
    stmt.setString(index++, po.getValue());
    stmt.setLong(index++, sysUserID);
    // A single Timestamp instance goes to both the statement and po, so the stored and in-memory
    // values are identical.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /**
   * Reads six columns in TABLE_FIELDS order from startIndex and returns the index after the last
   * one, so callers can read extra joined columns next. For example, startIndex 1 returns 7.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, MAATemplateDetail po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // getLong yields 0 for SQL NULL, so wasNull is what tells a missing reference apart from a
      // real one. NULL gives null; any other value gives a header holding only that ID.
      long refID = rs.getLong(index++);
      po.setMaaTemplateHeader( rs.wasNull() ? null : new MAATemplateHeader(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setMaaTemplateAttribute( rs.wasNull() ? null : new MAATemplateAttribute(refID));
    }
    po.setValue(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MAATemplateDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The always-true "0 = 0" lets the criteria clause be appended with " and " whether or not one
    // exists. A null sc or a blank clause selects every row, ordered by key.
    String sql = "select " + TABLE_FIELDS + " from MAATEMPLATEDETAIL where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by MAATEMPLATEDETAIL_ID";
    return selectMAATemplateDetails(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<MAATemplateDetail> selectMAATemplateDetails(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Each row becomes a fresh object filled from column 1; the index returned by
    // readDataIntoObject is not needed here.
    return rows(sql, sc, rs -> {
      MAATemplateDetail po = new MAATemplateDetail();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** The details of a template with code and description of their attribute, in the attributes' sequence. */
  @Override
  public List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID) throws ServerArchipelException {
    // The equality join drops any detail whose attribute ID is NULL or has no MAATEMPLATEATTRIBUTE
    // row. The attribute's code and description are selected after the six detail columns.
    return rows("select " + getTableFields("D") + ", A.CODE, A.DESCRIPTION from MAATEMPLATEDETAIL D, MAATEMPLATEATTRIBUTE A"
        + " where D.MAATEMPLATEATTRIBUTE_ID = A.MAATEMPLATEATTRIBUTE_ID and D.MAATEMPLATEHEADER_ID = ? order by A.SEQUENCENUMBER, A.CODE", rs -> {
      MAATemplateDetail d = new MAATemplateDetail();
      // With startIndex 1 the returned index is 7, so code is read from column 7 and description
      // from column 8.
      int index = readDataIntoObject(rs, d, 1);
      // The ID-only attribute stub from readDataIntoObject is reused to carry code and
      // description; a new attribute is created only if that reference is null.
      MAATemplateAttribute a = d.getMaaTemplateAttribute() == null ? new MAATemplateAttribute() : d.getMaaTemplateAttribute();
      a.setCode(rs.getString(index++));
      a.setDescription(rs.getString(index++));
      d.setMaaTemplateAttribute(a);
      return d;
    }, templateHeaderID);
  }

  @Override
  public void removeAllMAATDetails(long templateHeaderID) throws ServerArchipelException {
    // Deletes, by MAATEMPLATEHEADER_ID and without loading the rows, every detail of the given
    // header.
    removeRecords("MAATEMPLATEDETAIL", "MAATEMPLATEHEADER_ID", templateHeaderID);
  }
}
