/*
 * Stores weekly turnover forecast headers and adds their detail rows. Headers map through COLUMNS
 * by position, and inserts and updates share the binding in createOrStore. Detail rows are
 * inserted one at a time by createTurnoverForecastDetail, and alreadyExists lets a caller check
 * for an existing customer, debtor and turnover group combination first. Removal covers a business
 * unit's week range, deleting details before headers.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Turnover forecast per invoicing business unit and week (TURNOVERFORECASTHEADER) and its amounts
 * per customer, debtor and turnover group (TURNOVERFORECASTDETAIL). A business unit has at most one
 * header per year and week (unique index), so a second create of the same week fails with a unique
 * constraint error.
 */
@Repository
@Scope("prototype")
public class PDTurnoverForecastHeader extends PersistenceDelegate<TurnoverForecastHeader> implements IPDTurnoverForecastHeader {

  /**
   * CREATE also uses this as its column list, so the order fixes the bind order in createOrStore
   * and the positions 2 to 8 that fill reads.
   */
  private static final String COLUMNS = "TURNOVERFORECASTHEADER_ID, INVOICEBUSINESSUNIT_ID, FORECASTDATE, YEARNUMBER, WEEKNUMBER, "
      + "TOTALAMOUNT, SYSTEMUSER_ID, TIMESTAMP";

  public PDTurnoverForecastHeader() {
    CREATE = "insert into TURNOVERFORECASTHEADER (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?)";
    // STORE binds every column except the id, which is bound last for the where clause.
    STORE = "update TURNOVERFORECASTHEADER set INVOICEBUSINESSUNIT_ID = ?, FORECASTDATE = ?, YEARNUMBER = ?, WEEKNUMBER = ?, "
        + "TOTALAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TURNOVERFORECASTHEADER_ID = ?";
    LOAD = "select " + COLUMNS + " from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID = ?";
    REMOVE = "delete from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID = ?";
  }

  private void fill(ResultSet rs, TurnoverForecastHeader tfh) throws SQLException {
    long buID = rs.getLong(2);
    // wasNull separates a missing business unit from an id of 0, and a null business unit is
    // written back as SQL NULL.
    tfh.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(buID));
    tfh.setDate(rs.getDate(3));
    tfh.setYear(rs.getInt(4));
    tfh.setWeek(rs.getInt(5));
    tfh.setTotalAmount(rs.getDouble(6));
    tfh.setSystemUserID(rs.getLong(7));
    tfh.setTimestamp(rs.getTimestamp(8));
  }

  @Override
  public void loadInfo(TurnoverForecastHeader po) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(LOAD);
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      // A missing header raises NoDataFoundException, which the next catch rethrows unchanged.
      if (!rs.next()) {
        throw new NoDataFoundException("TURNOVERFORECASTHEADER " + po.getID());
      }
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
  public ArrayList<TurnoverForecastHeader> getCollection(BusinessUnit businessUnit, int year, int fromWeek, int toWeek)
      throws ServerArchipelException {
    // Both week bounds are inclusive (between) and the range stays within one year. businessUnit
    // must not be null, since its id is read directly.
    return rows("select " + COLUMNS + " from TURNOVERFORECASTHEADER "
        + "where INVOICEBUSINESSUNIT_ID = ? and YEARNUMBER = ? and WEEKNUMBER between ? and ? order by WEEKNUMBER", rs -> {
          TurnoverForecastHeader tfh = new TurnoverForecastHeader(rs.getLong(1));
          fill(rs, tfh);
          return tfh;
        }, businessUnit.getID(), year, fromWeek, toWeek);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<TurnoverForecastHeader> list = new ArrayList<>();
    try {
      String sql = "select " + COLUMNS + " from TURNOVERFORECASTHEADER";
      String where = getSQLWhere(sc);
      if (where != null) {
        sql = sql.concat(" where " + where);
      }
      // Rows come back in chronological order by year, then week.
      stmt = Transaction.getConnection().prepareStatement(sql + " order by YEARNUMBER, WEEKNUMBER");
      if (where != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        TurnoverForecastHeader tfh = new TurnoverForecastHeader(rs.getLong(1));
        fill(rs, tfh);
        list.add(tfh);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }

  /**
   * Maps selection criteria property names to header columns. Any other name throws
   * IllegalArgumentException.
   */
  public String getDBColumnByProperty(String property) {
    if (property.equals("invoiceBU")) {
      return "TURNOVERFORECASTHEADER.INVOICEBUSINESSUNIT_ID";
    } else if (property.equals("year")) {
      return "TURNOVERFORECASTHEADER.YEARNUMBER";
    } else if (property.equals("week")) {
      return "TURNOVERFORECASTHEADER.WEEKNUMBER";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    TurnoverForecastHeader tfh = (TurnoverForecastHeader) po;
    if (createOperation) {
      id = getTableNextID(Transaction.getConnection(), "TURNOVERFORECASTHEADER");
      stmt.setLong(index++, id);
      // The id is set on po before executeUpdate, so a failed insert still leaves the new id on
      // it.
      po.setID(id);
    }
    if (tfh.getInvoiceBU() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, tfh.getInvoiceBU().getID());
    }
    stmt.setDate(index++, tfh.getDate());
    stmt.setInt(index++, tfh.getYear());
    stmt.setInt(index++, tfh.getWeek());
    stmt.setDouble(index++, tfh.getTotalAmount());
    stmt.setLong(index++, sysUserID);
    // The timestamp is the write time, not the value held on the header.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matched no row is reported as NO_DATA_FOUND. A create returns the new id, and
    // a store returns 0.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  public long create(PreparedStatement stmt, TurnoverForecastHeader po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, TurnoverForecastHeader po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  /** True when the header already has an amount for the detail's customer, debtor and turnover group. */
  @Override
  public boolean alreadyExists(TurnoverForecastDetail tfd) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement("select count(*) from TURNOVERFORECASTDETAIL "
          + "where TURNOVERFORECASTHEADER_ID = ? and CUSTOMER_ID = ? and coalesce(DEBTOR_ID, -1) = ? and TURNOVERGROUP_ID = ?");
      stmt.setLong(1, tfd.getTurnoverForecastHeaderID());
      stmt.setLong(2, tfd.getCustomer() == null ? -1L : tfd.getCustomer().getID());
      stmt.setLong(3, tfd.getDebtor() == null ? -1L : tfd.getDebtor().getID());
      stmt.setLong(4, tfd.getTurnoverGroup() == null ? -1L : tfd.getTurnoverGroup().getID());
      rs = stmt.executeQuery();
      // A count above 0 means the combination exists, so a detail with no amount row yet gives
      // false.
      return rs.next() && rs.getInt(1) > 0;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when the query failed and the handler returned without throwing.
    return false;
  }

  @Override
  public void createTurnoverForecastDetail(TurnoverForecastDetail tfd) throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      // The id is put on tfd only after the insert succeeds, unlike in createOrStore.
      long id = getTableNextID(Transaction.getConnection(), "TURNOVERFORECASTDETAIL");
      stmt = Transaction.getConnection().prepareStatement("insert into TURNOVERFORECASTDETAIL (TURNOVERFORECASTDETAIL_ID, "
          + "TURNOVERFORECASTHEADER_ID, CUSTOMER_ID, DEBTOR_ID, TURNOVERGROUP_ID, AMOUNT, AMOUNTINPLANTCURRENCY, SYSTEMUSER_ID, TIMESTAMP) "
          + "values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
      int i = 1;
      stmt.setLong(i++, id);
      stmt.setLong(i++, tfd.getTurnoverForecastHeaderID());
      if (tfd.getCustomer() == null) {
        stmt.setNull(i++, Types.NUMERIC);
      } else {
        stmt.setLong(i++, tfd.getCustomer().getID());
      }
      if (tfd.getDebtor() == null) {
        stmt.setNull(i++, Types.NUMERIC);
      } else {
        stmt.setLong(i++, tfd.getDebtor().getID());
      }
      if (tfd.getTurnoverGroup() == null) {
        stmt.setNull(i++, Types.NUMERIC);
      } else {
        stmt.setLong(i++, tfd.getTurnoverGroup().getID());
      }
      stmt.setDouble(i++, tfd.getAmount());
      stmt.setDouble(i++, tfd.getAmountInPlantCurrency());
      // The user comes from the delegate itself, since this method has no sysUserID parameter.
      stmt.setLong(i++, getSysUserID());
      stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
      stmt.executeUpdate();
      tfd.setID(id);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /** Removes the headers (and their details) of the business unit for the weeks fromWeek..toWeek of the year. */
  @Override
  public void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeek, int toWeek)
      throws ServerArchipelException {
    PreparedStatement stmt = null;
    String range = "INVOICEBUSINESSUNIT_ID = ? and YEARNUMBER = ? and WEEKNUMBER between ? and ?";
    try {
      // Details go first because the subquery finds them through the headers in the range.
      // Deleting the headers first would leave the subquery empty, so no details would be removed.
      stmt = Transaction.getConnection().prepareStatement("delete from TURNOVERFORECASTDETAIL where TURNOVERFORECASTHEADER_ID in "
          + "(select TURNOVERFORECASTHEADER_ID from TURNOVERFORECASTHEADER where " + range + ")");
      bindRange(stmt, businessUnit, year, fromWeek, toWeek);
      stmt.executeUpdate();
      // The first statement is closed here because the variable is reused; finally only closes the
      // second one.
      DbUtils.close(stmt);
      stmt = Transaction.getConnection().prepareStatement("delete from TURNOVERFORECASTHEADER where " + range);
      bindRange(stmt, businessUnit, year, fromWeek, toWeek);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Both delete statements use the range in the same parameter order: business unit, year, from
   * week, to week.
   */
  private static void bindRange(PreparedStatement stmt, BusinessUnit bu, int year, int fromWeek, int toWeek) throws SQLException {
    stmt.setLong(1, bu.getID());
    stmt.setInt(2, year);
    stmt.setInt(3, fromWeek);
    stmt.setInt(4, toWeek);
  }
}
