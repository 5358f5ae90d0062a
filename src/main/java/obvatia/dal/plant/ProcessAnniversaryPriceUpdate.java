package obvatia.dal.plant;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The plant process ANNIVERSARYPRICEUPDATE: each customer of the plant whose contract's next anniversary has come
 * (AnniversaryPriceUpdatePDHelper.preparePriceUpdateAtAnniversaryDateCustomer) has every kind of its prices raised from
 * that anniversary date by the contract's percentage of that kind, rounded to the decimals of its currency (one updater a
 * kind, logging to the process's log file); the contract's next anniversary then moves one year on.
 */
@Service
@Scope("prototype")
public class ProcessAnniversaryPriceUpdate {

	/**
	 * Each updater with the column of the customer selection that holds its percentage: 7 rent (the wearer, default wearer
	 * and easy-care prices are rent too), 8 wash, 9 weight, 10 replacement, 11 sales, 12 image care, 13 special charge.
	 */
	private static final Object[][] UPDATERS = { { RentAnniversaryPriceUpdater.class, 7 }, { WearerEmploymentAnniversaryPriceUpdater.class, 7 },
			{ WearerInventoryAnniversaryPriceUpdater.class, 7 }, { DefaultWearerAnniversaryPriceUpdater.class, 7 },
			{ DefaultWearerInvAnniversaryPriceUpdater.class, 7 }, { EasyCareAnniversaryPriceUpdater.class, 7 }, { WashAnniversaryPriceUpdater.class, 8 },
			{ WeightAnniversaryPriceUpdater.class, 9 }, { ReplacementAnniversaryPriceUpdater.class, 10 }, { SalesAnniversaryPriceUpdater.class, 11 },
			{ ImageCareAnniversaryPriceUpdater.class, 12 }, { SpecialChargeAnniversaryPriceUpdater.class, 13 } };

	public void run(PlantProcess plantProcess) throws Exception {
		// Today is bound to parameters 2 to 5 of the customer selection, with the plant as
		// parameter 1.
		Date today = new Date(System.currentTimeMillis());
		Connection conn = Transaction.getConnection();
		// per customer: its selection row (customer id, next anniversary date, currency decimals, the percentages, number,
		// name, contract per customer)
		List<Object[]> customers = new ArrayList<>();
		PreparedStatement stmt = Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateCustomer(conn, false);
		ResultSet rs = null;
		try {
			stmt.setLong(1, plantProcess.getPlant().getID());
			for (int i = 2; i <= 5; i++)
				stmt.setDate(i, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Slot 0 is left empty so that row[i] holds column i. That lets the column numbers
				// in UPDATERS index the row directly. The selection must have at least 16 columns.
				Object[] row = new Object[17];
				for (int i = 1; i <= 16; i++)
					row[i] = rs.getObject(i);
				customers.add(row);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The log is opened only after the selection is read and closed. The finally ends it even
		// when an updater throws.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		try {
			for (Object[] row : customers) {
				long customerID = ((Number) row[1]).longValue();
				// getObject may return a Timestamp or a Date, so the value is copied through its
				// milliseconds into a java.sql.Date.
				Date anniversary = new Date(((java.util.Date) row[3]).getTime());
				// NULL currency decimals round new prices to whole units.
				int decimals = row[6] == null ? 0 : ((Number) row[6]).intValue();
				log.addMessageLinePlusNewLine(row[14] + " " + row[15] + " - " + anniversary);
				for (Object[] updater : UPDATERS) {
					// A NULL percentage is passed as 0, so every updater still runs and logs for
					// the customer.
					Object perc = row[(Integer) updater[1]];
					((IAnniversaryPriceUpdater<?>) Main.getBean((Class<?>) updater[0])).create(customerID, perc == null ? 0 : ((Number) perc).doubleValue(),
							decimals, anniversary, log);
				}
				// The next anniversary is moved only after all updaters have run for this
				// customer.
				PreparedStatement next = conn.prepareStatement("update CONTRACTSPERCUSTOMER set NEXTANNIVERSARYDATE = ? where CONTRACTSPERCUSTOMER_ID = ?");
				try {
					// The next anniversary is one year after the stored anniversary, not after
					// today. LocalDate moves a leap-day anniversary to the last day of February.
					next.setDate(1, Date.valueOf(anniversary.toLocalDate().plusYears(1)));
					// Column 16 is the id of the contract per customer row.
					next.setLong(2, ((Number) row[16]).longValue());
					next.executeUpdate();
				} finally {
					DbUtils.close(next);
				}
			}
		} finally {
			log.end();
		}
	}
}
