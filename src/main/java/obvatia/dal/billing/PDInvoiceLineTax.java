/*
 * Maps InvoiceLineTax objects to INVOICELINETAX rows and answers tax questions for single invoice
 * lines and whole invoice headers. The constructor sets the SQL strings that PersistenceDelegate
 * runs for create, store, load and remove, while bindFields and readDataIntoObject bind and read
 * the values in COLUMNS order. readRow and the private rows helper reuse readDataIntoObject for
 * any query that selects COLUMNS first. The header-level methods sum, delete or copy the tax rows
 * of all lines of a header in single statements, and the credit copy negates the credited amounts.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineTax;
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
 * INVOICELINETAX rows: the tax of an invoice line per jurisdiction layer (state, county, city; Vertex or
 * the plant's tax areas), with its percentage and amount.
 */
@Repository
@Scope("prototype")
public class PDInvoiceLineTax extends PersistenceDelegate<InvoiceLineTax> implements IPDInvoiceLineTax {

  /**
   * The column order is a contract: CREATE inserts in it, readDataIntoObject reads in it, and the
   * ten placeholders of getParams(10) must match it, so a new column means changing the count,
   * STORE, bindFields and readDataIntoObject together.
   */
  static final String COLUMNS = "INVOICELINETAX_ID, AMOUNT, JURISDICTIONLAYER, PERCENTAGE, CITYCOUNTY_ID, INVOICELINE_ID, STATE, TAXAUTHORITYCODE, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from INVOICELINETAX ";

  public PDInvoiceLineTax() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "INVOICELINETAX";
    CREATE = "insert into INVOICELINETAX (" + COLUMNS + ") values (" + getParams(10) + ")";
    // The set list is COLUMNS without the ID, which moves to the last placeholder in the where
    // clause.
    STORE = "update INVOICELINETAX set AMOUNT = ?, JURISDICTIONLAYER = ?, PERCENTAGE = ?, CITYCOUNTY_ID = ?, INVOICELINE_ID = ?, STATE = ?, TAXAUTHORITYCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETAX_ID = ?";
    REMOVE = "delete from INVOICELINETAX where INVOICELINETAX_ID = ?";
    LOAD = SELECT + "where INVOICELINETAX_ID = ?";
    // for update locks the row while its last writer and timestamp are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINETAX where INVOICELINETAX_ID = ? for update";
  }

  /**
   * Binds nine values, AMOUNT through TIMESTAMP, starting at index i and returns the next free
   * index; starting at 1 it fills 1..9 and returns 10, the position of STORE's where-clause ID.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, InvoiceLineTax po, long sysUserID, int i) throws SQLException {
    stmt.setDouble(i++, po.getAmount());
    stmt.setInt(i++, po.getJurisdictionLayer());
    stmt.setDouble(i++, po.getPercentage());
    setRef(stmt, i++, po.getCityCounty());
    setRef(stmt, i++, po.getInvoiceLine());
    stmt.setString(i++, po.getState());
    stmt.setString(i++, po.getTaxAuthorityCode());
    // One Timestamp is both bound and set on the object, so the object holds exactly the value
    // that was written.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Reads ten columns in COLUMNS order from index i and returns the index after the last; with i =
   * 1 it returns 11.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, InvoiceLineTax po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setAmount(rs.getDouble(i++));
    po.setJurisdictionLayer(rs.getInt(i++));
    po.setPercentage(rs.getDouble(i++));
    // getLong gives 0 for a NULL column, so a missing city/county becomes a null reference, and
    // any positive ID becomes a CityCounty built from that ID without being loaded.
    long cityCountyID = rs.getLong(i++);
    po.setCityCounty(cityCountyID > 0 ? new CityCounty(cityCountyID) : null);
    long invoiceLineID = rs.getLong(i++);
    po.setInvoiceLine(invoiceLineID > 0 ? new InvoiceLine(invoiceLineID) : null);
    po.setState(rs.getString(i++));
    po.setTaxAuthorityCode(rs.getString(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Always starts at column 1, so it fits only queries whose select list begins with COLUMNS.
   */
  private InvoiceLineTax readRow(ResultSet rs) throws SQLException {
    InvoiceLineTax po = new InvoiceLineTax();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * The text is appended right after SELECT, so it must begin with "where"; params bind to the
   * placeholders in order.
   */
  private ArrayList<InvoiceLineTax> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<InvoiceLineTax> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // getSQLWhere returning null means no filter: every row, ordered by ID.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by INVOICELINETAX_ID", sc, this::readRow);
  }

  @Override
  public List<InvoiceLineTax> getInvoiceLineTaxDetails(long invoiceLineId) throws ServerArchipelException {
    // Ordered by layer, so layer 1, the state layer in the US total below, comes first.
    return rows("where INVOICELINE_ID = ? order by JURISDICTIONLAYER", invoiceLineId);
  }

  /**
   * nvl makes the total 0 when the header has no tax rows; for example, with layer 1 at 5.00 and
   * layer 2 at 1.20, taxIndic 1 gives 5.00 and any other value gives 6.20.
   */
  @Override
  public double getTotalInvoiceLinesTaxAmountForUS(long idInvoiceHeader, int taxIndic, int language) throws ServerArchipelException {
    // taxIndic 1: state layer only, else every layer
    return firstRow("select nvl(sum(T.AMOUNT), 0) from INVOICELINETAX T, INVOICELINE IL where IL.INVOICELINE_ID = T.INVOICELINE_ID "
        + "and IL.INVOICEHEADER_ID = ?" + (taxIndic == 1 ? " and T.JURISDICTIONLAYER = 1" : ""), rs -> rs.getDouble(1), idInvoiceHeader);
  }

  @Override
  public double getTotalInvoiceLinesTaxAmountForEU(long idInvoiceHeader, String taxGroupTaxType) throws ServerArchipelException {
    // Only lines whose tax group has CODE equal to taxGroupTaxType count; lines without a
    // TAXGROUP_ID drop out of the join, and the sum is 0 when nothing matches.
    return firstRow("select nvl(sum(T.AMOUNT), 0) from INVOICELINETAX T, INVOICELINE IL, TAXGROUP TG where IL.INVOICELINE_ID = "
        + "T.INVOICELINE_ID and TG.TAXGROUP_ID = IL.TAXGROUP_ID and IL.INVOICEHEADER_ID = ? and TG.CODE = ?", rs -> rs.getDouble(1), idInvoiceHeader, taxGroupTaxType);
  }

  @Override
  public void deleteTaxesForInvoiceLine(long invLineId) throws ServerArchipelException {
    execute("delete from INVOICELINETAX where INVOICELINE_ID = ?", invLineId);
  }

  @Override
  public boolean existTaxesForInvoiceLine(long idxInvoiceLine) throws ServerArchipelException {
    // The mapper yields TRUE for any row, and firstRow yields null when there is none.
    return firstRow("select 1 from INVOICELINETAX where INVOICELINE_ID = ?", rs -> Boolean.TRUE, idxInvoiceLine) != null;
  }

  @Override
  public boolean existTaxAreaInvoiceLinesForInvoiceHeader(long idxInvoiceHeader) throws ServerArchipelException {
    // Looks at INVOICELINE rather than INVOICELINETAX: true as soon as one line of the header has
    // a TAXAREA_ID.
    return firstRow("select 1 from INVOICELINE where INVOICEHEADER_ID = ? and TAXAREA_ID is not null", rs -> Boolean.TRUE, idxInvoiceHeader) != null;
  }

  @Override
  public List<InvoiceLineTax> sumUpGroupedInvoiceLineTaxAmounts(List<Long> invoiceLineIds) throws ServerArchipelException {
    // Returning early avoids building an empty "in ()" list, which is not valid SQL.
    if (invoiceLineIds.isEmpty()) {
      return new ArrayList<>();
    }
    // Calls the base rows with a full statement and a mapper, not the where-only helper. Rows of
    // all given lines are grouped by layer, state and authority code, with amounts summed and the
    // highest percentage kept: two state-layer rows at 6.25% with 3.00 and 2.00 give one object at
    // 6.25% with 5.00 that has no ID, city/county or invoice line.
    return rows("select JURISDICTIONLAYER, STATE, TAXAUTHORITYCODE, max(PERCENTAGE), sum(AMOUNT) from INVOICELINETAX where "
        + "INVOICELINE_ID in " + addMarksInSQLStatement(invoiceLineIds.size()) + "group by JURISDICTIONLAYER, STATE, TAXAUTHORITYCODE "
        + "order by JURISDICTIONLAYER", rs -> {
          InvoiceLineTax t = new InvoiceLineTax();
          t.setJurisdictionLayer(rs.getInt(1));
          t.setState(rs.getString(2));
          t.setTaxAuthorityCode(rs.getString(3));
          t.setPercentage(rs.getDouble(4));
          t.setAmount(rs.getDouble(5));
          return t;
        }, invoiceLineIds.toArray());
  }

  @Override
  public void deleteTaxesForInvoiceHeader(long idxInvoiceHeader)throws ServerArchipelException {
    // The subquery reaches every line of the header, so all their tax rows go in one statement.
    execute("delete from INVOICELINETAX where INVOICELINE_ID in (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)",
        idxInvoiceHeader);
  }

  /**
   * Credit lines C of creditInvoiceHeaderId are joined to the original lines O of idxInvoiceHeader
   * through CREDITEDINVOICELINE_ID, so each original tax row yields one row per crediting line:
   * 4.50 at 8% becomes -4.50 at 8%. IDs come from SEQ_INVOICELINETAX, the time from the database,
   * and the user from getSysUserID.
   */
  @Override
  public void copyLinesForCreditInvoice(long idxInvoiceHeader, long creditInvoiceHeaderId) throws ServerArchipelException {
    // the credit invoice's lines point at the lines they credit; their taxes are the credited ones negated
    execute("insert into INVOICELINETAX (INVOICELINETAX_ID, INVOICELINE_ID, JURISDICTIONLAYER, AMOUNT, PERCENTAGE, CITYCOUNTY_ID, STATE, "
        + "TAXAUTHORITYCODE, SYSTEMUSER_ID, TIMESTAMP) select SEQ_INVOICELINETAX.nextval, C.INVOICELINE_ID, T.JURISDICTIONLAYER, -T.AMOUNT, "
        + "T.PERCENTAGE, T.CITYCOUNTY_ID, T.STATE, T.TAXAUTHORITYCODE, ?, current_timestamp from INVOICELINETAX T, INVOICELINE O, INVOICELINE C "
        + "where O.INVOICELINE_ID = T.INVOICELINE_ID and O.INVOICEHEADER_ID = ? and C.CREDITEDINVOICELINE_ID = O.INVOICELINE_ID "
        + "and C.INVOICEHEADER_ID = ?", getSysUserID(), idxInvoiceHeader, creditInvoiceHeaderId);
  }

  @Override
  public void copyLinesForCreditInvoiceSpecialChargeLine(long idxInvoiceHeader, long creditInvoiceHeaderId) throws ServerArchipelException {
    // Runs the same copy, so calling both methods for the same pair of headers inserts each
    // credited tax row twice.
    copyLinesForCreditInvoice(idxInvoiceHeader, creditInvoiceHeaderId);
  }

}
