/*
 * Stores the cost prices of cost price lists as children of their list through PDPOChild. The
 * constructor hands the insert, update and delete statements to the base class, and create and
 * store both go through createOrStore, which relies on bindFields for the eight columns after the
 * id. readDataIntoObject reads the same column order back. Details are loaded by parent list, by
 * selection criteria, or as the single price valid for a product, size and finishing method on a
 * date, and all loads share selectCostPriceListDetails.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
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
 * Persists the cost prices of the cost price lists (COSTPRICELISTDETAIL), the children of their cost price list.
 */
@Repository
@Scope("prototype")
public class PDCostPriceListDetail extends PDPOChild<CostPriceListDetail> implements IPDCostPriceListDetail {

  public PDCostPriceListDetail() {
    // The insert's column order after the id must match bindFields: price, start date, list,
    // product, size, finishing method, user, timestamp.
    super("insert into COSTPRICELISTDETAIL (COSTPRICELISTDETAIL_ID, PRICE, STARTDATE, COSTPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "update COSTPRICELISTDETAIL set PRICE = ?, STARTDATE = ?, COSTPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTPRICELISTDETAIL_ID = ?",
        "delete from COSTPRICELISTDETAIL where COSTPRICELISTDETAIL_ID = ?");
    TABLE_FIELDS = "COSTPRICELISTDETAIL_ID, PRICE, STARTDATE, COSTPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "COSTPRICELISTDETAIL";
    LOAD = "select COSTPRICELISTDETAIL_ID, PRICE, STARTDATE, COSTPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTDETAIL where COSTPRICELISTDETAIL_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELISTDETAIL where COSTPRICELISTDETAIL_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, CostPriceListDetail po, long sysUserID, int index) throws SQLException {
    stmt.setDouble(index++, po.getPrice());
    stmt.setDate(index++, po.getStartDate());
    // A missing reference, or one whose id is 0 or less, is written as SQL NULL, so an object that
    // has not been saved yet never ends up as an id of 0 in the row.
    if (po.getCostPriceList() == null || po.getCostPriceList().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getCostPriceList().getID());
    if (po.getProduct() == null || po.getProduct().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getProduct().getID());
    if (po.getSizeDefinition() == null || po.getSizeDefinition().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getSizeDefinition().getID());
    if (po.getFinishingMethod() == null || po.getFinishingMethod().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getFinishingMethod().getID());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    // The user and time written are copied back into the detail, so it matches its row without a
    // reload.
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /** A new detail of the cost price list parentID (the list's id when it is created with the list). */
  @Override
  protected long create(PreparedStatement stmt, long parentID, CostPriceListDetail po, long sysUserID) throws Exception {
    // A detail that points at another list, or at none (getParentID gives -1), is re-pointed to
    // parentID before the insert. For example, with no list and parentID 42, -1 differs from 42,
    // so the detail gets list 42 and COSTPRICELIST_ID is written as 42.
    if (getParentID(po) != parentID)
      po.setCostPriceList(new CostPriceList(parentID));
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, CostPriceListDetail po, long sysUserID) throws Exception {
    // parentID is not used on update: COSTPRICELIST_ID comes from the detail's own list through
    // bindFields.
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    CostPriceList costPriceList = ((CostPriceListDetail) po).getCostPriceList();
    // -1 means the detail has no list, which never equals a real parent id in create.
    return costPriceList == null ? -1 : costPriceList.getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Cost price list detail " + po.getID();
  }

  /** The details of the cost price list parentID. */
  @Override
  public ArrayList<CostPriceListDetail> loadAll(long parentID) throws ServerArchipelException {
    // The details come back ordered by start date; null start dates fall where the database puts
    // nulls in ascending order.
    return selectCostPriceListDetails("select " + TABLE_FIELDS + " from COSTPRICELISTDETAIL where COSTPRICELIST_ID = ? order by STARTDATE", null, parentID);
  }

  @Override
  public int readDataIntoObject(ResultSet rs, CostPriceListDetail po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setPrice(rs.getDouble(index++));
    po.setStartDate(rs.getDate(index++));
    {
      // getLong returns 0 for SQL NULL, so wasNull, checked right after each read, tells a missing
      // reference apart from an id of 0.
      long refID = rs.getLong(index++);
      po.setCostPriceList( rs.wasNull() ? null : new CostPriceList(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setProduct( rs.wasNull() ? null : new Product(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setSizeDefinition( rs.wasNull() ? null : new SizeDefinition(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setFinishingMethod( rs.wasNull() ? null : new FinishingMethod(refID));
    }
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<CostPriceListDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + TABLE_FIELDS + " from COSTPRICELISTDETAIL where 0 = 0";
    // A null criteria, or a blank where clause, returns every detail of every list.
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by STARTDATE";
    return selectCostPriceListDetails(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<CostPriceListDetail> selectCostPriceListDetails(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      CostPriceListDetail po = new CostPriceListDetail();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * The price of the product, size and finishing method in the cost price list that is valid on date:
   * the one with the latest start date not after date; a detail without size or finishing method
   * applies to all of them. Null when the list has no such price.
   */
  @Override
  public CostPriceListDetail getCostPriceListDetail(long costPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
      throws ServerArchipelException {
    // Start date is sorted first, so a generic detail starting later beats a size-specific one
    // starting earlier. A detail without a start date applies at any date but comes last. Among
    // equal start dates, a detail with a size precedes one without a size, and then one with a
    // finishing method precedes one without.
    List<CostPriceListDetail> list = selectCostPriceListDetails("select " + TABLE_FIELDS + " from COSTPRICELISTDETAIL where COSTPRICELIST_ID = ?"
        + " and PRODUCT_ID = ? and (SIZEDEFINITION_ID is null or SIZEDEFINITION_ID = ?) and (FINISHINGMETHOD_ID is null or FINISHINGMETHOD_ID = ?)"
        + " and (STARTDATE is null or STARTDATE <= ?) order by STARTDATE desc nulls last, SIZEDEFINITION_ID nulls last, FINISHINGMETHOD_ID nulls last",
        null, costPriceListID, productID, sizeDefinitionID, finishingMethodID, date);
    // Only the first row of the ordering is used, and further matches are ignored.
    return list.isEmpty() ? null : list.get(0);
  }
}
