/*
 * Covers recording lost business through the ContractService bean, called directly inside a
 * transaction rather than through the remote manager. One test loses a single contract and the
 * other the whole customer, and they differ in which rows get the inactive date.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.product.ProductTestData;
import obvatia.util.ABSDateUtils;

/** Lost business (BOS InactivateCustomer): the customer's contract link, or the whole customer, ends on the inactive date. */
class ContractServiceTest {

	/**
	 * Builds the LostBusiness input: the flag picks a whole customer or a single contract, and the
	 * date is converted from a SQL date to the long form it stores.
	 */
	private static LostBusiness lostOn(String date, boolean completeCustomer) {
		LostBusiness lb = new LostBusiness();
		lb.setLostCompleteCustomer(completeCustomer);
		lb.setLinactiveDate(ABSDateUtils.fromDateToLong(java.sql.Date.valueOf(date)));
		return lb;
	}

	@Test
	void lostContractEndsOnlyTheCustomersLinkToIt() throws Exception {
		ServerTestSupport.exec("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (9801, 'C-9801', DATE '2025-01-01')");
		ServerTestSupport.exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (9811, 9801, 9821, DATE '2025-01-01')");
		ServerTestSupport.exec("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE) values (9831, 9821, DATE '2025-01-01')");
		// The callback returns null because only the side effects of the call are checked.
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(ContractService.class)
				.recordLostBusiness(new Contract(9801), new Customer(9821), lostOn("2026-03-01", false)); return null; });
		assertEquals(1L, ServerTestSupport.number("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 9811 and ENDDATE = DATE '2026-03-01'"));
		// DATEINACTIVE stays null, so losing one contract leaves the customer's contract period
		// open.
		assertEquals(1L, ServerTestSupport.number("select count(*) from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = 9831 and DATEINACTIVE is null"));
	}

	@Test
	void lostCustomerEndsItsContractPeriod() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE) values (9832, 9822, DATE '2025-01-01')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9822, 9822, 'Lost Ltd')");
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(ContractService.class)
				.recordLostBusiness(null, new Customer(9822), lostOn("2026-04-01", true)); return null; });
		assertEquals(1L, ServerTestSupport.number("select count(*) from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = 9832 and DATEINACTIVE = DATE '2026-04-01'"));
		// The customer row gets the same inactive date as its contract period.
		assertEquals(1L, ServerTestSupport.number("select count(*) from CUSTOMER where CUSTOMER_ID = 9822 and DATEINACTIVE = DATE '2026-04-01'"));
	}
}
