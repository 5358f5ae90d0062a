/*
 * Maps SQMAXITEMINCIRCULATION rows to SQMaxItemInCirculation objects and back, using the SQL the
 * constructor sets up for the inherited create, store, remove and load. bindFields writes the
 * fields in column order and stamps the writing user and time. readDataIntoObject reads the fields
 * back and turns each foreign key into an id-only reference object. getLinesToInvoiceForCustomer
 * selects the lines of one customer, business unit and period. For each line it also reads its
 * status quo header's year, week and date from three columns placed after the regular ones.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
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
 * SQMAXITEMINCIRCULATION rows: per status quo, the rented quantities and adjustments of a product, size and
 * finishing method (and cost center) that max-items-in-circulation invoicing bills.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDSQMaxItemInCirculation extends PersistenceDelegate<SQMaxItemInCirculation> implements IPDSQMaxItemInCirculation {

  /**
   * The column order ties CREATE, SELECT, bindFields and readDataIntoObject together: the id comes
   * first, then the twelve other columns in the order bindFields binds them, so a column added
   * here must go in the same place in all of them and in STORE.
   */
  static final String COLUMNS = "SQMAXITEMINCIRCULATION_ID, COSTCENTER_ID, FINISHINGMETHOD_ID, PRODUCT_ID, QTYMINADJUST, QTYPLUSADJUST, QTYPLUSADJUSTRENTSTOP, QTYRENTSTOP, QTYRENTEDPERPIECE, SIZEDEFINITION_ID, STATUSQUOHEADER_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SQMAXITEMINCIRCULATION ";

  public PDSQMaxItemInCirculation() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "SQMAXITEMINCIRCULATION";
    // getParams(13) gives one mark for each of the thirteen names in COLUMNS.
    CREATE = "insert into SQMAXITEMINCIRCULATION (" + COLUMNS + ") values (" + getParams(13) + ")";
    STORE = "update SQMAXITEMINCIRCULATION set COSTCENTER_ID = ?, FINISHINGMETHOD_ID = ?, PRODUCT_ID = ?, QTYMINADJUST = ?, QTYPLUSADJUST = ?, QTYPLUSADJUSTRENTSTOP = ?, QTYRENTSTOP = ?, QTYRENTEDPERPIECE = ?, SIZEDEFINITION_ID = ?, STATUSQUOHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SQMAXITEMINCIRCULATION_ID = ?";
    REMOVE = "delete from SQMAXITEMINCIRCULATION where SQMAXITEMINCIRCULATION_ID = ?";
    LOAD = SELECT + "where SQMAXITEMINCIRCULATION_ID = ?";
    // Reads the last writer and timestamp of one row and locks that row until the transaction
    // ends.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SQMAXITEMINCIRCULATION where SQMAXITEMINCIRCULATION_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, SQMaxItemInCirculation po, long sysUserID, int i) throws SQLException {
    // Binds the twelve columns after the id in COLUMNS order, which is also STORE's set order; for
    // STORE the returned index is therefore the where clause's id mark.
    setRef(stmt, i++, po.getCostCenter());
    setRef(stmt, i++, po.getFinishingMethod());
    setRef(stmt, i++, po.getProduct());
    stmt.setInt(i++, po.getQtyMinAdjust());
    stmt.setInt(i++, po.getQtyPlusAdjust());
    stmt.setInt(i++, po.getQtyPlusAdjustRentStop());
    stmt.setInt(i++, po.getQtyRentStop());
    stmt.setInt(i++, po.getQtyRentedPerPiece());
    setRef(stmt, i++, po.getSizeDefinition());
    setRef(stmt, i++, po.getStatusQuoHeader());
    // One Timestamp instance is both bound and set on the object, so the row and the object hold
    // the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SQMaxItemInCirculation po, int i) throws SQLException {
    // Reads thirteen columns from index i and returns i + 13; readRow starts at 1, so the returned
    // 14 is the first column after COLUMNS.
    po.setID(rs.getLong(i++));
    long costCenterID = rs.getLong(i++);
    // getLong returns 0 for SQL NULL, so a missing key, or any id of 0 or less, becomes null;
    // otherwise it becomes a reference that carries only the id.
    po.setCostCenter(costCenterID > 0 ? new CostCenter(costCenterID) : null);
    long finishingMethodID = rs.getLong(i++);
    po.setFinishingMethod(finishingMethodID > 0 ? new FinishingMethod(finishingMethodID) : null);
    long productID = rs.getLong(i++);
    po.setProduct(productID > 0 ? new Product(productID) : null);
    po.setQtyMinAdjust(rs.getInt(i++));
    po.setQtyPlusAdjust(rs.getInt(i++));
    po.setQtyPlusAdjustRentStop(rs.getInt(i++));
    po.setQtyRentStop(rs.getInt(i++));
    po.setQtyRentedPerPiece(rs.getInt(i++));
    long sizeDefinitionID = rs.getLong(i++);
    po.setSizeDefinition(sizeDefinitionID > 0 ? new SizeDefinition(sizeDefinitionID) : null);
    long statusQuoHeaderID = rs.getLong(i++);
    po.setStatusQuoHeader(statusQuoHeaderID > 0 ? new StatusQuoHeader(statusQuoHeaderID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SQMaxItemInCirculation readRow(ResultSet rs) throws SQLException {
    SQMaxItemInCirculation po = new SQMaxItemInCirculation();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<SQMaxItemInCirculation> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<SQMaxItemInCirculation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // When getSQLWhere returns null, no where clause is added and every row is read, ordered by
    // id.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by SQMAXITEMINCIRCULATION_ID", sc, this::readRow);
  }

  @Override
  public ArrayList<SQMaxItemInCirculation> getLinesToInvoiceForCustomer(long customerID, long businessUnitID, Date fromDate, Date toDate) throws ServerArchipelException {
    // the max-items-in-circulation lines of the customer's cost centres on the status quos of the invoice business unit in the
    // period, each with its status quo's year, week and date (the invoice lines are made per week)
    String ofHeader = "from STATUSQUOHEADER H where H.STATUSQUOHEADER_ID = SQMAXITEMINCIRCULATION.STATUSQUOHEADER_ID)";
    // Columns 14 to 16 are scalar subqueries on the line's own header; the parameters follow the
    // order of the marks (business unit, period start, period end, customer), and between includes
    // both dates.
    return rows("select " + COLUMNS + ", (select H.YEAR " + ofHeader + ", (select H.WEEK " + ofHeader + ", (select H.STATUSQUODATE " + ofHeader
        + " from SQMAXITEMINCIRCULATION where STATUSQUOHEADER_ID in (select STATUSQUOHEADER_ID from STATUSQUOHEADER where INVOICEBUSINESSUNIT_ID = ? "
        + "and STATUSQUODATE between ? and ?) and COSTCENTER_ID in (select COSTCENTER_ID from COSTCENTER where CUSTOMER_ID = ?) "
        + "order by SQMAXITEMINCIRCULATION_ID", rs -> {
          SQMaxItemInCirculation po = readRow(rs);
          // The in-filter keeps only lines whose STATUSQUOHEADER_ID matches a header row, so
          // readRow has already set a non-null header reference to take the year, week and date.
          po.getStatusQuoHeader().setYear(rs.getInt(14));
          po.getStatusQuoHeader().setWeek(rs.getInt(15));
          po.getStatusQuoHeader().setStatusQuoDate(rs.getDate(16));
          return po;
        }, businessUnitID, fromDate, toDate, customerID);
  }

}
