/*
 * Maps PLPCBM6HISTORY rows to PLPCBM6History objects using the inherited PersistenceDelegate
 * machinery. The constructor fills in the SQL texts. bindFields writes the three non-key columns
 * and stamps the object with what it wrote. readDataIntoObject reads all four columns back in
 * COLUMNS order, and getCollection runs a criteria query through that same reader.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * PLPCBM6HISTORY rows: the BM6 history of a customer product line, oldest first (BillingMethod6Mgr
 * stores a row and lists them per product line).
 */
@Repository
@Scope("prototype")
public class PDPLPCBM6History extends PersistenceDelegate<PLPCBM6History> implements IPDPLPCBM6History {

  /**
   * readDataIntoObject reads columns in this order, so a change here must be matched there.
   */
  static final String COLUMNS = "PLPCBM6HISTORY_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDPLPCBM6History() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "PLPCBM6HISTORY";
    CREATE = "insert into PLPCBM6HISTORY (" + COLUMNS + ") values (" + getParams(4) + ")";
    STORE = "update PLPCBM6HISTORY set PRODUCTLISTPERCUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLPCBM6HISTORY_ID = ?";
    REMOVE = "delete from PLPCBM6HISTORY where PLPCBM6HISTORY_ID = ?";
    LOAD = "select " + COLUMNS + " from PLPCBM6HISTORY where PLPCBM6HISTORY_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCBM6HISTORY where PLPCBM6HISTORY_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, PLPCBM6History po, long sysUserID, int i) throws SQLException {
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // Positions follow STORE's set list: product line, user, timestamp. Starting at 1 this returns
    // 4, which is the slot of the where id.
    setRef(stmt, i++, po.getProductListPerCustomer());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, PLPCBM6History po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long plpcID = rs.getLong(i++);
    // wasNull separates a missing product line from an id of 0. SQL NULL gives a null reference;
    // any stored number, 0 included, gives a stub holding only that id.
    po.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(plpcID));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public String getDBColumnByProperty(String property) {
    // Lets selection criteria on the productListPerCustomer property filter by its id column;
    // every other property goes to the inherited mapping.
    return "productListPerCustomer".equals(property) ? "PRODUCTLISTPERCUSTOMER_ID" : super.getDBColumnByProperty(property);
  }

  @Override
  public ArrayList<PLPCBM6History> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // Without criteria, getSQLWhere yields null and the query has no where clause, so every row
    // comes back in id order.
    return rows("select " + COLUMNS + " from PLPCBM6HISTORY " + (where == null ? "" : "where " + where) + " order by PLPCBM6HISTORY_ID", sc, rs -> {
      PLPCBM6History po = new PLPCBM6History();
      readDataIntoObject(rs, po, 1);
      return po;
    });
  }
}
