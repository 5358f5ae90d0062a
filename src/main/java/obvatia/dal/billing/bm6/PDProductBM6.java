package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.ProductBM6;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.dal.PersistenceDelegate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * PRODUCTBM6 rows: the products billed by Billing Method 6, keyed by the product id, with the
 * BM6 product group whose settings give their default factors.
 */
@Repository
@Scope("prototype")
public class PDProductBM6 extends PersistenceDelegate<ProductBM6> implements IPDProductBM6 {

  /**
   * This column order is the order of the CREATE parameters and of readDataIntoObject, so all
   * three must change together.
   */
  static final String COLUMNS = "PRODUCTBM6_ID, PRODUCTGROUPBM6_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDProductBM6() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "PRODUCTBM6";
    // Four parameters: the id, then the three that bindFields fills. STORE takes the id last
    // instead.
    CREATE = "insert into PRODUCTBM6 (" + COLUMNS + ") values (" + getParams(4) + ")";
    STORE = "update PRODUCTBM6 set PRODUCTGROUPBM6_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTBM6_ID = ?";
    REMOVE = "delete from PRODUCTBM6 where PRODUCTBM6_ID = ?";
    LOAD = "select " + COLUMNS + " from PRODUCTBM6 where PRODUCTBM6_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTBM6 where PRODUCTBM6_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ProductBM6 po, long sysUserID, int i) throws SQLException {
    // The time is taken once so that the column and the object get the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    setRef(stmt, i++, po.getProductGroupBM6());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ProductBM6 po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long productGroupBM6ID = rs.getLong(i++);
    // A NULL group id reads as 0 and gives no product group.
    po.setProductGroupBM6(productGroupBM6ID > 0 ? new ProductGroupBM6(productGroupBM6ID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }
}
