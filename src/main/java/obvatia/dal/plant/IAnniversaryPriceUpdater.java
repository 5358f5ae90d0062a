package obvatia.dal.plant;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One kind of price raised at the customer's anniversary date: the updater selects the prices
 * valid on the check date, raises them by a percentage and stores each new price as a new row.
 *
 * @param <T> the price persistent object the updater creates
 */
public interface IAnniversaryPriceUpdater<T> {

  /** Prepares the per-run state (messages, session, an empty price object). */
  public void init();

  /**
   * Raises every price of the customer valid on checkDate by perc percent (rounded to decimals) and
   * logs old and new values.
   */
  public void create(long customerID, double perc, int decimals, Date checkDate, ScheduledProcessLogFile log)
      throws ServerArchipelException;

  /** The statement selecting the prices to raise; its parameters are bound by create. */
  public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException;

  /**
   * Header text of this price kind in the log; none for the updaters that write their own header
   * (the wearer-inventory prices, WearerInventoryAnniversaryPriceUpdaterBasic).
   */
  public default String getMessage() {
    // Updaters with a header line of their own keep this default. The others override it with
    // their header text.
    return "";
  }

  /** ID of the already stored price with the same key as price, used after a failed create. */
  public long getIdByCode(T price) throws ServerArchipelException;

  /** Sets the key fields of price from the current row of rs. */
  public void setFieldsFromResultSet(ResultSet rs, T price, long customerID, long firstID, long secondID)
      throws SQLException;

  /** Logs the row being processed with a message instead of a new price. */
  public void updateLog(ScheduledProcessLogFile log, double priceOld, String text) throws ServerArchipelException;
}
