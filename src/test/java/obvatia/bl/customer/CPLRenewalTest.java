package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * CPL renewal copies each standard delivery line that ends in the date range, for the
 * customers in range, to a line starting on its end date, with its amounts; a test run copies
 * nothing, and a line that has its successor already is left alone.
 */
class CPLRenewalTest {

	@Test
	void renewsTheLinesEndingInTheRangeOnce() throws Exception {
		CustomerTestData.customerWithPoint(9200);
		// The line ends in 5 days, which is inside the range of today to 10 days ahead.
		Date end = CustomerTestData.daysFromToday(5);
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (9200, 9200, 9200, 9200, 9200, ?)", CustomerTestData.daysFromToday(-100));
		ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, DATEINACTIVE)"
				+ " values (9200, 9200, 9200, ?, ?)", CustomerTestData.daysFromToday(-100), end);
		ServerTestSupport.exec("insert into STANDARDDELIVERYAMNTDETAILS (STANDARDDELIVERYAMNTDETAILS_ID, STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY)"
				+ " values (9200, 9200, 2, 12)");
		long from = CustomerTestData.daysFromToday(0).getTime();
		long to = CustomerTestData.daysFromToday(10).getTime();

		// The final true makes this a test run: nothing is copied, so the count stays 1.
		ServerTestSupport.remote(ICustomerMgr.class).processRenewal(null, from, to, 9200, 9200, null, null, -1, null, null, true);
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = 9200"));

		// The second real run finds the successor already there and copies nothing, so only one
		// line starts on the end date.
		for (int run = 0; run < 2; run++) {
			ServerTestSupport.remote(ICustomerMgr.class).processRenewal(null, from, to, 9200, 9200, null, null, -1, null, null, false);
		}
		assertEquals(1, ServerTestSupport.number("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = 9200 and DATEACTIVE = ?"
				+ " and DATEINACTIVE is null", end));
		// The copy carries the amount details of the old line, with quantity 12.
		assertEquals(12, ServerTestSupport.number("select sum(D.QUANTITY) from STANDARDDELIVERYAMNTDETAILS D, STANDARDDELIVERYLINE L"
				+ " where D.STANDARDDELIVERYLINE_ID = L.STANDARDDELIVERYLINE_ID and L.DATEACTIVE = ? and L.PRODUCTLISTPERCUSTOMER_ID = 9200", end));
	}
}
