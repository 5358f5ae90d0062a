package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * The sales person of the customers whose visit address has the given ZIP code is replaced in a definitive run only; a
 * test run changes nothing. Mode 1 takes the ZIP code exactly, any other mode the codes that start with it.
 */
class UpdateSalesPersonTest {

	@Test
	void reassignsTheCustomersOfTheZipCodeInADefinitiveRunOnly() throws Exception {
		ServerTestSupport.exec("insert into ADDRESS (ADDRESS_ID, ZIPCODE, CITY) values (9500, '1234 AB', 'Town')");
		ServerTestSupport.exec("insert into ADDRESS (ADDRESS_ID, ZIPCODE, CITY) values (9501, '9999 ZZ', 'Elsewhere')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, VISITADDRESS_ID, SALESPERSON_ID) values (9500, 9500, 'In zip', 'Y', 9500, 1)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, VISITADDRESS_ID, SALESPERSON_ID) values (9501, 9501, 'Other zip', 'Y', 9501, 1)");

		// With the last-but-one flag false this is a test run, and nothing changes.
		ServerTestSupport.remote(ICustomerMgr.class).updateSalesPerson(null, 0, "1234", 0, 1, "Old", 77, "New", false, "test");
		assertEquals(1, ServerTestSupport.number("select SALESPERSON_ID from CUSTOMER where CUSTOMER_ID = 9500"));

		// A definitive run in mode 1 leaves 9500 alone because its ZIP code is longer than "1234";
		// it runs before mode 0, while 9500 still has sales person 1.
		ServerTestSupport.remote(ICustomerMgr.class).updateSalesPerson(null, 1, "1234", 0, 1, "Old", 77, "New", true, "test");
		assertEquals(1, ServerTestSupport.number("select SALESPERSON_ID from CUSTOMER where CUSTOMER_ID = 9500"), "1234 is not exactly 1234 AB");

		// Mode 0 takes codes that start with "1234": 9500 moves from 1 to 77, and 9501 with "9999
		// ZZ" keeps 1.
		ServerTestSupport.remote(ICustomerMgr.class).updateSalesPerson(null, 0, "1234", 0, 1, "Old", 77, "New", true, "test");
		assertEquals(77, ServerTestSupport.number("select SALESPERSON_ID from CUSTOMER where CUSTOMER_ID = 9500"));
		assertEquals(1, ServerTestSupport.number("select SALESPERSON_ID from CUSTOMER where CUSTOMER_ID = 9501"));
	}
}
