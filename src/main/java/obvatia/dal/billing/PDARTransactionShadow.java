/*
 * Maps ARTransactionShadow objects to and from rows of the ARTRANSACTIONSHADOW table by handing
 * SQL strings to the inherited persistence base class. The constructor fills the inherited SQL
 * fields. bindFields writes an object's fourteen non-ID values into a statement, and
 * readDataIntoObject reads the fifteen columns back in COLUMNS order. readRow and the two query
 * methods wrap the reader to build lists, and getCollection turns selection criteria into a where
 * clause.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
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
 * ARTRANSACTIONSHADOW rows: payments taken on the route (route assistant), kept apart from the AR ledger until
 * they are exported.
 */
@Repository
@Scope("prototype")
public class PDARTransactionShadow extends PersistenceDelegate<ARTransactionShadow> implements IPDARTransactionShadow {

  /**
   * This column order sets both the bind order in bindFields, which follows the columns after the
   * ID, and the read order in readDataIntoObject.
   */
  static final String COLUMNS = "ARTRANSACTIONSHADOW_ID, ARTRANSACTIONTYPE_ID, BILLTOCUSTOMER_LINK_ID, DEBITCREDIT, DELTOCUSTOMER_LINK_ID, EXPORTED, PAYMENTTYPE, REMITIDENTIFICATION, AMOUNT, ARTRANSACTIONDATE, BUSINESSUNIT_ID, CURRENCY_ID, ROUTE_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from ARTRANSACTIONSHADOW ";

  /**
   * As a prototype bean, each instance gets its own copy of these inherited SQL strings. CREATE
   * gets fifteen placeholders, one per column. STORE lists the same fourteen columns that
   * bindFields binds, with the ID as the last placeholder.
   */
  public PDARTransactionShadow() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ARTRANSACTIONSHADOW";
    CREATE = "insert into ARTRANSACTIONSHADOW (" + COLUMNS + ") values (" + getParams(15) + ")";
    STORE = "update ARTRANSACTIONSHADOW set ARTRANSACTIONTYPE_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DEBITCREDIT = ?, DELTOCUSTOMER_LINK_ID = ?, EXPORTED = ?, PAYMENTTYPE = ?, REMITIDENTIFICATION = ?, AMOUNT = ?, ARTRANSACTIONDATE = ?, BUSINESSUNIT_ID = ?, CURRENCY_ID = ?, ROUTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTIONSHADOW_ID = ?";
    REMOVE = "delete from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ?";
    LOAD = SELECT + "where ARTRANSACTIONSHADOW_ID = ?";
    // Reads the last writer and timestamp of one row and holds a row lock on it until the
    // transaction ends.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ARTransactionShadow po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getArtransactionType());
    setRef(stmt, i++, po.getBillToCustomerLink());
    stmt.setString(i++, po.getDebitCredit());
    setRef(stmt, i++, po.getDelToCustomerLink());
    // The boolean is stored as 1 or 0, and readDataIntoObject treats only 1 as true.
    stmt.setInt(i++, po.getExported() ? 1 : 0);
    stmt.setInt(i++, po.getPaymentType());
    stmt.setString(i++, po.getRemitIdentification());
    stmt.setDouble(i++, po.getAmount());
    stmt.setDate(i++, po.getArtransactionDate());
    setRef(stmt, i++, po.getBusinessUnit());
    setRef(stmt, i++, po.getCurrency());
    setRef(stmt, i++, po.getRoute());
    // A single timestamp is taken so the row and the object get the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ARTransactionShadow po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    // getLong returns 0 for SQL NULL, so an ID of 0 or less becomes a null reference; any other ID
    // becomes a stub that holds only the ID.
    long artransactionTypeID = rs.getLong(i++);
    po.setArtransactionType(artransactionTypeID > 0 ? new ARTransactionType(artransactionTypeID) : null);
    long billToCustomerLinkID = rs.getLong(i++);
    po.setBillToCustomerLink(billToCustomerLinkID > 0 ? new CustomerLink(billToCustomerLinkID) : null);
    po.setDebitCredit(rs.getString(i++));
    long delToCustomerLinkID = rs.getLong(i++);
    po.setDelToCustomerLink(delToCustomerLinkID > 0 ? new CustomerLink(delToCustomerLinkID) : null);
    po.setExported(rs.getInt(i++) == 1);
    po.setPaymentType(rs.getInt(i++));
    po.setRemitIdentification(rs.getString(i++));
    po.setAmount(rs.getDouble(i++));
    po.setArtransactionDate(rs.getDate(i++));
    long businessUnitID = rs.getLong(i++);
    po.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
    long currencyID = rs.getLong(i++);
    po.setCurrency(currencyID > 0 ? new Currency(currencyID) : null);
    long routeID = rs.getLong(i++);
    po.setRoute(routeID > 0 ? new Route(routeID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ARTransactionShadow readRow(ResultSet rs) throws SQLException {
    ARTransactionShadow po = new ARTransactionShadow();
    // Starts at column 1 because SELECT lists COLUMNS with the ID first.
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * The where argument must begin with its own keyword, because SELECT ends in a space and adds
   * nothing else, for example "where EXPORTED = 0".
   */
  private ArrayList<ARTransactionShadow> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<ARTransactionShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null where clause selects every row, and results are always ordered by ID. For a where of
    // EXPORTED = 0, the query ends in "where EXPORTED = 0 order by ARTRANSACTIONSHADOW_ID".
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by ARTRANSACTIONSHADOW_ID", sc, this::readRow);
  }

}
