package obvatia.bl.customer;

import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.contract.ContractComponentBgProtection;

class BudgetProtectionHelperTest {

	/**
	 * A contract's budget protection enforced on a customer stores the customer's protection,
	 * its garment insurance (one digit per protection, 2 = on) and a protection row for each of its
	 * distribution points.
	 */
	@Test
	void enforcesTheContractProtectionOnTheCustomer() throws Exception {
		// Customer 9310 has exactly one distribution point.
		CustomerTestData.customerWithPoint(9310);
		ContractComponentBgProtection contract = new ContractComponentBgProtection();
		contract.setGarmentMaintenance(true);
		contract.setMaterialLossPercentage(5);

		ServerTestSupport.remote(ICustomerMgr.class).enforceCustomerBudgetProtection(9310, contract);

		assertEquals(12111112, number("select GARMENTINSURANCE from CUSTOMER where CUSTOMER_ID = 9310"));
		assertEquals(1, number("select count(*) from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = 9310 and GARMENTMAINTENANCE = 1 and MATERIALLOSSPERCENTAGE = 5"));
		// One distribution point gives exactly one protection row.
		assertEquals(1, number("select count(*) from DISTRIBPOINTBGPROTECTION where DISTRIBPOINTBGPROTECTION_ID = 9310 and CUSTOMER_ID = 9310"));
	}
}
