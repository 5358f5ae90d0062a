/*
 * Creates cost price list details in two ways, through the detail delegate and through a new cost
 * price list. Each detail is then looked up by list, product and size at a date after its start.
 * The second test also reloads the list and checks that exactly one detail was stored under it.
 */
package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A cost price stored for a product and size is the one found for that product and size; a cost price
 * list created with a detail stores it as its child, under its id, and loads it back.
 */
class PDCostPriceListDetailTest {

	@Test
	void theStoredPriceOfTheProductIsFound() throws Exception {
		IPDCostPriceListDetail pd = ServerTestSupport.bean(IPDCostPriceListDetail.class);
		CostPriceListDetail d = new CostPriceListDetail();
		d.setCostPriceList(new CostPriceList(98043));
		d.setProduct(new Product(98040));
		d.setSizeDefinition(new SizeDefinition(98041));
		d.setPrice(2.5);
		d.setStartDate(Date.valueOf("2026-01-01"));
		CostPriceListDetail found = ServerTestSupport.inTransaction(() -> {
			pd.create(d);
			// The lookup asks for the same list, product and size at a date after the start, with
			// 98044 passed as given; the id that create put on d must come back.
			return pd.getCostPriceListDetail(98043, 98040, 98041, 98044, Date.valueOf("2026-03-01"));
		});
		assertEquals(d.getID(), found.getID());
		assertEquals(2.5, found.getPrice());
	}

	@Test
	void theDetailOfANewCostPriceListIsStoredUnderItAndItsPriceFound() throws Exception {
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE) values (98047, 'EUR')");
		CostPriceListDetail d = new CostPriceListDetail();
		d.setProduct(new Product(98045));
		d.setPrice(3.5);
		d.setStartDate(Date.valueOf("2026-01-01"));
		// Flag 'I' marks the detail as new when the list's create stores its children. The detail
		// has no list set, so the lookup can only find it under the new list's id.
		d.setDbFlag('I');
		CostPriceList list = new CostPriceList();
		list.setCode("CPL1");
		list.setCurrency(new Currency(98047));
		list.setCostPriceListDetails(new ArrayList<>(List.of(d)));
		IPDCostPriceList pdList = ServerTestSupport.bean(IPDCostPriceList.class);
		IPDCostPriceListDetail pd = ServerTestSupport.bean(IPDCostPriceListDetail.class);
		CostPriceList loaded = new CostPriceList();
		CostPriceListDetail found = ServerTestSupport.inTransaction(() -> {
			// The id returned by create is set on a fresh object, so load reads the list back from
			// the database instead of reusing the created one.
			loaded.setID(pdList.create(list));
			pdList.load(loaded);
			return pd.getCostPriceListDetail(loaded.getID(), 98045, 98041, 98044, Date.valueOf("2026-03-01"));
		});
		// A null result maps to 0, so a missing detail fails on the price instead of with a
		// NullPointerException.
		assertEquals(3.5, found == null ? 0 : found.getPrice());
		assertEquals(1, loaded.getCostPriceListDetails().size());
	}
}
