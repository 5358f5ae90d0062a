/*
 * Covers checking a customer's wearer functions against its contract's, matched by code, and
 * updating them to match. The update is tested on an existing function that needs its description
 * changed, and on a contract whose function carries standard-inventory lines with prices and an
 * emblem template. In that second case one customer starts part-way in line and the other starts
 * with nothing. After each update the same remote check must report compliance.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.ProductTestData;

/**
 * A customer's wearer functions are checked against those of its contract, matched by code; the update brings them in line
 * with the contract.
 */
class ContractCompliancyWearerFunctionProcessingTest {

	/**
	 * Returns an empty string on a match, text naming the differing column when a value differs,
	 * and null when the customer has no functions.
	 */
	private static String check(long contractID, long customerID) throws Exception {
		return ServerTestSupport.remote(IContractMgr.class).checkContractCompliancyWearerFunction(contractID, customerID);
	}

	@Test
	void matchingFunctionComplies() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE, DESCRIPTION) values (9901, 9951, 'DRIVER', 'Driver')");
		ServerTestSupport.exec("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9911, 9961, 'DRIVER', 'Driver')");
		assertEquals("", check(9951, 9961));
	}

	@Test
	void otherDescriptionFailsWithTheColumnNamed() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE, DESCRIPTION) values (9902, 9952, 'COOK', 'Head cook')");
		ServerTestSupport.exec("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9912, 9962, 'COOK', 'Cook')");
		// The codes match and only the descriptions differ, so the message names the DESCRIPTION
		// column.
		assertTrue(check(9952, 9962).contains("DESCRIPTION"));
	}

	@Test
	void customerWithoutFunctionsHasNothingToCheck() throws Exception {
		// Neither id has any rows, and the result is null rather than an empty string.
		assertNull(check(9953, 9963));
	}

	@Test
	void updateTakesTheContractsDescription() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE, DESCRIPTION) values (36543, 36544, 'COOK', 'Head cook')");
		ServerTestSupport.exec("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (36545, 36546, 'COOK', 'Cook')");
		// The update gets the customer both as an id and inside a ContractCustomer; both carry
		// 36546 here.
		ContractCustomer contractCustomer = new ContractCustomer();
		contractCustomer.setCustomer(new Customer(36546));

		ServerTestSupport.remote(IContractMgr.class).updateCompliancyWearerFunction(36544, 36546, contractCustomer);

		// Checks row 36545 itself, so the function was changed in place and not replaced by a new
		// row with the same code.
		assertEquals(1, ServerTestSupport.number("select count(*) from WEARERFUNCTION where WEARERFUNCTION_ID = 36545 and DESCRIPTION = 'Head cook'"));
		assertEquals("", check(36544, 36546));
	}

	@Test
	void updateBringsTwoCustomersOfOneContractInLine() throws Exception {
		// The contract function WELDER has two inventory lines: product 94231, quantity 3, at 2.0,
		// and product 94232, quantity 2, at 4.0. The second line uses emblem template 94206.
		ServerTestSupport.exec("insert into CONTRACTWEARERFUNCTION (CONTRACTWEARERFUNCTION_ID, CONTRACT_ID, CODE, DESCRIPTION) values (94201, 94200, 'WELDER', 'Welder')");
		ServerTestSupport.exec("insert into CONTRACTSTDINVENTORY (CONTRACTSTDINVENTORY_ID, CONTRACTWEARERFUNCTION_ID, PRODUCT_ID, QUANTITY) values (94202, 94201, 94231, 3)");
		ServerTestSupport.exec("insert into CONTRACTDEFWEARINVPRICE (CONTRACTDEFWEARINVPRICE_ID, CONTRACTSTDINVENTORY_ID, STARTDATE, PRICE) values (94203, 94202, DATE '2025-01-01', 2.0)");
		ServerTestSupport.exec("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CONTRACT_ID, CODE, DESCRIPTION, RENTEMBLEM) values (94206, 94200, 'WLD', 'Weld', 'Y')");
		ServerTestSupport.exec("insert into CONTRACTSTDINVENTORY (CONTRACTSTDINVENTORY_ID, CONTRACTWEARERFUNCTION_ID, PRODUCT_ID, QUANTITY, CONTRACTEMBTEMP_ID) values (94204, 94201, 94232, 2, 94206)");
		ServerTestSupport.exec("insert into CONTRACTDEFWEARINVPRICE (CONTRACTDEFWEARINVPRICE_ID, CONTRACTSTDINVENTORY_ID, STARTDATE, PRICE) values (94205, 94204, DATE '2025-01-01', 4.0)");
		// the first customer has the function and the first line at an older price; the second has nothing yet
		ServerTestSupport.exec("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (94211, 94210, 'WELDER', 'Welder')");
		// The first customer's line matches the contract's first line in product and quantity, but
		// its price row holds 1.5 instead of 2.0.
		ServerTestSupport.exec("insert into STANDARDINVENTORY (STANDARDINVENTORY_ID, WEARERFUNCTION_ID, PRODUCT_ID, QUANTITY) values (94212, 94211, 94231, 3)");
		ServerTestSupport.exec("insert into DEFAULTWEARERINVPRICE (DEFAULTWEARERINVPRICE_ID, STANDARDINVENTORY_ID, STARTDATE, PRICE) values (94213, 94212, DATE '2025-01-01', 1.5)");

		// Customer 94210 needs its price corrected and its second line added; customer 94220 needs
		// the function and both lines created.
		for (long customerID : new long[] { 94210, 94220 }) {
			ContractCustomer contractCustomer = new ContractCustomer();
			contractCustomer.setCustomer(new Customer(customerID));
			ServerTestSupport.remote(IContractMgr.class).updateCompliancyWearerFunction(94200, customerID, contractCustomer);
			assertEquals("", check(94200, customerID));
		}
		// The first customer's existing price row 94213 now holds the contract's 2.0, so the price
		// was updated in place.
		assertEquals(1, ServerTestSupport.number("select count(*) from DEFAULTWEARERINVPRICE where DEFAULTWEARERINVPRICE_ID = 94213 and PRICE = 2.0"));
		// The contract's inventory ids are not reused as ids of customer inventory rows.
		assertEquals(0, ServerTestSupport.number("select count(*) from STANDARDINVENTORY where STANDARDINVENTORY_ID in (94202, 94204)"));
		// each customer's line names a copy of the contract's emblem template of its own
		assertEquals(2, ServerTestSupport.number("select count(distinct e.EMBLEMTEMPLATE_ID) from STANDARDINVENTORY s join WEARERFUNCTION w on w.WEARERFUNCTION_ID = s.WEARERFUNCTION_ID "
				+ "join EMBLEMTEMPLATE e on e.EMBLEMTEMPLATE_ID = s.EMBLEMTEMPLATE_ID and e.CUSTOMER_ID = w.CUSTOMER_ID where e.CODE = 'WLD' and e.DESCRIPTION = 'Weld' and e.RENTEMBLEM = 'Y' and e.EMBLEMTEMPLATE_ID <> 94206"));
	}
}
