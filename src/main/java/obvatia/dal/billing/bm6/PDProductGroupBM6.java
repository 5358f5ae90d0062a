package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.bm6.LevelBM6;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Objects;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** * PRODUCTGROUPBM6 rows: the product groups billed by Billing Method 6, keyed by the product group id;
 * and the BM6 recalculation of the customer product lines (recalculateForCustomer, processScheduledRecalculation).
 */
@Repository
@Scope("prototype")
public class PDProductGroupBM6 extends PDSettingsBM6<ProductGroupBM6> implements IPDProductGroupBM6 {

  static final String COLUMNS = "PRODUCTGROUPBM6_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from PRODUCTGROUPBM6 ";
  /** The customer product lines billed by Billing Method 6 that are active on the date (bound twice). */
  private static final String BM6_LINES = "select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.BILLINGMETHOD = 6"
      + " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)";

  private IPDProductListPerCustomer pdProductListPerCustomer;

  public PDProductGroupBM6() {
    // Only the id, user and timestamp are stored and loaded, through PDSettingsBM6.
    super("PRODUCTGROUPBM6");
  }

  private ProductGroupBM6 readRow(ResultSet rs) throws SQLException {
    ProductGroupBM6 po = new ProductGroupBM6();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<ProductGroupBM6> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<ProductGroupBM6> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    // The rows are ordered by id so that callers see a stable order.
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by PRODUCTGROUPBM6_ID", sc, this::readRow);
  }

  /**
   * Recalculates the BM6 lines (see recalculateForCustomer) of every customer whose default business unit
   * belongs to the plant of the plant process, and logs how many lines got a new history row.
   */
  @Override
  public void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException {
    // One date serves the whole run, so every line is judged on the same day even if the run
    // crosses midnight.
    Date today = new Date(System.currentTimeMillis());
    int recalculated = 0;
    // Parameters are bound as today, today, then the plant id. A customer without a default
    // business unit fails the join and is never picked.
    for (long plpcID : ids(BM6_LINES + " and PLPC.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNIT BU"
        + " where BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ?)", today, today, plantProcess.getPlant().getID())) {
      // Adds 1 for each line that got a new history row.
      recalculated += recalculate(plpcID, today);
    }
    scheduledProcessLogFile.addMessageLine(recalculated + " BM6 product lines recalculated");
  }

  /**
   * Each line of the customer billed by Billing Method 6 and active today gets its BM6 values
   * recalculated: the level in force (as invoicing reads it, PDProductListPerCustomer.getBM6CurrentFactors)
   * and the agreed amount (the standard delivery amounts of its standard delivery lines active today).
   * When these differ from its latest PLPCBM6HISTORY row, or it has none, they are stored as a new
   * history row, which becomes the line's BM6 values.
   */
  @Override
  public void recalculateForCustomer(long customerID) throws ServerArchipelException {
    Date today = new Date(System.currentTimeMillis());
    // The per-line results are not counted here.
    for (long plpcID : ids(BM6_LINES + " and PLPC.CUSTOMER_ID = ?", today, today, customerID)) {
      recalculate(plpcID, today);
    }
  }

  /** 1 when the line got a new history row, 0 when its BM6 values are unchanged. */
  private int recalculate(long plpcID, Date today) throws ServerArchipelException {
    // A line with no level in force is stored with a null level.
    LevelBM6 levelBM6 = pdProductListPerCustomer.getBM6CurrentFactors(plpcID).getLevelBM6();
    String level = levelBM6 == null ? null : levelBM6.getCode();
    // coalesce makes a line without active standard delivery amounts count as 0 rather than null.
    // For example, amounts of 10 and 2.5 give 12.5.
    double amount = firstRow("select coalesce(sum(SDA.AMOUNT), 0) from STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA"
        + " where SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID and SDL.PRODUCTLISTPERCUSTOMER_ID = ?"
        + " and (SDL.DATEACTIVE is null or SDL.DATEACTIVE <= ?) and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)",
        rs -> rs.getDouble(1), plpcID, today, today);
    // The highest history id is taken as the latest row. The result is null when the line has no
    // history.
    Object[] last = firstRow("select LEVELBM6, AMOUNT from PLPCBM6HISTORY where PRODUCTLISTPERCUSTOMER_ID = ? order by PLPCBM6HISTORY_ID desc",
        rs -> new Object[] { rs.getString(1), rs.getDouble(2) }, plpcID);
    // The level is compared null-safely. The amounts must be exactly equal as doubles, so any
    // difference writes a new row.
    if (last != null && Objects.equals(last[0], level) && (Double) last[1] == amount) {
      return 0;
    }
    // The result of execute is what processScheduledRecalculation adds to its count. The new id
    // comes from getTableNextID for PLPCBM6HISTORY.
    return execute("insert into PLPCBM6HISTORY (PLPCBM6HISTORY_ID, PRODUCTLISTPERCUSTOMER_ID, LEVELBM6, AMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
        + " values (?, ?, ?, ?, ?, ?)", getTableNextID("PLPCBM6HISTORY"), plpcID, level, amount, getSysUserID(), new Timestamp(System.currentTimeMillis()));
  }

}
