/*
 * Maps ALLOCATIONTRANSACTION rows to AllocationTransaction objects for the generic persistence
 * delegate, and lists the transactions that moved a product to a distribution point on a date. The
 * constructor derives its insert, update and select statements from the shared COLUMNS list;
 * bindFields writes the non-id columns in that order and readDataIntoObject reads them back after
 * the id. Nullable references are written through PDRouteStop.setId and read through optLong. Each
 * write stamps the system user and time on both row and object.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the allocation transactions of the consumption points (ALLOCATIONTRANSACTION: a quantity of a product
 * reallocated, delivered in emergency or returned to a point on a date).
 */
@Repository
@Scope("prototype")
public class PDAllocationTransaction extends PersistenceDelegate<AllocationTransaction> implements IPDAllocationTransaction {

  /**
   * This is the single source of the column order for CREATE, STORE, LOAD, bindFields and
   * readDataIntoObject. A name must not contain a comma, because STORE is built by replacing
   * commas.
   */
  private static final String COLUMNS = "ALLOCATIONDATE, TYPE, STOCKCOUNTSCHEDULE_ID, FROMDISTRIBUTIONPOINT_ID, TODISTRIBUTIONPOINT_ID, PRODUCT_ID,"
      + " SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDAllocationTransaction() {
    ID_TABLE = "ALLOCATIONTRANSACTION";
    TABLE_FIELDS = "ALLOCATIONTRANSACTION_ID, " + COLUMNS;
    // 13 is the id plus the twelve names in COLUMNS; it is not derived, so adding a column means
    // changing this count as well.
    CREATE = "insert into ALLOCATIONTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
    // Turns each comma into " = ?," and appends " = ?" after the last name, so "ALLOCATIONDATE,
    // TYPE, ... TIMESTAMP" becomes "ALLOCATIONDATE = ?, TYPE = ?, ... TIMESTAMP = ?". That leaves
    // the id as the thirteenth placeholder.
    STORE = "update ALLOCATIONTRANSACTION set " + COLUMNS.replace(",", " = ?,") + " = ? where ALLOCATIONTRANSACTION_ID = ?";
    REMOVE = "delete from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, AllocationTransaction po, long sysUserID, int i) throws SQLException {
    stmt.setDate(i++, po.getAllocationDate());
    stmt.setInt(i++, po.getType());
    // The optional ids go through PDRouteStop.setId, while type and quantity are plain ints.
    // readDataIntoObject reads the same columns with optLong, so both must agree on how a missing
    // id is stored.
    PDRouteStop.setId(stmt, i++, po.getStockCountScheduleID());
    PDRouteStop.setId(stmt, i++, po.getFromDistributionPointID());
    PDRouteStop.setId(stmt, i++, po.getToDistributionPointID());
    PDRouteStop.setId(stmt, i++, po.getProductID());
    PDRouteStop.setId(stmt, i++, po.getSizeDefinitionID());
    PDRouteStop.setId(stmt, i++, po.getFinishingMethodID());
    stmt.setInt(i++, po.getQuantity());
    PDRouteStop.setId(stmt, i++, po.getWebUserID());
    stmt.setLong(i++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(i++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Reads in TABLE_FIELDS order and returns the next free index, which is 14 when startIndex is 1.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, AllocationTransaction po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setAllocationDate(rs.getDate(i++));
    po.setType(rs.getInt(i++));
    po.setStockCountScheduleID(optLong(rs, i++));
    po.setFromDistributionPointID(optLong(rs, i++));
    po.setToDistributionPointID(optLong(rs, i++));
    po.setProductID(optLong(rs, i++));
    po.setSizeDefinitionID(optLong(rs, i++));
    po.setFinishingMethodID(optLong(rs, i++));
    po.setQuantity(rs.getInt(i++));
    po.setWebUserID(optLong(rs, i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** The transactions that allocated the product (size, finishing method) to the point for the date, oldest first. */
  @Override
  public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID)
      throws ServerArchipelException {
    // coalesce turns a null size or finishing method into -1, so a caller passes -1 to match rows
    // without one; for example, sizeID -1 returns the rows whose SIZEDEFINITION_ID is null. The
    // five values bind in placeholder order.
    return rows("select " + TABLE_FIELDS + " from ALLOCATIONTRANSACTION where ALLOCATIONDATE = ? and TODISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
        + " and coalesce(SIZEDEFINITION_ID, -1) = ? and coalesce(FINISHINGMETHOD_ID, -1) = ? order by ALLOCATIONTRANSACTION_ID", rs -> {
          AllocationTransaction po = new AllocationTransaction();
          readDataIntoObject(rs, po, 1);
          return po;
        }, date, toDistribPointID, productID, sizeID, fmID);
  }
}
