/*
 * Inserts a customer and a customer contract that started 30 days ago, then ends the contract 10
 * days from now through the remote customer manager. One test passes a callback object and the
 * other passes null, and both check the stored end date. Each test uses its own ids, so they share
 * no rows.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.Test;

/**
 * Ending a customer contract at a date after its start moves the contract's end date to
 * that date (a contract starting on or after it would be removed instead).
 */
class ProcessEndCustomerContractTest {

	@Test
	void endsTheContractAtTheGivenDate() throws Exception {
		java.sql.Date start = CustomerTestData.daysFromToday(-30);
		// Rebuilding the date from its yyyy-mm-dd string drops the time of day. That lets the
		// stored ENDDATE be compared with = against a date-only value.
		java.sql.Date end = java.sql.Date.valueOf(CustomerTestData.daysFromToday(10).toString());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9870, 9870, 'Contracted', 'Y')");
		// CUSTOMER_LINK_ID ties the contract row to the customer inserted above.
		ServerTestSupport.exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (9870, 9870, 9870, ?)", start);

		ContractCustomer contractCustomer = new ContractCustomer(9870);
		contractCustomer.setContract(new Contract(9870));
		contractCustomer.setCustomer(new Customer(9870));
		// The start given here lies before the end date, so the contract is ended rather than
		// removed.
		contractCustomer.setStartDateCustomerContract(start);
		// The end date is sent as epoch milliseconds.
		ServerTestSupport.remote(ICustomerMgr.class).endCustomerContract(new CallbackObject("end-contract"), contractCustomer, end.getTime());

		assertEquals(1, ServerTestSupport.number("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 9870 and ENDDATE = ?", end));
	}

	@Test
	void endsTheContractWithoutProgressCallback() throws Exception {
		java.sql.Date start = CustomerTestData.daysFromToday(-30);
		java.sql.Date end = java.sql.Date.valueOf(CustomerTestData.daysFromToday(10).toString());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (95500, 95500, 'Contracted', 'Y')");
		ServerTestSupport.exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (95500, 95500, 95500, ?)", start);

		ContractCustomer contractCustomer = new ContractCustomer(95500);
		contractCustomer.setContract(new Contract(95500));
		contractCustomer.setCustomer(new Customer(95500));
		contractCustomer.setStartDateCustomerContract(start);
		// A null callback must still end the contract and store the same end date.
		ServerTestSupport.remote(ICustomerMgr.class).endCustomerContract(null, contractCustomer, end.getTime());

		assertEquals(1, ServerTestSupport.number("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 95500 and ENDDATE = ?", end));
	}
}
