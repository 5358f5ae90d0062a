/*
 * Maps TAXGROUP rows to tax group objects and back, whether for one id, a filtered list, all
 * groups of a country, or the groups bound to invoice line types. Every query selects the same
 * eleven columns in COLUMNS order, so read and fill can pick values by position, and fill also
 * works out the percentage that applies today. Writes go through createOrStore, which create and
 * store share. The two differ only in where the id is bound: first for an insert, last for an
 * update. Code lookups either compare the code exactly or, when finding turnover groups, leniently
 * on code or export code.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for TAXGROUP rows: the tax groups (code, rate, the rate before the last
 * change and the date the current rate starts) of a country. Tax groups bound to an invoice line
 * type/subtype are kept in TAXGROUPINVOICELINESUBTYPE.
 */
@Repository
@Scope("prototype")
public class PDTaxGroup extends PersistenceDelegate<TaxGroup> implements IPDTaxGroup {

  /**
   * fill reads these columns by position 1 to 11, and getTaxGroupPerInvoiceLineSubType reads its
   * extra columns at 12 and 13. Inserting a column in the middle shifts all of those indexes.
   */
  private static final String COLUMNS = "TAXGROUP.TAXGROUP_ID, TAXGROUP.CODE, TAXGROUP.DESCRIPTION, TAXGROUP.COUNTRY_ID, "
      + "TAXGROUP.TAXRATE, TAXGROUP.OLDTAXRATE, TAXGROUP.STARTDATETAXRATE, TAXGROUP.EXPORTCODE, TAXGROUP.TURNOVERGROUP_ID, "
      + "TAXGROUP.SYSTEMUSER_ID, TAXGROUP.TIMESTAMP";

  public PDTaxGroup() {
    // The id is the first parameter here but the last one in STORE's where clause; createOrStore
    // binds in exactly this order.
    CREATE = "insert into TAXGROUP (taxgroup_id, code, description, country_id, taxrate, oldtaxrate, startdatetaxrate, "
        + "exportcode, turnovergroup_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    STORE = "update TAXGROUP set code = ?, description = ?, country_id = ?, taxrate = ?, oldtaxrate = ?, startdatetaxrate = ?, "
        + "exportcode = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? where taxgroup_id = ?";
    LOAD = "select " + COLUMNS + " from TAXGROUP where taxgroup_id = ?";
    REMOVE = "delete from TAXGROUP where taxgroup_id = ?";
  }

  /** Reads one row of COLUMNS (starting at column 1) into a new tax group. */
  private TaxGroup read(ResultSet rs) throws SQLException {
    TaxGroup tg = new TaxGroup(rs.getLong(1));
    fill(rs, tg);
    return tg;
  }

  private void fill(ResultSet rs, TaxGroup tg) throws SQLException {
    tg.setCode(rs.getString(2));
    tg.setDescription(rs.getString(3));
    long countryID = rs.getLong(4);
    // getLong returns 0 for SQL NULL, so wasNull is what tells a missing country apart from an id
    // of 0. The same holds for the turnover group below.
    tg.setCountry(rs.wasNull() ? null : new Country(countryID));
    tg.setTaxRate(rs.getDouble(5));
    tg.setOldTaxRate(rs.getDouble(6));
    tg.setStartDateTaxRate(rs.getDate(7));
    tg.setExportCode(rs.getString(8));
    long turnoverGroupID = rs.getLong(9);
    tg.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
    tg.setSystemUserID(rs.getLong(10));
    tg.setTimestamp(rs.getTimestamp(11));
    // The percentage charged today: the old rate still applies before the start date of the new one.
    Date today = new Date(System.currentTimeMillis());
    // Example: taxRate 21, oldTaxRate 19 and a start date of tomorrow give a percentage of 19
    // today. A null start date always gives taxRate.
    if (tg.getStartDateTaxRate() != null && today.before(tg.getStartDateTaxRate())) {
      tg.setPercentage(tg.getOldTaxRate());
    } else {
      tg.setPercentage(tg.getTaxRate());
    }
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<TaxGroup> al = new ArrayList<>();
    try {
      String sql = "select " + COLUMNS + " from TAXGROUP";
      String where = getSQLWhere(sc);
      // The where clause and its bind values come from the selection criteria. With no criteria
      // nothing is bound, and the order by is appended in both cases.
      if (where != null) {
        sql = sql.concat(" where " + where);
      }
      stmt = Transaction.getConnection().prepareStatement(sql + " order by TAXGROUP.CODE");
      if (where != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        al.add(read(rs));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public void loadInfo(TaxGroup po) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(LOAD);
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      // A missing row raises NoDataFoundException. The catch below rethrows it instead of passing
      // it to the generic handler.
      if (!rs.next()) {
        throw new NoDataFoundException("TAXGROUP " + po.getID());
      }
      // The id is already on po, so only the remaining columns are copied into it.
      fill(rs, po);
    } catch (ServerArchipelException e) {
      throw e;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  @Override
  public void loadDetails(TaxGroup po) throws ServerArchipelException {
    // Only the country is loaded in full; the turnover group keeps just its id.
    if (po.getCountry() != null) {
      genericLoadInfo(po.getCountry());
    }
  }

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    TaxGroup tg = (TaxGroup) po;
    if (createOperation) {
      // The new id is put on po before the insert runs, so po holds it even if executeUpdate
      // fails.
      id = getTableNextID(Transaction.getConnection(), "TAXGROUP");
      stmt.setLong(index++, id);
      po.setID(id);
    }
    stmt.setString(index++, tg.getCode());
    stmt.setString(index++, tg.getDescription());
    // A null country is written as SQL NULL, which fill turns back into null through wasNull.
    if (tg.getCountry() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, tg.getCountry().getID());
    }
    stmt.setDouble(index++, tg.getTaxRate());
    stmt.setDouble(index++, tg.getOldTaxRate());
    stmt.setDate(index++, tg.getStartDateTaxRate());
    stmt.setString(index++, tg.getExportCode());
    if (tg.getTurnoverGroup() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, tg.getTurnoverGroup().getID());
    }
    stmt.setLong(index++, sysUserID);
    // The row's timestamp is the server clock at write time, not the timestamp held by po.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      // On update the id is bound last, as the 11th parameter matching STORE's where clause.
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matched no row is reported as NO_DATA_FOUND. Create returns the new id; store
    // returns 0, which its caller ignores.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  public long create(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Translates selection criteria property names into columns for getSQLWhere. Any other name
   * throws IllegalArgumentException.
   */
  public String getDBColumnByProperty(String property) {
    if (property.equals("code")) {
      return "TAXGROUP.CODE";
    } else if (property.equals("description")) {
      return "TAXGROUP.DESCRIPTION";
    } else if (property.equals("country_id")) {
      return "TAXGROUP.COUNTRY_ID";
    } else if (property.equals("exportcode")) {
      return "TAXGROUP.EXPORTCODE";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  @Override
  public List<TaxGroup> loadTaxGroupsForCountry(long countryID) throws ServerArchipelException {
    // Groups are ordered by id, so scans over this list see duplicate codes lowest id first.
    return rows("select " + COLUMNS + " from TAXGROUP where TAXGROUP.COUNTRY_ID = ? order by TAXGROUP.TAXGROUP_ID", this::read, countryID);
  }

  @Override
  public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException {
    if (code == null) {
      return null;
    }
    // All of the country's groups are loaded and scanned. The match is exact and case-sensitive,
    // and the first in id order wins.
    for (TaxGroup tg : loadTaxGroupsForCountry(countryID)) {
      if (code.equals(tg.getCode())) {
        return tg;
      }
    }
    return null;
  }

  /**
   * The turnover group of the tax group with the given code among the given tax groups. The
   * first attempt (lenient false) compares the code exactly; the second (lenient true) also
   * accepts the export code and ignores case and surrounding blanks. Null when no group matches
   * or the matching group has no turnover group.
   */
  @Override
  public TurnoverGroup getTurnoverForTax(List<TaxGroup> taxes, String code, boolean lenient) {
    if (taxes == null || code == null) {
      return null;
    }
    // The trimmed value is used only in lenient mode; the strict comparison uses the code as
    // given.
    String wanted = code.trim();
    for (TaxGroup tg : taxes) {
      boolean match;
      if (!lenient) {
        match = code.equals(tg.getCode());
      } else {
        // Example: with lenient set, " vat21 " matches a group whose code is "VAT21" or whose
        // export code is "vat21 ".
        match = (tg.getCode() != null && wanted.equalsIgnoreCase(tg.getCode().trim()))
            || (tg.getExportCode() != null && wanted.equalsIgnoreCase(tg.getExportCode().trim()));
      }
      // A match without a turnover group does not end the loop, so a later matching group that has
      // one can still be returned.
      if (match && tg.getTurnoverGroup() != null) {
        // A fresh object is loaded, so the turnover group held by the list entry is left
        // unchanged.
        TurnoverGroup group = new TurnoverGroup(tg.getTurnoverGroup().getID());
        try {
          genericLoadInfo(group);
        } catch (ServerArchipelException e) {
          // the line still gets the group (its id); only its code and description stay unread
          ExceptionHandlerServer.handleWithLogOnly(e, "Turnover group " + group.getID());
        }
        return group;
      }
    }
    return null;
  }

  @Override
  public HashMap<String, TaxGroup> getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException {
    HashMap<String, TaxGroup> map = new HashMap<>();
    forEachRow("select " + COLUMNS
        + ", S.INVOICELINETYPE_ID, S.INVOICELINESUBTYPE from TAXGROUPINVOICELINESUBTYPE S "
        + "join TAXGROUP on TAXGROUP.TAXGROUP_ID = S.TAXGROUP_ID where TAXGROUP.COUNTRY_ID = ?",
        rs -> map.put(rs.getLong(12) + "*" + rs.getLong(13), read(rs)), countryID);
    return map;
  }

  /**
   * The product's tax group translated to the given country: the country's tax group with the same
   * code as the product's own group. Without a country (-1) the product's own group is returned.
   * Every line type a product is charged under (sale, rent, emblem) takes the product's group.
   */
  @Override
  public TaxGroup getRelatedTaxGroup(int invoiceLineTypeID, long productID, long countryID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    TaxGroup result = null;
    try {
      // A negative country id means no country, so the product's own group is read directly.
      if (countryID < 0) {
        stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS
            + " from PRODUCT P join TAXGROUP on TAXGROUP.TAXGROUP_ID = P.TAXGROUP_ID where P.PRODUCT_ID = ?");
        stmt.setLong(1, productID);
      } else {
        // Joins the product's group to the country's groups by code. Only the first row is read,
        // so if the country has several groups with that code, which one comes back depends on row
        // order. With no row the result is null.
        stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS
            + " from PRODUCT P join TAXGROUP PT on PT.TAXGROUP_ID = P.TAXGROUP_ID "
            + "join TAXGROUP on TAXGROUP.CODE = PT.CODE where P.PRODUCT_ID = ? and TAXGROUP.COUNTRY_ID = ?");
        stmt.setLong(1, productID);
        stmt.setLong(2, countryID);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = read(rs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
}
