/*
 * Raises each price per wearer employment of a customer by a percentage and writes one log line
 * per employment. create runs the subclass's statement and rounds each old price plus the
 * percentage to the currency decimals. For a changed price it sets the new amount and start date
 * on the shared price object and hands the row to createPrice of the base class; unchanged prices
 * are only logged. The wearer number, name and employment are kept in fields between rows, so the
 * updateLog override can label a line with the row last read.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base for prices per wearer employment. The statement selects: 1 the employment id, 2 the current
 * price, 3 the wearer number, 4 the wearer's name, 5 the employment sequence number; its
 * parameters are the check date five times and then the customer.
 */
public abstract class WearerEmploymentAnniversaryPriceUpdaterBasic<T extends PersistentObject & IPOPrice>
    extends AbstractAnniversaryPriceCreator<T> {

  private long wearerNumber;
  private String wearerName;
  private String employment;

  @Override
  public String getMessage() {
    return resPrice.getString("msgUpdPriceAnniversaryDate_12");
  }

  public void create(long customerID, double perc, int decimals, Date checkDate, ScheduledProcessLogFile log)
      throws ServerArchipelException {
    log.addMessageLine("");
    log.addMessageLinePlusNewLine(getMessage() + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
    final String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
    Connection conn = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = getSqlStmtForPriceUpdate(conn);
      int i = 1;
      for (int d = 0; d < 5; d++)
        stmt.setDate(i++, checkDate);
      stmt.setLong(i++, customerID);
      rs = stmt.executeQuery();
      int cnt = 0;
      while (rs.next()) {
        double priceOld = rs.getDouble(2);
        wearerNumber = rs.getLong(3);
        wearerName = rs.getString(4);
        // A null name is logged as an empty string, while a null wearer number or sequence number
        // reads as 0 through getLong and getInt.
        if (rs.wasNull())
          wearerName = "";
        employment = String.valueOf(rs.getInt(5));
        // E.g. an old price of 10.00 with perc 2.5 and decimals 2 gives 10 + 0.25 = 10.25.
        // Rounding can swallow a small raise: an old price of 1 with perc 0.4 and decimals 0 gives
        // 1.004, which rounds to 1, so that price is logged as not updated.
        double priceNew = ABSNumberUtils.round(priceOld + priceOld * perc / 100.0, decimals);
        if (priceOld != priceNew) {
          price.setPrice(priceNew);
          price.setStartDate(checkDate);
          super.createPrice(log, rs, priceOld, customerID, -1, -1);
          log.addLinePrice(String.valueOf(wearerNumber), wearerName, employment, "", "", "", "", priceOld, priceNew);
        } else {
          log.addLinePrice(String.valueOf(wearerNumber), wearerName, employment, "", "", "", "", priceOld, msgNotUpd);
        }
        cnt++;
      }
      if (cnt == 0)
        super.logNoPriceFound(log);
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  @Override
  public void updateLog(ScheduledProcessLogFile log, double priceOld, String text) throws ServerArchipelException {
    log.addLinePrice(String.valueOf(wearerNumber), wearerName, employment, "", "", "", "", priceOld, text);
  }
}
