/*
 * Builds a master customer and one member, then calls inheritPriceListMA twice with the same price
 * list object: first to add the list, then to delete it. After each call it checks which customers
 * hold PRICELISTPERCUSTOMER rows.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * A price list added to a master account is copied to its member accounts (not to the
 * master itself), and deleting it there removes the members' copies.
 */
class InheritPriceListFromMAInterfaceTest {

	@Test
	void pushesAddAndDeleteToTheMembers() throws Exception {
		// The master's MASTERACCOUNT_ID points to itself, and the member's points to the master.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, MASTERACCOUNT_ID) values (9850, 9850, 'Master', 'Y', 9850)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, MASTERACCOUNT_ID) values (9851, 9851, 'Member', 'Y', 9850)");
		PriceListPerCustomer plpc = new PriceListPerCustomer(9855);
		plpc.setCustomer(new Customer(9850));
		plpc.setPriceType(1);
		plpc.setGeneralPriceList(new GeneralPriceList(9856));
		plpc.setDateActive(CustomerTestData.daysFromToday(0));

		// First flag true adds the list. Only the member gets a copy, with general price list
		// 9856, and the master gets no row.
		ServerTestSupport.remote(ICustomerMgr.class).inheritPriceListMA(true, false, false, null, null, plpc);
		assertEquals(1, ServerTestSupport.number("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = 9851 and GENERALPRICELIST_ID = 9856"));
		assertEquals(0, ServerTestSupport.number("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = 9850"));

		// Third flag true deletes the member's copy made from the same price list.
		ServerTestSupport.remote(ICustomerMgr.class).inheritPriceListMA(false, false, true, null, null, plpc);
		assertEquals(0, ServerTestSupport.number("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = 9851"));
	}
}
