/*
 * Maps ARTRANSLEDGERACCOUNTS rows to ARTransLedgerAccounts objects for the inherited persistence
 * delegate. The constructor fills the inherited SQL fields from COLUMNS. bindFields writes the
 * seven columns after the id in that order, and readDataIntoObject reads all eight back, id first.
 * Queries prepend SELECT to a where clause and map rows with readRow; the export query instead
 * aggregates per ledger account and maps its own columns.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.LedgerAccount;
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
 * ARTRANSLEDGERACCOUNTS rows: how an AR transaction's amount books on the ledger accounts (per business unit
 * and turnover group), read by the bookkeeping exports.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDARTransLedgerAccounts extends PersistenceDelegate<ARTransLedgerAccounts> implements IPDARTransLedgerAccounts {

  /**
   * Shared column order for CREATE, SELECT, bindFields and readDataIntoObject; all four must
   * change together.
   */
  static final String COLUMNS = "ARTRANSLEDGERACCOUNTS_ID, AMOUNT, ARTRANSACTION_ID, BUSINESSUNIT_ID, LEDGERACCOUNT_ID, TURNOVERGROUPCODE, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from ARTRANSLEDGERACCOUNTS ";

  /**
   * With the prototype scope Spring builds a new instance per lookup, and each instance sets the
   * inherited SQL here. CREATE has one placeholder per column, and STORE lists the same columns
   * after the id with the id last.
   */
  public PDARTransLedgerAccounts() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ARTRANSLEDGERACCOUNTS";
    CREATE = "insert into ARTRANSLEDGERACCOUNTS (" + COLUMNS + ") values (" + getParams(8) + ")";
    STORE = "update ARTRANSLEDGERACCOUNTS set AMOUNT = ?, ARTRANSACTION_ID = ?, BUSINESSUNIT_ID = ?, LEDGERACCOUNT_ID = ?, TURNOVERGROUPCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSLEDGERACCOUNTS_ID = ?";
    REMOVE = "delete from ARTRANSLEDGERACCOUNTS where ARTRANSLEDGERACCOUNTS_ID = ?";
    LOAD = SELECT + "where ARTRANSLEDGERACCOUNTS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ARTRANSLEDGERACCOUNTS where ARTRANSLEDGERACCOUNTS_ID = ? for update";
  }

  /**
   * Binds AMOUNT through TIMESTAMP from index i and returns the next free index, which leaves the
   * id as STORE's final parameter. The timestamp is taken once, so the row and the object get the
   * same value.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, ARTransLedgerAccounts po, long sysUserID, int i) throws SQLException {
    stmt.setDouble(i++, po.getAmount());
    setRef(stmt, i++, po.getArtransaction());
    setRef(stmt, i++, po.getBusinessUnit());
    setRef(stmt, i++, po.getLedgerAccount());
    stmt.setString(i++, po.getTurnoverGroupCode());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * getLong yields 0 for SQL NULL, so a reference object is created only for ids above 0 and a
   * missing one stays null.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, ARTransLedgerAccounts po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setAmount(rs.getDouble(i++));
    long artransactionID = rs.getLong(i++);
    po.setArtransaction(artransactionID > 0 ? new ARTransaction(artransactionID) : null);
    long businessUnitID = rs.getLong(i++);
    po.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
    long ledgerAccountID = rs.getLong(i++);
    po.setLedgerAccount(ledgerAccountID > 0 ? new LedgerAccount(ledgerAccountID) : null);
    po.setTurnoverGroupCode(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ARTransLedgerAccounts readRow(ResultSet rs) throws SQLException {
    ARTransLedgerAccounts po = new ARTransLedgerAccounts();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * where is appended directly after the table name, so it must begin with where; params bind to
   * its placeholders left to right.
   */
  private ArrayList<ARTransLedgerAccounts> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  /**
   * A null where selects all rows. A method reference cannot pass as Object, so this call resolves
   * to the inherited rows that takes the criteria, not to the private helper.
   */
  @Override
  public ArrayList<ARTransLedgerAccounts> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by ARTRANSLEDGERACCOUNTS_ID", sc, this::readRow);
  }

  @Override
  public List loadAll(long id) throws ServerArchipelException {
    return rows("where ARTRANSACTION_ID = ? order by ARTRANSLEDGERACCOUNTS_ID", id);
  }

  /**
   * Walks from the parent transaction P to its invoice header, then to the child headers that name
   * it as parent, then to their transactions C. Ordering by transaction keeps each child's lines
   * together.
   */
  @Override
  public java.util.List<obvatia.bl.billing.ARTransLedgerAccounts> loadAllForConsolidatedInvoice(long id) throws ServerArchipelException {
    // the lines of the child invoices' transactions of a consolidated invoice's transaction
    return rows("where ARTRANSACTION_ID in (select C.ARTRANSACTION_ID from ARTRANSACTION C, INVOICEHEADER IH, ARTRANSACTION P "
        + "where P.ARTRANSACTION_ID = ? and IH.PARENTINVOICEHEADER_ID = P.INVOICEHEADER_ID and C.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) "
        + "order by ARTRANSACTION_ID, ARTRANSLEDGERACCOUNTS_ID", id);
  }

  @Override
  public java.util.List<obvatia.bl.billing.ARTransLedgerAccounts> loadAllForExportAspect4(long id) throws ServerArchipelException {
    // one line per ledger account (amounts summed) for the Aspect4 export
    return rows("select min(ARTRANSLEDGERACCOUNTS_ID), sum(AMOUNT), ARTRANSACTION_ID, min(BUSINESSUNIT_ID), LEDGERACCOUNT_ID, "
        + "min(TURNOVERGROUPCODE) from ARTRANSLEDGERACCOUNTS where ARTRANSACTION_ID = ? group by ARTRANSACTION_ID, LEDGERACCOUNT_ID "
        + "order by LEDGERACCOUNT_ID", rs -> {
          ARTransLedgerAccounts a = new ARTransLedgerAccounts();
          a.setID(rs.getLong(1));
          a.setAmount(rs.getDouble(2));
          a.setArtransaction(new ARTransaction(rs.getLong(3)));
          a.setBusinessUnit(rs.getLong(4) > 0 ? new BusinessUnit(rs.getLong(4)) : null);
          a.setLedgerAccount(rs.getLong(5) > 0 ? new LedgerAccount(rs.getLong(5)) : null);
          a.setTurnoverGroupCode(rs.getString(6));
          return a;
        }, id);
  }

}
