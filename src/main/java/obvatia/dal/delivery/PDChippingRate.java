/*
 * Stores weekly chipping rates per business unit, customer and formula, and gathers the figures
 * they are computed from. The constructor spells out the CREATE, LOAD and STORE statements column
 * by column, bindFields and readDataIntoObject follow that column order, and getCollection lists
 * stored rates filtered by selection criteria. collectDataForChippingPercentageFormula runs one
 * query for the plant over the previous Monday-to-Sunday week. It returns unsaved ChippingRate
 * objects carrying business unit, customer, formula and the delivered and scanned totals, but the
 * rate, year and week are not filled there.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ChippingRate;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Persists the weekly chipping rates (CHIPPINGRATE, one row per business unit, customer, formula and week: a second run in the same week violates the unique index) and collects the delivered and scanned quantities they are calculated from.
 */
@Repository
@Scope("prototype")
public class PDChippingRate extends PersistenceDelegate<ChippingRate> implements IPDChippingRate {

  public PDChippingRate() {
    // The same eleven columns are also written out in CREATE, LOAD and STORE, so a column change
    // must be made in all four strings as well as in bindFields and readDataIntoObject.
    TABLE_FIELDS = "CHIPPINGRATE_ID, BUSINESSUNIT_ID, CUSTOMER_ID, FORMULATYPE, YEARNUMBER, WEEKNUMBER, TOTALDELIVERED, TOTALSCANNED, CHIPPINGRATE, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "CHIPPINGRATE";
    CREATE = "insert into CHIPPINGRATE (CHIPPINGRATE_ID, BUSINESSUNIT_ID, CUSTOMER_ID, FORMULATYPE, YEARNUMBER, WEEKNUMBER, TOTALDELIVERED, TOTALSCANNED, CHIPPINGRATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select CHIPPINGRATE_ID, BUSINESSUNIT_ID, CUSTOMER_ID, FORMULATYPE, YEARNUMBER, WEEKNUMBER, TOTALDELIVERED, TOTALSCANNED, CHIPPINGRATE, SYSTEMUSER_ID, TIMESTAMP from CHIPPINGRATE where CHIPPINGRATE_ID = ?";
    STORE = "update CHIPPINGRATE set BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, FORMULATYPE = ?, YEARNUMBER = ?, WEEKNUMBER = ?, TOTALDELIVERED = ?, TOTALSCANNED = ?, CHIPPINGRATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHIPPINGRATE_ID = ?";
    REMOVE = "delete from CHIPPINGRATE where CHIPPINGRATE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHIPPINGRATE where CHIPPINGRATE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, ChippingRate po, long sysUserID, int index) throws SQLException {
    // A missing reference, or one with id 0 or below, is stored as NULL. readDataIntoObject turns
    // NULL back into a null object, so an id of 0 comes back as null after a round trip.
    if (po.getBusinessUnit() == null || po.getBusinessUnit().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getBusinessUnit().getID());
    if (po.getCustomer() == null || po.getCustomer().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getCustomer().getID());
    stmt.setInt(index++, po.getFormulaType());
    stmt.setInt(index++, po.getYear());
    stmt.setInt(index++, po.getWeek());
    stmt.setInt(index++, po.getTotalDelivered());
    stmt.setInt(index++, po.getTotalScanned());
    stmt.setDouble(index++, po.getChippingRate());
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, ChippingRate po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      // getLong returns 0 for NULL, so wasNull decides between null and a BusinessUnit holding
      // only the id.
      long refID = rs.getLong(index++);
      po.setBusinessUnit( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setCustomer( rs.wasNull() ? null : new Customer(refID));
    }
    po.setFormulaType(rs.getInt(index++));
    po.setYear(rs.getInt(index++));
    po.setWeek(rs.getInt(index++));
    po.setTotalDelivered(rs.getInt(index++));
    po.setTotalScanned(rs.getInt(index++));
    po.setChippingRate(rs.getDouble(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<ChippingRate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // "0 = 0" is always true, so criteria can be appended with " and " in every case; a null sc or
    // a blank where clause leaves every row selected.
    String sql = "select " + TABLE_FIELDS + " from CHIPPINGRATE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by YEARNUMBER, WEEKNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID";
    return selectChippingRates(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<ChippingRate> selectChippingRates(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    return rows(sql, sc, rs -> {
      ChippingRate po = new ChippingRate();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * Collects, for the delivery notes of the plant's business units delivered in the previous week
   * (Monday to Sunday), the delivered quantity and the number of items scanned onto them, per
   * processing business unit and customer. Formula 1 counts the delivered amount of every line;
   * formula 2 only the lines of products that are tracked per item (PRODUCT.UNIQUEITEM = 'Y').
   * The business units carry code and description for the log.
   */
  @Override
  public List<ChippingRate> collectDataForChippingPercentageFormula(long plantID, int formulaType) throws ServerArchipelException {
    Calendar cal = Calendar.getInstance();
    cal.setFirstDayOfWeek(Calendar.MONDAY);
    // With Monday as the first day of the week, setting DAY_OF_WEEK moves to the Monday of the
    // current week. Run on a Wednesday, that is two days back; run on a Sunday, it is six days
    // back, since Sunday ends that week.
    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    // Seven days earlier is the previous week's Monday (from), and six days on from there is that
    // week's Sunday (to), so the range covers exactly seven days.
    cal.add(Calendar.DAY_OF_MONTH, -7);
    Date from = new Date(cal.getTimeInMillis());
    cal.add(Calendar.DAY_OF_MONTH, 6);
    Date to = new Date(cal.getTimeInMillis());
    // Only formulaType 2 adds the unique-item filter; 1 and any other value count every line. The
    // filter narrows only the delivered sum, and the scan count is not limited by product.
    String productFilter = formulaType == 2 ? " and PNL.PRODUCT_ID in (select PRODUCT_ID from PRODUCT where UNIQUEITEM = 'Y')" : "";
    // The outer query yields one row per pair of plant business unit and customer that had a
    // packing note in the week. The correlated subqueries then total that pair's delivered amount
    // (0 when there is no line, through coalesce) and count its DELIVERYSCAN rows over the same
    // week.
    String sql = "select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION, PN.CUSTOMER_ID,"
        + " (select coalesce(sum(PNL.DELIVEREDAMOUNT), 0) from PACKINGNOTELINE PNL, PACKINGNOTE P2 where PNL.PACKINGNOTE_ID = P2.PACKINGNOTE_ID"
        + "   and P2.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and P2.CUSTOMER_ID = PN.CUSTOMER_ID"
        + "   and P2.DELIVERYDATE between ? and ?" + productFilter + "),"
        + " (select count(*) from DELIVERYSCAN DS, PACKINGNOTE P3 where DS.PACKINGNOTE_ID = P3.PACKINGNOTE_ID"
        + "   and P3.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and P3.CUSTOMER_ID = PN.CUSTOMER_ID and P3.DELIVERYDATE between ? and ?)"
        + " from BUSINESSUNIT BU, PACKINGNOTE PN"
        + " where PN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? and PN.DELIVERYDATE between ? and ?"
        + " group by BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION, PN.CUSTOMER_ID"
        + " order by BU.CODE, PN.CUSTOMER_ID";
    return rows(sql, rs -> {
      ChippingRate cr = new ChippingRate();
      // The business unit gets its code and description from columns 2 and 3, whereas
      // readDataIntoObject sets only the id.
      BusinessUnit bu = new BusinessUnit(rs.getLong(1), rs.getString(2), rs.getString(3));
      cr.setBusinessUnit(bu);
      // A packing-note customer of NULL gives a null customer rather than one with id 0.
      long customerID = rs.getLong(4);
      cr.setCustomer(rs.wasNull() ? null : new Customer(customerID));
      cr.setFormulaType(formulaType);
      cr.setTotalDelivered(rs.getInt(5));
      cr.setTotalScanned(rs.getInt(6));
      // The seven values bind in text order: from and to for the delivered subquery, from and to
      // for the scan count, then the plant, from and to for the outer filter.
      return cr;
    }, from, to, from, to, plantID, from, to);
  }
}
