/*
 * Raises each default price tied to a wearer function of a customer by a percentage, in the same
 * way as the employment variant. Here the customer is bound first, the check date three times
 * after it, and the function code and description label the rows. Each changed price gets its new
 * amount and the check date as its start date on the shared price object and goes to createPrice;
 * unchanged ones are only logged. SQLExceptions, and failures while closing, are passed to
 * ExceptionHandlerServer.handle.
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
 * Base for the default prices that hang on a wearer function (default wearer price, default
 * wearer inventory price). The statements select: 1 the record id, 2 the current price, 3 the code
 * and 4 the description of the function; their parameters are the customer and then the check
 * date three times.
 */
public abstract class WearerFunctionAnniversaryPriceUpdaterBasic<T extends PersistentObject & IPOPrice>
    extends AbstractAnniversaryPriceCreator<T> {

  private String functionCode;
  private String functionDesc;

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
      stmt.setLong(i++, customerID);
      stmt.setDate(i++, checkDate);
      stmt.setDate(i++, checkDate);
      stmt.setDate(i++, checkDate);
      rs = stmt.executeQuery();
      int cnt = 0;
      while (rs.next()) {
        double priceOld = rs.getDouble(2);
        functionCode = rs.getString(3);
        // A null code or description becomes an empty string, so the log lines written here and in
        // updateLog show blanks for that row instead of null.
        if (rs.wasNull())
          functionCode = "";
        functionDesc = rs.getString(4);
        if (rs.wasNull())
          functionDesc = "";
        // E.g. an old price of 12.40 with perc 3 and decimals 2 gives 12.40 + 0.372 = 12.772,
        // which rounds to 12.77 and counts as a new price. With perc 0, a price already at that
        // many decimals stays equal and is only logged as not updated.
        double priceNew = ABSNumberUtils.round(priceOld + priceOld * perc / 100.0, decimals);
        if (priceOld != priceNew) {
          price.setPrice(priceNew);
          price.setStartDate(checkDate);
          super.createPrice(log, rs, priceOld, customerID, -1, -1);
          log.addLinePrice(functionCode, functionDesc, "", "", priceOld, priceNew);
        } else {
          log.addLinePrice(functionCode, functionDesc, "", "", priceOld, msgNotUpd);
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
    log.addLinePrice(functionCode, functionDesc, "", "", priceOld, text);
  }
}
