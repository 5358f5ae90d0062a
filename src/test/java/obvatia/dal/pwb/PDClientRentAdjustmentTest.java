package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/** The rent adjustments to invoice are counted per ISO week that the rental touches. */
class PDClientRentAdjustmentTest {

	@Test
	@SuppressWarnings("unchecked")
	void aRentalEndingEarlyInALaterWeekCountsThatWeek() throws Exception {
		// Client 100002 belongs to customer 100003, and that customer id is passed to the query as
		// well.
		ServerTestSupport.exec("insert into CLIENT (CLIENT_ID, CUSTOMER_ID) values (100002, 100003)");
		// Wednesday 8 January 2025 (week 2) to Monday 13 January 2025 (week 3)
		ServerTestSupport.exec("insert into CLIENTRENTADJUSTMENT (CLIENTRENTADJUSTMENT_ID, CLIENT_ID, PRODUCT_ID, BUDGET, STARTDATE, ENDDATE, QUANTITY)"
				+ " values (100004, 100002, 100001, 'B1', DATE '2025-01-08', DATE '2025-01-13', 5)");
		PDClientRentAdjustment pd = ServerTestSupport.bean(PDClientRentAdjustment.class);
		HashMap<String, HashMap<?, HashMap<Long, Long>>> result = ServerTestSupport.inTransaction(() -> pd.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(
				-1, 100002, Date.valueOf("2025-01-01"), Date.valueOf("2025-01-31"), 100003, Date.valueOf("2025-01-31")));
		// The key starts with budget B1 and product 100001. Each week key is year times 100 plus
		// week, and both 202502 and 202503 carry the full quantity 5.
		assertEquals(Map.of(202502L, 5L, 202503L, 5L), result.get("B1*100001*-1*-1*-1").values().iterator().next());
	}
}
