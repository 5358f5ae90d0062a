package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * The day counter of a workstation, as the client asks for it through RemoteBridge: today's
 * count of the workstation and the day total of today's scans of the transaction type in the plant.
 */
class WorkstationCountInfoTest {

	@Test
	void dayCounterWithTheDayTotalOfTheTransactionType() throws Exception {
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (9351, 'WS9351', 1, 1)");
		ServerTestSupport.exec("insert into WORKSTATIONCOUNTINFO (WORKSTATION_ID, COUNTER, COUNTDATE) values (9351, 7, ?)", Date.valueOf(LocalDate.now()));
		// The transaction type and the workstation share the ID 9351, so the two arguments of
		// getCountInfo need not be told apart.
		String scan = "insert into SCAN (SCAN_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP, BUSINESSUNIT_ID) values (?, 9351, ?, 1)";
		ServerTestSupport.exec(scan, 9351, new Timestamp(System.currentTimeMillis()));
		ServerTestSupport.exec(scan, 9352, new Timestamp(System.currentTimeMillis()));
		// This scan from yesterday falls outside today's total.
		ServerTestSupport.exec(scan, 9353, Timestamp.valueOf(LocalDate.now().minusDays(1).atTime(12, 0)));

		CountInfo countInfo = ServerTestSupport.remote(IConfigurationMgr.class).getCountInfo(9351, 9351);

		assertEquals(7, countInfo.getCounter());
		// Only the two scans from today count. The counter of 7 is the stored row for today.
		assertEquals(2, countInfo.getDayTotal());
	}
}
