/*
 * Seeds a customer with two price lists of price type 2: its own list at priority 1 and a general
 * list at priority 2, which holds a price of 4.0 from 30 days ago. Inside one transaction it looks
 * prices up, saves two own prices, then looks again. The lookups before and after the save show
 * which list wins on which date.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;

import org.junit.jupiter.api.Test;

/**
 * The price rules that rent and wash invoicing rest on: the price lists of a customer are searched
 * in priority order, the customer's own prices (list without general price list) included, and the
 * price in force is the one with the latest start on or before the date.
 */
class PricesPDHelperTest {

	/**
	 * Uses the same id for customer, product, size and finishing method, matching the rows the
	 * customer helper inserts for that id.
	 */
	private static ProductListPerCustomer line(long id) {
		ProductListPerCustomer plpc = new ProductListPerCustomer(id);
		plpc.setCustomer(new Customer(id));
		plpc.setProduct(new obvatia.bl.product.Product(id));
		plpc.setSizeDefinition(new obvatia.bl.product.SizeDefinition(id));
		plpc.setFinishingMethod(new obvatia.bl.product.FinishingMethod(id));
		return plpc;
	}

	@Test
	void ownPricesComeBeforeTheGeneralListByPriorityAndDate() throws Exception {
		CustomerTestData.customerWithPoint(9300);
		ServerTestSupport.exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, USAGE) values (9300, 'GPL', 1)");
		// A null GENERALPRICELIST_ID makes this the customer's own list, and priority 1 puts it
		// ahead of the general list.
		ServerTestSupport.exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (9300, 2, 1, null)");
		ServerTestSupport.exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (9300, 2, 2, 9300)");
		ServerTestSupport.exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (9300, 9300, 2, 9300, 4.0, ?)",
				CustomerTestData.daysFromToday(-30));

		// One transaction covers the save and the later lookups, so those lookups see the saved
		// prices.
		ServerTestSupport.inTransaction(() -> {
			IPricesPDHelper prices = ServerTestSupport.bean(PricesPDHelper.class);
			ProductListPerCustomer plpc = line(9300);
			// With no own price yet, today finds the general 4.0. Sixty days ago is before that
			// price starts, so nothing is found.
			assertEquals(4.0, prices.findPrice(2, plpc, CustomerTestData.daysFromToday(0)).getPrice(), 1e-9);
			assertNull(prices.findPrice(2, plpc, CustomerTestData.daysFromToday(-60)));

			CustomerRentPrice older = new CustomerRentPrice();
			older.setPrice(2.5);
			older.setStartDate(CustomerTestData.daysFromToday(-20));
			CustomerRentPrice newer = new CustomerRentPrice();
			newer.setPrice(3.0);
			newer.setStartDate(CustomerTestData.daysFromToday(-5));
			List<CustomerRentPrice> own = new ArrayList<>(List.of(older, newer));
			// Saves both own prices, started 20 and 5 days ago, for price type 2 on this line.
			prices.saveAllCustomerPrices(2, plpc, own);

			// Today takes the newer own price, 3.0. Ten days ago only the older 2.5 has started.
			// Twenty-five days ago no own price has started, so the general 4.0 applies.
			assertEquals(3.0, prices.findPrice(2, plpc, CustomerTestData.daysFromToday(0)).getPrice(), 1e-9);
			assertEquals(2.5, prices.findPrice(2, plpc, CustomerTestData.daysFromToday(-10)).getPrice(), 1e-9);
			assertEquals(4.0, prices.findPrice(2, plpc, CustomerTestData.daysFromToday(-25)).getPrice(), 1e-9);
			return null;
		});
	}
}
