/*
 * Maps statement lines to and from STATEMENTLINE rows through the base delegate, using the
 * statement texts set in the constructor. bindFields fills the nine columns after the ID and
 * stamps the user and time on both the row and the object. readDataIntoObject reads all ten
 * columns in COLUMNS order and turns the transaction, header and delivery customer keys into
 * ID-only references.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.StatementLine;
import obvatia.bl.customer.CustomerLink;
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
 * STATEMENTLINE rows: the AR transactions (and finance charges) listed on a customer statement.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDStatementLine extends PersistenceDelegate<StatementLine> implements IPDStatementLine {

  /**
   * Ten columns, ID first, in the order readDataIntoObject reads them and bindFields writes all
   * but the ID; the update takes the ID as its tenth parameter.
   */
  static final String COLUMNS = "STATEMENTLINE_ID, ARTRANSACTION_ID, AMOUNT, STATEMENTHEADER_ID, TRANSACTIONREFERENCE, DEBITCREDIT, DELTOCUSTOMER_ID, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from STATEMENTLINE ";

  public PDStatementLine() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "STATEMENTLINE";
    CREATE = "insert into STATEMENTLINE (" + COLUMNS + ") values (" + getParams(10) + ")";
    STORE = "update STATEMENTLINE set ARTRANSACTION_ID = ?, AMOUNT = ?, STATEMENTHEADER_ID = ?, TRANSACTIONREFERENCE = ?, DEBITCREDIT = ?, DELTOCUSTOMER_ID = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATEMENTLINE_ID = ?";
    REMOVE = "delete from STATEMENTLINE where STATEMENTLINE_ID = ?";
    LOAD = SELECT + "where STATEMENTLINE_ID = ?";
    // Locks the row until the transaction ends and returns its last writer and timestamp.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STATEMENTLINE where STATEMENTLINE_ID = ? for update";
  }

  /**
   * Writes nine values from index i and returns the next free index; for example, starting at 1
   * gives 10 back. DEBITCREDIT is written as the text the object holds.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, StatementLine po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getARTransaction());
    stmt.setDouble(i++, po.getAmount());
    setRef(stmt, i++, po.getStatementHeader());
    stmt.setString(i++, po.getTransactionReference());
    stmt.setString(i++, po.getDebitCredit());
    setRef(stmt, i++, po.getDelToCustomer());
    stmt.setDouble(i++, po.getPercentage());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, StatementLine po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    // Keys of 0, which getLong returns for SQL NULL, become null references; the statement header
    // is held as an InvoiceHeader carrying only its ID.
    long aRTransactionID = rs.getLong(i++);
    po.setARTransaction(aRTransactionID > 0 ? new ARTransaction(aRTransactionID) : null);
    po.setAmount(rs.getDouble(i++));
    long statementHeaderID = rs.getLong(i++);
    po.setStatementHeader(statementHeaderID > 0 ? new InvoiceHeader(statementHeaderID) : null);
    po.setTransactionReference(rs.getString(i++));
    po.setDebitCredit(rs.getString(i++));
    long delToCustomerID = rs.getLong(i++);
    po.setDelToCustomer(delToCustomerID > 0 ? new CustomerLink(delToCustomerID) : null);
    po.setPercentage(rs.getDouble(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private StatementLine readRow(ResultSet rs) throws SQLException {
    StatementLine po = new StatementLine();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<StatementLine> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<StatementLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // A null where from the criteria selects every line, ordered by ID.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by STATEMENTLINE_ID", sc, this::readRow);
  }

}
