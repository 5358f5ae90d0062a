/*
 * Reads and writes the invoice appendix rows of CUSTOMERINVOICEAPPENDIX for a customer. The
 * constructor gives the inherited PersistenceDelegate its create, store, remove, load and lock
 * SQL, while bindFields and readDataIntoObject translate between COLUMNS and the object. The query
 * helpers reuse one select prefix and readRow, so every read goes through the same column order.
 * Lists come by SelectionCriteria or by customer, and a check tells whether a customer has an
 * appendix of a given type.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.customer.Customer;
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
 * CUSTOMERINVOICEAPPENDIX rows: the appendix reports of a customer's invoices, by type and sequence.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDCustomerInvoiceAppendix extends PersistenceDelegate<CustomerInvoiceAppendix> implements IPDCustomerInvoiceAppendix {

  /**
   * Shared column order of the insert, the select and readDataIntoObject; changing it means
   * changing all three together with bindFields.
   */
  static final String COLUMNS = "CUSTOMERINVOICEAPPENDIX_ID, CUSTOMER_LINK_ID, APPENDIXTYPE, REPORTNAME, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from CUSTOMERINVOICEAPPENDIX ";

  public PDCustomerInvoiceAppendix() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "CUSTOMERINVOICEAPPENDIX";
    CREATE = "insert into CUSTOMERINVOICEAPPENDIX (" + COLUMNS + ") values (" + getParams(7) + ")";
    // The set list follows bindFields' order, leaving the id as the final placeholder.
    STORE = "update CUSTOMERINVOICEAPPENDIX set CUSTOMER_LINK_ID = ?, APPENDIXTYPE = ?, REPORTNAME = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVOICEAPPENDIX_ID = ?";
    REMOVE = "delete from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ?";
    LOAD = SELECT + "where CUSTOMERINVOICEAPPENDIX_ID = ?";
    // Locks the row for the rest of the transaction and returns who wrote it last and when.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, CustomerInvoiceAppendix po, long sysUserID, int i) throws SQLException {
    // CUSTOMER_LINK_ID comes from the customer object through setRef; readDataIntoObject turns a
    // stored 0 or null back into a null customer.
    setRef(stmt, i++, po.getCustomer());
    stmt.setInt(i++, po.getAppendixType());
    stmt.setString(i++, po.getReportName());
    stmt.setInt(i++, po.getSequenceNumber());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, CustomerInvoiceAppendix po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    long customerID = rs.getLong(i++);
    // getLong gives 0 for SQL NULL, so both a missing and a zero link end as no customer.
    po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    po.setAppendixType(rs.getInt(i++));
    po.setReportName(rs.getString(i++));
    po.setSequenceNumber(rs.getInt(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Builds one appendix from the current row, reading from column 1 because every select here
   * starts with COLUMNS.
   */
  private CustomerInvoiceAppendix readRow(ResultSet rs) throws SQLException {
    CustomerInvoiceAppendix po = new CustomerInvoiceAppendix();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * Appends a where/order clause to the common select, e.g. rows("where CUSTOMER_LINK_ID = ?", 42)
   * selects the appendices of customer 42.
   */
  private ArrayList<CustomerInvoiceAppendix> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<CustomerInvoiceAppendix> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // With no criteria the where clause is dropped and all rows are selected, always ordered by
    // id.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by CUSTOMERINVOICEAPPENDIX_ID", sc, this::readRow);
  }

  @Override
  public java.util.ArrayList loadAll(long customerID) throws ServerArchipelException {
    // The appendices of one customer in their print sequence order.
    return rows("where CUSTOMER_LINK_ID = ? order by SEQUENCENUMBER", customerID);
  }

  @Override
  public boolean checkAppendixExistsForCustomer(long id, int value) throws ServerArchipelException {
    // The mapper returns TRUE for any row, so a non-null result means a row of that customer and
    // appendix type was found.
    return firstRow("select 1 from CUSTOMERINVOICEAPPENDIX where CUSTOMER_LINK_ID = ? and APPENDIXTYPE = ?", rs -> Boolean.TRUE, id, value) != null;
  }

}
