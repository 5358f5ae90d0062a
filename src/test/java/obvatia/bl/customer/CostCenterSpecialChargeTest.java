/*
 * Seeds a customer with a cost centre, a special charge with a description and two dated customer
 * prices for that charge, then stores one new charge through the remote customer manager. It
 * checks both the stored row and the list the call returns. The shared customer helper writes the
 * customer rows, and the server support runs the SQL and the remote call.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The special charges given to a cost centre are stored and come back with their code and
 * the customer's current price.
 */
class CostCenterSpecialChargeTest {

	@Test
	void storesTheChargeAndAnswersItWithTheCustomersPrice() throws Exception {
		CustomerTestData.customerWithPoint(9320);
		exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (9320, 9320, 'CC9320')");
		exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY) values (9320, 'SC9320', 1)");
		exec("insert into SPECIALCHARGE_DESC (SPECIALCHARGE_ID, LANGUAGE_ID, DESCRIPTION) values (9320, 1, 'Delivery fee')");
		// Two prices for the same charge start 30 days and 1 day ago. The answer must carry 2.5,
		// so of the prices started on or before today the later one wins over 1.5.
		exec("insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, PRICE, STARTDATE)"
				+ " values (9320, 9320, 9320, 1.5, ?)", CustomerTestData.daysFromToday(-30));
		exec("insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, PRICE, STARTDATE)"
				+ " values (9321, 9320, 9320, 2.5, ?)", CustomerTestData.daysFromToday(-1));
		CostCenterSpecialCharge charge = new CostCenterSpecialCharge(9320);
		// The 'I' flag marks the charge as one to insert. The store call must write exactly one
		// COSTCENTERSPECIALCHARGE row for it.
		charge.setDbFlag('I');
		ArrayList<CostCenterSpecialCharge> charges = new ArrayList<>();
		charges.add(charge);

		// Cost centre 9320 and customer 9320 tie the stored charge to the seeded cost centre and
		// price it from that customer's prices.
		ArrayList stored = ServerTestSupport.remote(ICustomerMgr.class).storeAllCostCenterSpecialCharges(9320, 9320, charges);

		assertEquals(1, number("select count(*) from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = 9320 and SPECIALCHARGE_ID = 9320"));
		assertEquals(1, stored.size());
		CostCenterSpecialCharge answer = (CostCenterSpecialCharge) stored.get(0);
		assertEquals("SC9320", answer.getCode());
		assertEquals(2.5, answer.getNewAmount(), 0.0001);
	}
}
