package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.Test;

/**
 * CU10: ending a customer contract at a date after its start moves the contract's end date to
 * that date (a contract starting on or after it would be removed instead).
 */
class ProcessEndCustomerContractTest {

	@Test
	void endsTheContractAtTheGivenDate() throws Exception {
		java.sql.Date start = CustomerTestData.daysFromToday(-30);
		java.sql.Date end = java.sql.Date.valueOf(CustomerTestData.daysFromToday(10).toString());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9800, 9800, 'Contracted', 'Y')");
		ServerTestSupport.exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (9800, 9800, 9800, ?)", start);

		ContractCustomer contractCustomer = new ContractCustomer(9800);
		contractCustomer.setContract(new Contract(9800));
		contractCustomer.setCustomer(new Customer(9800));
		contractCustomer.setStartDateCustomerContract(start);
		ServerTestSupport.inTransaction(() -> {
			ProcessEndCustomerContract process = ServerTestSupport.bean(ProcessEndCustomerContract.class);
			process.initialize(new CallbackObject("end-contract"), contractCustomer, end.getTime());
			process.doProcess();
			return null;
		});

		assertEquals(1, ServerTestSupport.number("select count(*) from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = 9800 and ENDDATE = ?", end));
	}
}
