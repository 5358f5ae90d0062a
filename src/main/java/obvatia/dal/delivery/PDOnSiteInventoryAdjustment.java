package obvatia.dal.delivery;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the on-site inventory counts and adjustments of a product on a distribution point
 * (ONSITEINVENTORYADJUSTMENT), and the queries of invoicing, cancellation fees and the Linen Assistant on them.
 */
@Repository
@Scope("prototype")
public class PDOnSiteInventoryAdjustment extends PersistenceDelegate<OnSiteInventoryAdjustment> implements IPDOnSiteInventoryAdjustment {

  public PDOnSiteInventoryAdjustment() {
    TABLE_FIELDS = "ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ORIGIN, INVENTORYDATE, REFERENCE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "ONSITEINVENTORYADJUSTMENT";
    CREATE = "insert into ONSITEINVENTORYADJUSTMENT (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select " + TABLE_FIELDS + " from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?";
    STORE = "update ONSITEINVENTORYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, ORIGIN = ?, INVENTORYDATE = ?, REFERENCE = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where ONSITEINVENTORYADJUSTMENT_ID = ?";
    REMOVE = "delete from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, OnSiteInventoryAdjustment po, long sysUserID, int index) throws SQLException {
    Timestamp now = new Timestamp(System.currentTimeMillis());
    if (po.getProductListPerDistribPoint() == null || po.getProductListPerDistribPoint().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getProductListPerDistribPoint().getID());
    stmt.setInt(index++, po.getOrigin());
    // A null inventory date is bound as NULL; otherwise only the day part is stored, through
    // java.sql.Date.
    stmt.setDate(index++, po.getInventoryDate() == null ? null : new Date(po.getInventoryDate().getTime()));
    stmt.setString(index++, po.getReference());
    stmt.setInt(index++, po.getQuantity());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, OnSiteInventoryAdjustment po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long plpdpID = rs.getLong(index++);
    // Here a non-positive ID means no line: a NULL column reads as 0 and so also gives null.
    po.setProductListPerDistribPoint(plpdpID > 0 ? new ProductListPerDistributionPoint(plpdpID) : null);
    po.setOrigin(rs.getInt(index++));
    po.setInventoryDate(rs.getDate(index++));
    po.setReference(rs.getString(index++));
    po.setQuantity(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  /** The adjustments of a product line (the web service's quantity check); its ordering flag adds no condition. */
  @Override
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "productListPerDistribPoint":
        return "PRODUCTLISTPERDISTRIBPOINT_ID";
      case "addOrderByQtyDesc":
        return null;
      default:
        return property;
    }
  }

  @Override
  public ArrayList<OnSiteInventoryAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = sc == null ? null : getSQLWhere(sc);
    String sql = "select " + TABLE_FIELDS + " from ONSITEINVENTORYADJUSTMENT where 0 = 0"
        + (where != null && where.trim().length() > 0 ? " and " + where : "") + " order by INVENTORYDATE, ONSITEINVENTORYADJUSTMENT_ID";
    return rows(sql, sc, rs -> {
      OnSiteInventoryAdjustment po = new OnSiteInventoryAdjustment();
      readDataIntoObject(rs, po, 1);
      return po;
    });
  }

  /**
   * Reads the first `columns` columns with getObject. Their Java types depend on the JDBC driver,
   * so callers convert through Number.
   */
  private List<Object[]> rows(String sql, int columns, Object... params) throws ServerArchipelException {
    return rows(sql, rs -> {
      Object[] row = new Object[columns];
      for (int c = 0; c < columns; c++)
        row[c] = rs.getObject(c + 1);
      return row;
    }, params);
  }


  /**
   * Keeps a null date null so it binds as NULL.
   */
  private static Date sqlDate(java.util.Date d) {
    return d == null ? null : new Date(d.getTime());
  }

  /**
   * The soiled (washed) quantity counted on site for the product of the distribution point from dateActive up to the
   * cancellation date: the sum of the quantities of the counts (origin 1) in that period.
   */
  @Override
  public double findWashQtySoiled(long id, Date dateActive, Date cancellationDate) throws ServerArchipelException {
    // coalesce makes a period without counts sum to 0 instead of NULL. Only counts (origin 1) are
    // summed, and both ends of the date range are inclusive.
    List<Object[]> r = rows("select coalesce(sum(QUANTITY), 0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ORIGIN = 1"
        + " and INVENTORYDATE >= ? and INVENTORYDATE <= ?", 1, id, sqlDate(dateActive), sqlDate(cancellationDate));
    return r.isEmpty() ? 0 : ((Number) r.get(0)[0]).doubleValue();
  }

  /** The quantity on site of the product of the distribution point at the inventory date: the sum of its counts and adjustments up to that date. */
  @Override
  public int getOnSiteInvQuantityPerPLPDP(long id, Date inventoryDate) throws ServerArchipelException {
    // Counts and adjustments of every origin are summed; the total is cut to an int.
    List<Object[]> r = rows("select coalesce(sum(QUANTITY), 0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE <= ?", 1,
        id, sqlDate(inventoryDate));
    return r.isEmpty() ? 0 : ((Number) r.get(0)[0]).intValue();
  }

  /** The line of the product of the distribution point with the origin on the inventory date (day), or null. */
  @Override
  public OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDPAndOrigin(long plpdpID, java.util.Date inventoryDate, int origin) throws ServerArchipelException {
    List<Object[]> r = rows("select ONSITEINVENTORYADJUSTMENT_ID from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ORIGIN = ?"
        + " and INVENTORYDATE = ? order by ONSITEINVENTORYADJUSTMENT_ID", 1, plpdpID, origin, sqlDate(obvatia.util.ABSDateUtils.truncate(inventoryDate)));
    if (r.isEmpty())
      return null;
    OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment(((Number) r.get(0)[0]).longValue());
    loadInfo(osia);
    return osia;
  }

  /**
   * The on-site quantities of the customer's product, size and finishing method per cost center of the distribution
   * point and per week, for the weeks that end on the given dates (counted at the last inventory of the week).
   */
  @Override
  public ArrayList<CostCenterReport> getOSIAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
      ArrayList<Date> weekEndDates) throws ServerArchipelException {
    ArrayList<CostCenterReport> list = new ArrayList<>();
    // A null list of week ends gives an empty result.
    if (weekEndDates == null)
      return list;
    for (Date weekEnd : weekEndDates) {
      // The week is the seven days ending on weekEnd: a week ending on the 14th starts on the 8th,
      // and both ends are inclusive.
      Date weekStart = new Date(weekEnd.getTime() - 6 * 86400000L);
      // For each cost center the sum covers every entry up to weekEnd, not only those of the week.
      // It counts only product lines that have at least one entry inside the week.
      for (Object[] row : rows("select DP.COSTCENTER_ID, sum(O.QUANTITY) from ONSITEINVENTORYADJUSTMENT O"
          + " join PRODUCTLISTPERDISTRIBPOINT PL on PL.PRODUCTLISTPERDISTRIBPOINT_ID = O.PRODUCTLISTPERDISTRIBPOINT_ID"
          + " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PL.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
          + " where D.CUSTOMER_ID = ? and PL.PRODUCT_ID = ? and coalesce(PL.SIZEDEFINITION_ID, 0) = ? and coalesce(PL.FINISHINGMETHOD_ID, 0) = ?"
          + " and O.INVENTORYDATE <= ? and exists (select 1 from ONSITEINVENTORYADJUSTMENT W where W.PRODUCTLISTPERDISTRIBPOINT_ID = O.PRODUCTLISTPERDISTRIBPOINT_ID"
          + " and W.INVENTORYDATE between ? and ?) group by DP.COSTCENTER_ID order by DP.COSTCENTER_ID", 2,
          customerID, productID, Math.max(0, sizeDefinitionID), Math.max(0, finishingMethodID), weekEnd, weekStart, weekEnd)) {
        CostCenterReport ccr = new CostCenterReport();
        // Rows without a cost center keep a null cost center and are not dropped.
        ccr.setCostCenter(row[0] == null ? null : new CostCenter(((Number) row[0]).longValue()));
        ccr.setQuantity(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
        // Year and week both come from the week's end date.
        ccr.setYear(obvatia.util.ABSDateUtils.getYearNumberOfWeek(weekEnd));
        ccr.setWeek(obvatia.util.ABSDateUtils.getWeekNumber(weekEnd));
        list.add(ccr);
      }
    }
    return list;
  }
}
