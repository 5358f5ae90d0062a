/*
 * Maps delivery terms to rows of DELIVERYTERM. The constructor builds every statement from
 * COLUMNS, bindFields writes the code, the net order value limit and the audit pair in that order,
 * and readDataIntoObject reads them back after the id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.PersistenceDelegate;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the delivery terms of sales orders (DELIVERYTERM): a code and the net order value above
 * which calculated transport costs are not charged.
 */
@Repository
@Scope("prototype")
public class PDDeliveryTerm extends PersistenceDelegate<DeliveryTerm> implements IPDDeliveryTerm {

  private static final String COLUMNS = "CODE, MAXNETORDERVALUE, SYSTEMUSER_ID, TIMESTAMP";

  public PDDeliveryTerm() {
    ID_TABLE = "DELIVERYTERM";
    TABLE_FIELDS = "DELIVERYTERM_ID, " + COLUMNS;
    // Five placeholders: the id plus the four COLUMNS.
    CREATE = "insert into DELIVERYTERM (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
    // Becomes "CODE = ?, MAXNETORDERVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where
    // DELIVERYTERM_ID = ?", so the id is the fifth parameter.
    STORE = "update DELIVERYTERM set " + COLUMNS.replace(",", " = ?,") + " = ? where DELIVERYTERM_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from DELIVERYTERM where DELIVERYTERM_ID = ?";
    REMOVE = "delete from DELIVERYTERM where DELIVERYTERM_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYTERM where DELIVERYTERM_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, DeliveryTerm po, long sysUserID, int i) throws SQLException {
    stmt.setString(i++, po.getCode());
    stmt.setDouble(i++, po.getMaxNetOrderValue());
    // The audit pair comes from sysUserID and the clock, not from the term object.
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, DeliveryTerm po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setCode(rs.getString(i++));
    po.setMaxNetOrderValue(rs.getDouble(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }
}
