/*
 * Changes each wearer-inventory price of one customer by a percentage at a check date and writes
 * one log line per row. create runs the subclass query and rounds each old price changed by perc.
 * For changed prices it fills the shared price object and passes the row to createPrice. Unchanged
 * prices are logged as not updated. The wearer and product fields hold the current row so that
 * updateLog can write a line for it.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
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

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public abstract class WearerInventoryAnniversaryPriceUpdaterBasic<T extends PersistentObject & IPOPrice> 
                                        extends AbstractAnniversaryPriceCreator<T> {
    
    /**
     * These fields hold the row being processed; create overwrites them on each row, so they only
     * make sense during create.
     */
    private long wearerNumber;
    private String wearerName;
    private String productCode;
    private String productDesc;
    private String sizeCode;
    private String finMethCode;
	private Session session;
	
	@Override
	@PostConstruct
	public void init() {
		super.init();
		// The session is captured at init, so the language bound later is the one current when the
		// bean was created.
		session = AppServer.getCurrentSession();
	}
	
    public void create(
            final long customerID, 
            double perc, 
            int decimals,
            Date checkDate, 
            ScheduledProcessLogFile log
            ) throws ServerArchipelException {
        
        final String msgNotUpd = resPrice.getString("msgUpdPriceAnniversaryDate_10");
        
        log.addMessageLine("");
        log.addMessageLinePlusNewLine(
                resPrice.getString("msgUpdPriceAnniversaryDate_12") + " " + 
                resPrice.getString("msgUpdPriceAnniversaryDate_9") + ": " + perc + "%");
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final Connection conn = Transaction.getConnection();
        try {
            stmt = getSqlStmtForPriceUpdate(conn);
            // The bind order must match the subclass query: language id, then the check date seven
            // times, then customer id.
            int i = 1;
            stmt.setLong(i++, session.getCurrentLanguage().getID());
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setDate(i++, checkDate);
            stmt.setLong(i++, customerID);
                
            rs = stmt.executeQuery();
            
            int cnt = 0;
            while (rs.next()) {
                // Column 1 is left to setFieldsFromResultSet, and columns 2 to 8 give the old
                // price plus the texts written to the log.
                final double priceOld = rs.getDouble(2);
                wearerNumber = rs.getLong(3);
                wearerName = rs.getString(4);
                productCode = rs.getString(5);
                // A NULL text becomes an empty string, so the log line shows a blank instead of
                // null.
                if (rs.wasNull()) productCode = ""; 
                productDesc = rs.getString(6);
                if (rs.wasNull()) productDesc = ""; 
                sizeCode = rs.getString(7);
                if (rs.wasNull()) sizeCode = ""; 
                finMethCode = rs.getString(8);
                if (rs.wasNull()) finMethCode = ""; 
                
                // With an old price of 10.00, perc 2.5 and decimals 2, the new price is 10 + 0.25
                // = 10.25, and a negative perc lowers the price.
                final double priceNew = 
                        ABSNumberUtils
                        .round(priceOld + priceOld * perc / 100.0, decimals);

                // The comparison happens after rounding, so an old price of 0.10 with perc 1 gives
                // 0.101, which rounds to 0.10 at 2 decimals and is logged as not updated.
                if (priceOld != priceNew) {
                    price.setPrice(priceNew);
                    price.setStartDate(checkDate);
                    // The ids are passed as -1 because the wearer subclasses take what they need
                    // from rs.
                    super.createPrice(log, rs, priceOld, -1, -1, -1);
                    log.addLinePrice(
                                String.valueOf(wearerNumber), 
                                wearerName, 
                                "", 
                                productCode,
                                productDesc,
                                sizeCode, 
                                finMethCode,
                                priceOld, 
                                priceNew 
                            );
                }
                else {
                    // Price stays the same
                    log.addLinePrice(
                            String.valueOf(wearerNumber), 
                            wearerName, 
                            "", 
                            productCode,
                            productDesc,
                            sizeCode, 
                            finMethCode,
                            priceOld, 
                            msgNotUpd);
                }
                ++cnt;
            }
            // A customer with no matching rows gets a single no-price-found entry.
            if (cnt == 0) super.logNoPriceFound(log);
        }
        catch (SQLException ex) {
            // SQL errors go to the handler instead of propagating, and the finally block still
            // closes rs and stmt.
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Writes a line for the row last read by create, with the message taking the place of the new
     * price.
     */
    @Override
    public void updateLog(
            ScheduledProcessLogFile log, 
            double priceOld, 
            String message
            ) throws ServerArchipelException {
            log.addLinePrice(
                        String.valueOf(wearerNumber), 
                        wearerName, 
                        "", 
                        productCode,
                        productDesc,
                        sizeCode, 
                        finMethCode,
                        priceOld, 
                        message
                    );
    }
}
