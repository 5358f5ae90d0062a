/*
 * Maps ExchangeCart objects to the EXCHANGECART table, storing optional references as SQL NULL and
 * reading them back as 0 or null. bindFields and readDataIntoObject follow the TABLE_FIELDS column
 * order, and getCollection lists carts with optional criteria.
 * getProductsForExchangeCartCleanReturn reaches product list lines through the cart's distribution
 * point.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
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
 * Persists the exchange carts (EXCHANGECART): a container that a customer's distribution point exchanges (wash cart),
 * with its pickup/delivery schedule (EXCHANGECARTSCHEDULE) and delivery stops (EXCHANGECARTDELIVERYSTOP).
 */
@Repository
@Scope("prototype")
public class PDExchangeCart extends PersistenceDelegate<ExchangeCart> implements IPDExchangeCart {

  public PDExchangeCart() {
    TABLE_FIELDS = "EXCHANGECART_ID, CONTAINER_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "EXCHANGECART";
    CREATE = "insert into EXCHANGECART (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
    STORE = "update EXCHANGECART set CONTAINER_ID = ?, DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EXCHANGECART_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from EXCHANGECART where EXCHANGECART_ID = ?";
    REMOVE = "delete from EXCHANGECART where EXCHANGECART_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECART where EXCHANGECART_ID = ? for update";
  }

  /**
   * Binds the four non-key columns and returns the next index: from 1 it returns 5, which is the
   * key slot of STORE.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ExchangeCart po, long sysUserID, int i) throws SQLException {
    // A container id of 0 or below is written as NULL rather than as the number.
    if (po.getContainerID() > 0)
      stmt.setLong(i++, po.getContainerID());
    else
      stmt.setNull(i++, Types.NUMERIC);
    if (po.getDistributionPoint() == null)
      stmt.setNull(i++, Types.NUMERIC);
    else
      stmt.setLong(i++, po.getDistributionPoint().getID());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ExchangeCart po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    // JDBC getLong returns 0 for NULL, so a NULL container comes back as 0, which bindFields
    // writes as NULL again.
    po.setContainerID(rs.getLong(i++));
    long dpID = rs.getLong(i++);
    // A zero id, read from NULL, gives no distribution point. Otherwise the point is built from
    // the id alone, and none of its other columns are read here.
    po.setDistributionPoint(dpID > 0 ? new DistributionPoint(dpID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  @Override
  public ArrayList<ExchangeCart> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // The always-true 0 = 0 keeps the appended and valid, and a blank condition lists all carts by
    // id.
    return rows("select " + TABLE_FIELDS + " from EXCHANGECART where 0 = 0" + (has ? " and " + w : "") + " order by EXCHANGECART_ID", sc, rs -> {
      ExchangeCart ec = new ExchangeCart();
      readDataIntoObject(rs, ec, 1);
      return ec;
    });
  }

  /** The products of the distribution point of the cart (one a product list line of the point), par 0, for the clean-return screen. */
  @Override
  public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId) throws ServerArchipelException {
    // The join matches on distribution point, so a product list line is returned once for each
    // cart holding the container. Only the line's id is set on the result.
    return rows("select PL.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PL join EXCHANGECART EC"
        + " on EC.DISTRIBUTIONPOINT_ID = PL.DISTRIBUTIONPOINT_ID where EC.CONTAINER_ID = ? order by PL.PRODUCTLISTPERDISTRIBPOINT_ID", rs -> {
      MultiReadExchangeCartCleanReturn p = new MultiReadExchangeCartCleanReturn();
      p.setProductListPerDistributionPoint(rs.getLong(1));
      return p;
    }, containerId);
  }
}
