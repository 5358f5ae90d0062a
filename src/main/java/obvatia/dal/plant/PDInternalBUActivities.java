/*
 * Maps InternalBUActivities objects to INTERNALBUACTIVITIES rows for the persistence base class,
 * which runs the statements set up in the constructor. Each row ties a business-unit activity id
 * to a business unit and an internal business unit. bindFields writes the non-key columns in
 * TABLE_FIELDS order after the id, and readDataIntoObject reads all six back in that order.
 * getCollection and the lookup by activity and business unit both select TABLE_FIELDS first and
 * read the rows through the private select helper.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.InternalBUActivities;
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
 * Persists the internal business-unit activities (INTERNALBUACTIVITIES) of the activities of a business unit.
 */
@Repository
@Scope("prototype")
public class PDInternalBUActivities extends PersistenceDelegate<InternalBUActivities> implements IPDInternalBUActivities {

  public PDInternalBUActivities() {
    TABLE_FIELDS = "INTERNALBUACTIVITIES_ID, BUSINESSUNITACTIVITIESID, BUSINESSUNIT_ID, INTERNALBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "INTERNALBUACTIVITIES";
    // The id comes first in CREATE and last in STORE, so the five values of bindFields fill STORE
    // from index 1, leaving index 6 for the id, and fill CREATE from index 2.
    CREATE = "insert into INTERNALBUACTIVITIES (INTERNALBUACTIVITIES_ID, BUSINESSUNITACTIVITIESID, BUSINESSUNIT_ID, INTERNALBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
    LOAD = "select INTERNALBUACTIVITIES_ID, BUSINESSUNITACTIVITIESID, BUSINESSUNIT_ID, INTERNALBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP from INTERNALBUACTIVITIES where INTERNALBUACTIVITIES_ID = ?";
    STORE = "update INTERNALBUACTIVITIES set BUSINESSUNITACTIVITIESID = ?, BUSINESSUNIT_ID = ?, INTERNALBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNALBUACTIVITIES_ID = ?";
    REMOVE = "delete from INTERNALBUACTIVITIES where INTERNALBUACTIVITIES_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INTERNALBUACTIVITIES where INTERNALBUACTIVITIES_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, InternalBUActivities po, long sysUserID, int index) throws SQLException {
    // BUSINESSUNITACTIVITIESID is bound as a plain number, so an unset 0 is stored as 0. The two
    // business unit references below become NULL when they are missing or have an id of 0 or
    // below.
    stmt.setLong(index++, po.getBusinessUnitActivitiesID());
    if (po.getBusinessUnit() == null || po.getBusinessUnit().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getBusinessUnit().getID());
    if (po.getInternalBusinessUnit() == null || po.getInternalBusinessUnit().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getInternalBusinessUnit().getID());
    stmt.setLong(index++, sysUserID);
    // The same timestamp is bound and copied into po together with the user, so the object matches
    // the written row.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, InternalBUActivities po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setBusinessUnitActivitiesID(rs.getLong(index++));
    {
      // Both business unit columns become id-only BusinessUnit objects; a NULL column, found by
      // wasNull, gives null instead.
      long refID = rs.getLong(index++);
      po.setBusinessUnit( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setInternalBusinessUnit( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<InternalBUActivities> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from INTERNALBUACTIVITIES where 0 = 0";
    // A null sc or a blank condition selects every row, sorted by id.
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by INTERNALBUACTIVITIES_ID";
    return selectInternalBUActivitiess(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<InternalBUActivities> selectInternalBUActivitiess(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      InternalBUActivities po = new InternalBUActivities();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  @Override
  public List<InternalBUActivities> getAllInternalBUActivitiesForActivityAndBU(long businessUnitActivitiesID, long businessUnitID) throws ServerArchipelException {
    // A negative businessUnitID drops the business unit filter and returns every internal activity
    // of the activity. 0 and above are matched exactly, so 0 finds only rows with BUSINESSUNIT_ID
    // 0. Neither query has an order by.
    if (businessUnitID < 0)
      return selectInternalBUActivitiess("select " + TABLE_FIELDS + " from INTERNALBUACTIVITIES where BUSINESSUNITACTIVITIESID = ?", null, businessUnitActivitiesID);
    return selectInternalBUActivitiess("select " + TABLE_FIELDS + " from INTERNALBUACTIVITIES where BUSINESSUNITACTIVITIESID = ? and BUSINESSUNIT_ID = ?", null,
        businessUnitActivitiesID, businessUnitID);
  }
}
