/*
 * Maps InvoiceLineType objects to INVOICELINETYPE rows and attaches their subtypes and the
 * descriptions in each language. Two DescriptionObjectPDHelper fields, bound to the type and
 * subtype description tables in initialize, must be set before create, store or loadDetails use
 * them. Reading goes through the static read for the type columns, then loadDetails adds the
 * descriptions and the subtypes with their own descriptions. The lookups by type number all go
 * through getInvoiceLineTypeForType, so each one loads the complete type first.
 */
package obvatia.dal.billing;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Repository;

/**
 * INVOICELINETYPE rows (the kinds of invoice lines by type number: 1 rent, 2 wash, 5 sales, 16
 * special charge, 18 tax ...) with their subtypes (INVOICELINESUBTYPE) and descriptions per
 * language (INVOICELINETYPE_DESC, INVOICELINESUBTYPE_DESC).
 */
@Repository
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> implements IPDInvoiceLineType {

  /**
   * Column order matters: read takes columns 2 to 8 and bindFields writes TYPE through TIMESTAMP
   * in the same sequence.
   */
  private static final String COLUMNS = "INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC, TURNOVERGROUP_ID, "
      + "SYSTEMUSER_ID, TIMESTAMP";

  private DescriptionObjectPDHelper typeDescriptions;
  private DescriptionObjectPDHelper subTypeDescriptions;

  public PDInvoiceLineType() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "INVOICELINETYPE";
    CREATE = "insert into INVOICELINETYPE (" + COLUMNS + ") values (" + getParams(8) + ")";
    STORE = "update INVOICELINETYPE set TYPE = ?, FACTORYDESCRIPTION = ?, TAXTYPE = ?, INCLUDEINMINIMUMCALC = ?, TURNOVERGROUP_ID = ?, "
        + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETYPE_ID = ?";
    REMOVE = "delete from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
    LOAD = "select " + COLUMNS + " from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
  }

  /**
   * Runs after construction; each helper is initialized with the description table it reads and
   * writes.
   */
  @PostConstruct
  public void initialize() {
    typeDescriptions = Main.getBean(DescriptionObjectPDHelper.class);
    typeDescriptions.initialize("INVOICELINETYPE_DESC");
    subTypeDescriptions = Main.getBean(DescriptionObjectPDHelper.class);
    subTypeDescriptions.initialize("INVOICELINESUBTYPE_DESC");
  }

  /**
   * "type" and "turnoverGroup" are what SelectionCriteria conditions use here; every other
   * property goes to the base mapping.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "type": return "TYPE";
      case "turnoverGroup": return "TURNOVERGROUP_ID";
      default: return super.getDBColumnByProperty(property);
    }
  }

  /**
   * Descriptions are written only when the object carries them; null leaves any stored
   * descriptions untouched, and store below follows the same rule.
   */
  @Override
  public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
    long id = super.create(stmt, po, sysUserID);
    if (po.getAllDescriptions() != null) {
      typeDescriptions.storeDescriptions(id, sysUserID, po.getAllDescriptions());
    }
    return id;
  }

  @Override
  public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
    super.store(stmt, po, sysUserID);
    if (po.getAllDescriptions() != null) {
      typeDescriptions.storeDescriptions(po.getID(), sysUserID, po.getAllDescriptions());
    }
  }

  /**
   * Binds seven values from index i, in the order of STORE's set list, and returns the next index;
   * starting at 1 it returns 8, the where-clause ID.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, InvoiceLineType po, long sysUserID, int i) throws SQLException {
    stmt.setInt(i++, po.getType());
    stmt.setString(i++, po.getFactoryDescription());
    stmt.setInt(i++, po.getTaxType());
    stmt.setInt(i++, po.isIncludeInMinimumCalc() ? 1 : 0);
    // A missing turnover group is stored as NUMERIC NULL, which read turns back into null through
    // wasNull.
    if (po.getTurnoverGroup() == null) {
      stmt.setNull(i++, java.sql.Types.NUMERIC);
    } else {
      stmt.setLong(i++, po.getTurnoverGroup().getID());
    }
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * The caller supplies the prepared statement and keeps ownership of it, so only the result set
   * is closed here; a missing ID raises SQLException with the NO_DATA_FOUND code.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, InvoiceLineType po) throws Exception {
    ResultSet rs = null;
    try {
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      read(rs, po);
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Loading the descriptions can fail and go to the handler, and the subtypes are still loaded
   * afterwards.
   */
  @Override
  public void loadDetails(InvoiceLineType po) throws ServerArchipelException {
    try {
      po.setAllDescriptions(typeDescriptions.loadDescriptions(po.getID()));
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    po.setSubType(loadSubTypes(po.getID()));
  }

  /**
   * Starts at column 2 because the caller provides the ID, either through the constructor in
   * getCollection or already set on the object in loadInfo.
   */
  private static void read(ResultSet rs, InvoiceLineType po) throws SQLException {
    po.setType(rs.getInt(2));
    po.setFactoryDescription(rs.getString(3));
    po.setTaxType(rs.getInt(4));
    po.setIncludeInMinimumCalc(rs.getInt(5) == 1);
    long tg = rs.getLong(6);
    po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(tg));
    po.setSystemUserID(rs.getLong(7));
    po.setTimestamp(rs.getTimestamp(8));
  }

  @Override
  public ArrayList<InvoiceLineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String sql = "select " + COLUMNS + " from INVOICELINETYPE";
    String where = getSQLWhere(sc);
    if (where != null) {
      sql += " where " + where;
    }
    // Ordered by type number, and each row then runs loadDetails, which adds queries for its
    // descriptions, its subtypes and their descriptions.
    ArrayList<InvoiceLineType> list = rows(sql + " order by TYPE", sc, rs -> {
      InvoiceLineType t = new InvoiceLineType(rs.getLong(1));
      read(rs, t);
      return t;
    });
    for (InvoiceLineType t : list) {
      loadDetails(t);
    }
    return list;
  }

  /**
   * Subtypes come back in SUBTYPE order, each with its descriptions read one by one through the
   * subtype helper.
   */
  private ArrayList<InvoiceLineSubType> loadSubTypes(long invoiceLineTypeID) throws ServerArchipelException {
    ArrayList<InvoiceLineSubType> list = rows("select INVOICELINESUBTYPE_ID, SUBTYPE, TURNOVERGROUP_ID from INVOICELINESUBTYPE "
        + "where INVOICELINETYPE_ID = ? order by SUBTYPE", rs -> {
          InvoiceLineSubType st = new InvoiceLineSubType(rs.getLong(1));
          st.setSubtype(rs.getLong(2));
          long tg = rs.getLong(3);
          st.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(tg));
          return st;
        }, invoiceLineTypeID);
    try {
      for (InvoiceLineSubType st : list) {
        st.setAllDescriptions(subTypeDescriptions.loadDescriptions(st.getID()));
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    return list;
  }

  /** The line type of a type number, with its subtypes; null when the plant has no such type. */
  @Override
  public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException {
    // Filters through the "type" property mapped to TYPE; if several rows share the number, the
    // first in TYPE order wins.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(type), SelectionCriteria.AND);
    List<InvoiceLineType> list = getCollection(sc);
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public List<InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException {
    InvoiceLineType t = getInvoiceLineTypeForType((int) invoiceLineType);
    // An unknown type number gives an empty list rather than null.
    return t == null ? new ArrayList<>() : t.getSubType();
  }

  @Override
  public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException {
    InvoiceLineType t = getInvoiceLineTypeForType(type);
    return t == null ? null : t.getTurnoverGroup();
  }

  /** The description of the type in the language, else its factory description. */
  @Override
  public String getDescriptionByType(int type, long languageID) throws ServerArchipelException {
    // firstRow gives null for no row and also for a NULL description, and both fall back to the
    // factory description.
    Object value = firstRow("select D.DESCRIPTION from INVOICELINETYPE T, INVOICELINETYPE_DESC D "
        + "where D.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID and T.TYPE = ? and D.LANGUAGE_ID = ?", rs -> rs.getString(1), type, languageID);
    if (value != null) {
      return value.toString();
    }
    InvoiceLineType t = getInvoiceLineTypeForType(type);
    return t == null ? null : t.getFactoryDescription();
  }

  @Override
  public Map<Integer, InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type, int subTypeFrom, int subTypeTo,
      Object languageFilter) throws ServerArchipelException {
    // Both bounds are inclusive and the map is keyed by subtype number in SUBTYPE order: subtypes
    // 1, 2 and 5 with the range 2 to 5 give keys 2 and 5, and a repeated number keeps the later
    // subtype.
    LinkedHashMap<Integer, InvoiceLineSubType> map = new LinkedHashMap<>();
    for (InvoiceLineSubType st : getInvoiceLineSubtypePerType(type)) {
      if (st.getSubtype() >= subTypeFrom && st.getSubtype() <= subTypeTo) {
        map.put((int) st.getSubtype(), st);
      }
    }
    return map;
  }
}
