package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.TurnoverGroup;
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
 * INVOICELINESUBTYPE rows: the sub types of an invoice line type (e.g. rent, replacement, loss charge),
 * with their descriptions per language (INVOICELINESUBTYPE_DESC).
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDInvoiceLineSubType extends PersistenceDelegate<InvoiceLineSubType> implements IPDInvoiceLineSubType {

  static final String COLUMNS = "INVOICELINESUBTYPE_ID, SUBTYPE, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from INVOICELINESUBTYPE ";

  public PDInvoiceLineSubType() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "INVOICELINESUBTYPE";
    CREATE = "insert into INVOICELINESUBTYPE (" + COLUMNS + ") values (" + getParams(5) + ")";
    STORE = "update INVOICELINESUBTYPE set SUBTYPE = ?, TURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINESUBTYPE_ID = ?";
    REMOVE = "delete from INVOICELINESUBTYPE where INVOICELINESUBTYPE_ID = ?";
    LOAD = SELECT + "where INVOICELINESUBTYPE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINESUBTYPE where INVOICELINESUBTYPE_ID = ? for update";
  }

  /**
   * Binds in the order of STORE's set list, which is COLUMNS without the leading ID; the ID is not
   * bound here. Returns the next free index.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, InvoiceLineSubType po, long sysUserID, int i) throws SQLException {
    stmt.setLong(i++, po.getSubtype());
    setRef(stmt, i++, po.getTurnoverGroup());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  /**
   * Reads in COLUMNS order starting at index i and returns the index after the last column, so a
   * wider select can go on reading from there.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, InvoiceLineSubType po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setSubtype(rs.getLong(i++));
    // getLong gives 0 for SQL NULL, so a missing turnover group, or any ID not above 0, becomes
    // null rather than a reference to ID 0.
    long turnoverGroupID = rs.getLong(i++);
    po.setTurnoverGroup(turnoverGroupID > 0 ? new TurnoverGroup(turnoverGroupID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * Row mapper for selects whose first columns are COLUMNS, starting at index 1.
   */
  private InvoiceLineSubType readRow(ResultSet rs) throws SQLException {
    InvoiceLineSubType po = new InvoiceLineSubType();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * The text is appended straight after SELECT, so it must be empty or begin with "where".
   */
  private ArrayList<InvoiceLineSubType> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  /**
   * Without criteria no where clause is added. Rows always come back ordered by ID.
   */
  @Override
  public ArrayList<InvoiceLineSubType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by INVOICELINESUBTYPE_ID", sc, this::readRow);
  }

  @Override
  public String getDescription(int invoiceLineSubtype, long enumForDescription, long entityName) throws ServerArchipelException {
    // the description of the sub type of the line type (by its type number) in the language
    return firstRow("select D.DESCRIPTION from INVOICELINESUBTYPE S, INVOICELINETYPE T, INVOICELINESUBTYPE_DESC D "
        + "where T.INVOICELINETYPE_ID = S.INVOICELINETYPE_ID and D.INVOICELINESUBTYPE_ID = S.INVOICELINESUBTYPE_ID and S.SUBTYPE = ? "
        + "and T.TYPE = ? and D.LANGUAGE_ID = ?", rs -> rs.getString(1), invoiceLineSubtype, enumForDescription, entityName);
  }

  @Override
  public ArrayList<InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes( int lineType, int lineSubtype, int text, long smShopId) throws ServerArchipelException {
    // As the line type's delegate answers it (VertexCalculateTaxService passes type, subtype,
    // subtype): the subtypes lineSubtype..text of the line type by subtype number, each with its
    // INVOICELINESUBTYPE_DESC descriptions, from which the caller takes the language it asks for.
    // The schema holds no descriptions per shop, so smShopId overrides none.
    return new ArrayList<>(obvatia.bl.Main.getBean(IPDInvoiceLineType.class).getDescriptionForInvoiceLineSubtypeBasedOnTypes(lineType, lineSubtype, text, null).values());
  }

  @Override
  public List<InvoiceLineSubType> getSubtypesForOveruse(long invLineSubTypeId, long articleId, long wearerInvId, long costCenterId, long invDate)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLineSubType.getSubtypesForOveruse is not written yet");
  }

}
