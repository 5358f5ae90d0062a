package obvatia.dal.plant;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GenericPrice;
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

/**
 * Prototype scope gives each caller its own instance, which matters because create() keeps per-row
 * product fields in instance state that updateLog reads back.
 */
@Service
@Scope(value = "prototype")
public abstract class AnniversaryPriceUpdaterBasic<T extends GenericPrice> extends AbstractAnniversaryPriceCreator<T> {

	private Session session;
	private String productCode;
	private String sizeCode;
	private String finMethCode;
	private String productDesc;

	@Override
	@PostConstruct
	public void init() {
		super.init();
		session = AppServer.getCurrentSession();
		this.productCode = "";
		this.sizeCode = "";
		this.finMethCode = "";
		this.productDesc = "";
	}

	public void create(long customerID, double perc, int decimals, Date checkDate, ScheduledProcessLogFile log)
			throws ServerArchipelException {

		log.addMessageLine("");
		if (shouldDisplayMsg(perc))
			log.addMessageLinePlusNewLine(getMessage() + " " + resPrice.getString("msgUpdPriceAnniversaryDate_9")
					+ ": " + perc + "%");

		ResultSet rs = null;

		Connection conn = Transaction.getConnection();

		PreparedStatement stmt = null;
		try {

			stmt = getSqlStmtForPriceUpdate(conn);

			// setting the query params
			int i = 1;
			// Parameter order must match the prepared SQL: a language id comes first for every
			// price type except special-charge prices.
			if (!(price instanceof CustomerSpecialChargePrice)) {
				stmt.setLong(i++, session.getCurrentLanguage().getID());
			}
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			stmt.setDate(i++, checkDate);
			// Rent, wash, weight and easy-care statements take two extra date parameters, so five
			// dates are bound for them instead of three.
			if (price instanceof CustomerRentPrice || price instanceof CustomerWashPrice
					|| price instanceof CustomerWeightPrice || price instanceof CustomerEasyCarePrice) {
				stmt.setDate(i++, checkDate);
				stmt.setDate(i++, checkDate);
			}
			// The customer id is always the last bound parameter.
			stmt.setLong(i++, customerID);

			// getting the query results
			rs = stmt.executeQuery();

			int cnt = 0;
			// Columns 1 and 2 are the ids passed to createPrice, column 3 is the current price,
			// and columns 4 to 7 are the texts used for logging.
			while (rs.next()) { // we loop in all the record from the result set
				// we get the ids from the result set
				long firstID = rs.getLong(1);
				long secondID = rs.getLong(2);

				// we get the price
				double priceOld = rs.getDouble(3);

				// get the product desc, product code, size code, finishing
				// method code
				this.productCode = rs.getString(4);
				// Null texts become empty strings so the log line never prints null.
				if (rs.wasNull())
					this.productCode = "";

				this.productDesc = rs.getString(5);
				if (rs.wasNull())
					this.productDesc = "";

				this.sizeCode = rs.getString(6);
				if (rs.wasNull())
					this.sizeCode = "";

				this.finMethCode = rs.getString(7);
				if (rs.wasNull())
					this.finMethCode = "";

				// we calculate the old price plus some variation, depending on
				// the percentage
				double priceNew = ABSNumberUtils.round(priceOld + (priceOld * perc) / 100, decimals);

				// Example: old 10.00 at 2.5% with 2 decimals gives 10.25 and is stored; if
				// rounding leaves the price unchanged, only a "not changed" line is logged.
				if (priceOld != priceNew) {
					// we store the price in database and log it
					price.setPrice(priceNew);
					price.setStartDate(checkDate);
					// The row fields must be set before this call, since updateLog may be called
					// from within it and reads them.
					super.createPrice(log, rs, priceOld, customerID, firstID, secondID);

					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, priceNew);
				} else {
					log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld,
							resPrice.getString("msgUpdPriceAnniversaryDate_10"));
				}

				cnt++;
			}

			// A decrease never logs the no-price message, just as it skips the header message.
			if (cnt == 0 && shouldDisplayMsg(perc)) { // if no price was found
				super.logNoPriceFound(log);
			}

		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				// Only the result set and statement are closed; the connection comes from the
				// transaction and stays open.
				DbUtils.close(rs, stmt); // closes result set and statement
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Uses the product fields of the row currently being processed in create().
	 */
	@Override
	public void updateLog(ScheduledProcessLogFile log, double priceOld, String text) throws ServerArchipelException {
		log.addLinePrice(productCode, productDesc, sizeCode, finMethCode, priceOld, text);
	}

	protected boolean shouldDisplayMsg(double perc) {
		/*
		 * messages are only displayed for a percentage of 0 or more (an
		 * increase); a decrease is not reported
		 */
		return perc >= 0;
	}

}
