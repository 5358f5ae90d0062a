package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.ContractProductBM6;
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

/** * CONTRACTPRODUCTBM6 rows: the Billing Method 6 level of a customer's product line from a start date on
 * (PDProductListPerCustomer.getBM6CurrentFactors reads the current one).
 */
@Repository
@Scope("prototype")
public class PDContractProductBM6 extends PersistenceDelegate<ContractProductBM6> implements IPDContractProductBM6 {

  /**
   * This column order is the order of the CREATE parameters and of readDataIntoObject, so all
   * three must change together.
   */
  static final String COLUMNS = "CONTRACTPRODUCTBM6_ID, PRODUCTLISTPERCUSTOMER_ID, LEVELBM6, STARTDATE, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from CONTRACTPRODUCTBM6 ";

  public PDContractProductBM6() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "CONTRACTPRODUCTBM6";
    // Six parameters: bindFields fills the five non-id columns from index i, so the id takes the
    // first slot here and the last slot in STORE.
    CREATE = "insert into CONTRACTPRODUCTBM6 (" + COLUMNS + ") values (" + getParams(6) + ")";
    STORE = "update CONTRACTPRODUCTBM6 set PRODUCTLISTPERCUSTOMER_ID = ?, LEVELBM6 = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRODUCTBM6_ID = ?";
    REMOVE = "delete from CONTRACTPRODUCTBM6 where CONTRACTPRODUCTBM6_ID = ?";
    LOAD = SELECT + "where CONTRACTPRODUCTBM6_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTBM6 where CONTRACTPRODUCTBM6_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ContractProductBM6 po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getProductListPerCustomer());
    stmt.setString(i++, po.getLevelBM6());
    stmt.setDate(i++, po.getStartDate());
    // The time is taken once so that the column and the object get the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ContractProductBM6 po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long productListPerCustomerID = rs.getLong(i++);
    // getLong reads a SQL NULL as 0, so an id of 0 or less gives no product line.
    po.setProductListPerCustomer(productListPerCustomerID > 0 ? new obvatia.bl.customer.ProductListPerCustomer(productListPerCustomerID) : null);
    po.setLevelBM6(rs.getString(i++));
    po.setStartDate(rs.getDate(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ContractProductBM6 readRow(ResultSet rs) throws SQLException {
    ContractProductBM6 po = new ContractProductBM6();
    // JDBC columns count from 1.
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<ContractProductBM6> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<ContractProductBM6> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // The rows are ordered by id so that callers see a stable order.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by CONTRACTPRODUCTBM6_ID", sc, this::readRow);
  }

  /**
   * The customers' product lines of the contract's products (CONTRACTPRODUCTPLPC) that are billed by
   * Billing Method 6 and active today but have no BM6 level in force (no CONTRACTPRODUCTBM6 row started on
   * or before today), whose one-off orders invoicing would price at a multiplier of 0: one entry per such
   * line (the entry has no fields yet).
   */
  @Override
  public java.util.List<obvatia.dto.contract.DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException {
    // The same date is bound three times: for the start of activity, the end of activity, and the
    // BM6 start date.
    java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
    // A line whose DATEINACTIVE is today is already inactive, and a BM6 row with no STARTDATE
    // counts as in force. A line linked to several contract products of the contract gives one
    // entry per link, and the row values are not read.
    return rows("select PLPC.PRODUCTLISTPERCUSTOMER_ID from CONTRACTPRODUCT CP, CONTRACTPRODUCTPLPC CPPLPC, PRODUCTLISTPERCUSTOMER PLPC"
        + " where CP.CONTRACT_ID = ? and CPPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPPLPC.PRODUCTLISTPERCUSTOMER_ID"
        + " and PLPC.BILLINGMETHOD = 6 and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)"
        + " and not exists (select 1 from CONTRACTPRODUCTBM6 CPBM6 where CPBM6.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
        + " and (CPBM6.STARTDATE is null or CPBM6.STARTDATE <= ?))", rs -> new obvatia.dto.contract.DTOCustomerContractCompliancy(),
        contractID, today, today, today);
  }

}
