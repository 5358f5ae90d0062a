/*
 * Maps the attributes of mobile-app access templates to MAATEMPLATEATTRIBUTE and lists them,
 * ordered by sequence number and then code. The constructor fills the base delegate's statements.
 * bindFields and readDataIntoObject follow the column order of TABLE_FIELDS, and both list methods
 * go through one row reader.
 */
package obvatia.dal.mobile;

import obvatia.bl.mobile.MAATemplateAttribute;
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
 * Persists the attributes (switchable functions) of the mobile-app access templates (MAATEMPLATEATTRIBUTE).
 */
@Repository
@Scope("prototype")
public class PDMAATemplateAttribute extends PersistenceDelegate<MAATemplateAttribute> implements IPDMAATemplateAttribute {

  public PDMAATemplateAttribute() {
    // This column order is the one readDataIntoObject reads and CREATE binds; the id is first in
    // CREATE and last in STORE.
    TABLE_FIELDS = "MAATEMPLATEATTRIBUTE_ID, CODE, DESCRIPTION, MODULENAME, SEQUENCENUMBER, DEFAULTVALUE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "MAATEMPLATEATTRIBUTE";
    CREATE = "insert into MAATEMPLATEATTRIBUTE (MAATEMPLATEATTRIBUTE_ID, CODE, DESCRIPTION, MODULENAME, SEQUENCENUMBER, DEFAULTVALUE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select MAATEMPLATEATTRIBUTE_ID, CODE, DESCRIPTION, MODULENAME, SEQUENCENUMBER, DEFAULTVALUE, SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEATTRIBUTE where MAATEMPLATEATTRIBUTE_ID = ?";
    STORE = "update MAATEMPLATEATTRIBUTE set CODE = ?, DESCRIPTION = ?, MODULENAME = ?, SEQUENCENUMBER = ?, DEFAULTVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MAATEMPLATEATTRIBUTE_ID = ?";
    REMOVE = "delete from MAATEMPLATEATTRIBUTE where MAATEMPLATEATTRIBUTE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEATTRIBUTE where MAATEMPLATEATTRIBUTE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, MAATemplateAttribute po, long sysUserID, int index) throws SQLException {
    // Binds the seven columns after the id and returns the next free index.
    stmt.setString(index++, po.getCode());
    stmt.setString(index++, po.getDescription());
    stmt.setString(index++, po.getModuleName());
    stmt.setInt(index++, po.getSequenceNumber());
    stmt.setString(index++, po.getDefaultValue());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The object takes the user and time written to the row, so it matches the row without a
    // reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, MAATemplateAttribute po, int startIndex) throws SQLException {
    // Reads from startIndex on in TABLE_FIELDS order and returns the index after the last column.
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setCode(rs.getString(index++));
    po.setDescription(rs.getString(index++));
    po.setModuleName(rs.getString(index++));
    po.setSequenceNumber(rs.getInt(index++));
    po.setDefaultValue(rs.getString(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<MAATemplateAttribute> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // where 0 = 0 always holds, so criteria can be appended with and; a null criteria or a blank
    // where returns every attribute.
    String sql = "select " + TABLE_FIELDS + " from MAATEMPLATEATTRIBUTE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by SEQUENCENUMBER, CODE";
    return selectMAATemplateAttributes(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<MAATemplateAttribute> selectMAATemplateAttributes(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // Each row becomes a new object, and the bind values come from sc and from params.
    return rows(sql, sc, rs -> {
      MAATemplateAttribute po = new MAATemplateAttribute();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * The attributes of the Route Assistant app: those without a module and those whose module is in
   * modulesForCurrentPlant (the licensed modules of the current plant), in their sequence.
   */
  @Override
  public List<MAATemplateAttribute> getAllRAMobileAppAccessAttributes(List<String> modulesForCurrentPlant) throws ServerArchipelException {
    // Adds one placeholder per module name, bound in list order, so for two modules the query ends
    // with MODULENAME is null or MODULENAME in (?, ?). A null or empty list leaves only the
    // attributes without a module.
    StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from MAATEMPLATEATTRIBUTE where MODULENAME is null");
    List<Object> params = new ArrayList<>();
    if (modulesForCurrentPlant != null && !modulesForCurrentPlant.isEmpty()) {
      sql.append(" or MODULENAME in (");
      for (int i = 0; i < modulesForCurrentPlant.size(); i++) {
        sql.append(i == 0 ? "?" : ", ?");
        params.add(modulesForCurrentPlant.get(i));
      }
      sql.append(")");
    }
    sql.append(" order by SEQUENCENUMBER, CODE");
    // No criteria are passed; the module names are the only bind values.
    return selectMAATemplateAttributes(sql.toString(), null, params.toArray());
  }
}
