package obvatia.bl.customer.containerbilling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;

import org.junit.jupiter.api.Test;

/**
 * A container bill of a customer is created with its rent prices (price type 13) in one
 * transaction, and the prices are read back for the bill, as the client calls the manager.
 */
class ContainerBillingMgrTest {

	@Test
	void createsTheBillWithItsRentPrices() throws Exception {
		ContainerBillPerCustomer bill = new ContainerBillPerCustomer();
		bill.setCustomer(new Customer(9900));
		bill.setStartDate(new java.sql.Date(System.currentTimeMillis()));
		CustomerContainerRentPrice rent = new CustomerContainerRentPrice();
		rent.setPrice(2.5);
		rent.setStartDate(new java.sql.Date(System.currentTimeMillis()));
		List<GenericPrice> prices = new ArrayList<GenericPrice>();
		prices.add(rent);
		// The prices are stored under price type 13, and the same type has to be passed when
		// loading them back below.
		bill.setAllPrices(13, prices);

		IContainerBillingMgr mgr = ServerTestSupport.remote(IContainerBillingMgr.class);
		// One call creates the bill with its prices, so the returned bill id already has the rent
		// price stored.
		long billID = mgr.createContainerBillPerCustomer(bill);
		List<CustomerContainerPrice> stored = mgr.loadCustomerContainerPrices(13, billID);
		assertEquals(1, stored.size());
		// Prices are doubles, hence the tolerance.
		assertEquals(2.5, stored.get(0).getPrice(), 0.001);
	}
}
