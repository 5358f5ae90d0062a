/*
 * Writes client rent adjustments, either by direct insert or through storeAll, and reads them back
 * grouped for invoicing. The result maps a key joined by asterisks, which starts with the budget
 * and the product, to an inner map. The first value of that inner map maps year-week numbers to
 * quantities, where the number is the year times 100 plus the ISO week.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ClientRentAdjustment;

/**
 * The rent adjustments to invoice are counted per ISO week that the rental touches, with the product, budget,
 * dates and quantity that storeAll wrote.
 */
class PDClientRentAdjustmentTest {

	@Test
	@SuppressWarnings("unchecked")
	void aRentalEndingEarlyInALaterWeekCountsThatWeek() throws Exception {
		ServerTestSupport.exec("insert into CLIENT (CLIENT_ID, CUSTOMER_ID) values (100002, 100003)");
		// Wednesday 8 January 2025 (week 2) to Monday 13 January 2025 (week 3)
		ServerTestSupport.exec("insert into CLIENTRENTADJUSTMENT (CLIENTRENTADJUSTMENT_ID, CLIENT_ID, PRODUCT_ID, BUDGET, STARTDATE, ENDDATE, QUANTITY)"
				+ " values (100004, 100002, 100001, 'B1', DATE '2025-01-08', DATE '2025-01-13', 5)");
		PDClientRentAdjustment pd = ServerTestSupport.bean(PDClientRentAdjustment.class);
		// Client 100002 and customer 100003 match the CLIENT row inserted above. The period covers
		// all of January, so both weeks that the rental touches fall inside it.
		HashMap<String, HashMap<?, HashMap<Long, Long>>> result = ServerTestSupport.inTransaction(() -> pd.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(
				-1, 100002, Date.valueOf("2025-01-01"), Date.valueOf("2025-01-31"), 100003, Date.valueOf("2025-01-31")));
		// The rental counts its full quantity 5 in each week it touches, not a share by days, so
		// 202502 and 202503 both get 5.
		assertEquals(Map.of(202502L, 5L, 202503L, 5L), result.get("B1*100001*-1*-1*-1").values().iterator().next());
	}

	@Test
	@SuppressWarnings("unchecked")
	void anAdjustmentCreatedAndStoredThroughStoreAllIsInvoicedWithItsData() throws Exception {
		ServerTestSupport.exec("insert into CLIENT (CLIENT_ID, CUSTOMER_ID) values (99650, 99651)");
		ClientRentAdjustment a = new ClientRentAdjustment();
		a.setProduct(new Product(99652));
		a.setBudget("B2");
		a.setBusinessUnit(new BusinessUnit(1));
		// Monday 3 February 2025 to Sunday 9 February 2025 (week 6)
		a.setStartDate(Date.valueOf("2025-02-03"));
		a.setEndDate(Date.valueOf("2025-02-09"));
		a.setQuantity(3);
		a.setDbFlag('I');
		PDClientRentAdjustment pd = ServerTestSupport.bean(PDClientRentAdjustment.class);
		ServerTestSupport.inTransaction(() -> {
			pd.storeAll(99650, List.of(a));
			return null;
		});
		// The second storeAll call carries flag U on the same object, so only the new quantity 4
		// may appear, not 3 and not the sum 7.
		a.setQuantity(4);
		a.setDbFlag('U');
		ServerTestSupport.inTransaction(() -> {
			pd.storeAll(99650, List.of(a));
			return null;
		});
		HashMap<String, HashMap<?, HashMap<Long, Long>>> result = ServerTestSupport.inTransaction(() -> pd.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(
				-1, 99650, Date.valueOf("2025-02-01"), Date.valueOf("2025-02-28"), 99651, Date.valueOf("2025-02-28")));
		// The adjustment lies wholly in week 6, so there is a single entry 202506 holding the
		// updated quantity.
		assertEquals(Map.of(202506L, 4L), result.get("B2*99652*-1*-1*1").values().iterator().next());
	}
}
