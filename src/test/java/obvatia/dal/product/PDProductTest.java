/*
 * Makes two round trips through IPDProduct. The first creates a product in one transaction and
 * loads it, with its description, in a second. The second finds a product's invoicing business
 * unit from a customer's activity row. Arrays carry results out of the lambdas, which cannot
 * assign locals.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductTestData;

/** The product persistence delegate: a product round trip with its description, and the invoicing business unit. */
class PDProductTest {

	@Test
	void createdProductLoadsBackWithItsDescription() throws Exception {
		// The load runs in a second transaction, reading by the id that create returned.
		long[] id = new long[1];
		ServerTestSupport.inTransaction(() -> {
			Product p = new Product();
			p.setCode("APRON");
			p.setTypeOfMerchandise(2);
			p.setProductGroup(new ProductGroup(5));
			// The description is stored in language 1, which getDescription(1, id) reads below.
			p.setAllDescriptions(new Language(1), "Kitchen apron");
			id[0] = ServerTestSupport.bean(IPDProduct.class).create(p);
			return null;
		});
		// Only the id is set; load must fill in code, type of merchandise and product group.
		Product loaded = new Product(id[0]);
		String[] descr = new String[1];
		ServerTestSupport.inTransaction(() -> {
			IPDProduct pd = ServerTestSupport.bean(IPDProduct.class);
			pd.load(loaded);
			descr[0] = pd.getDescription(1, id[0]);
			return null;
		});
		assertEquals("APRON", loaded.getCode());
		assertEquals(2, loaded.getTypeOfMerchandise());
		assertEquals(5, loaded.getProductGroup().getID());
		assertEquals("Kitchen apron", descr[0]);
	}

	@Test
	void invoiceBusinessUnitFollowsTheCustomersActivityOfTheProductGroup() throws Exception {
		// Group 9501 has activity 77; product 9104 is placed in that group.
		ServerTestSupport.exec("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (9501, 'LINEN', 77)");
		ProductTestData.product(9104, "SHEET", 9501);
		ServerTestSupport.exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9601, 'BU-N', 1)");
		// Customer 9701 invoices activity 77 through business unit 9601.
		ServerTestSupport.exec("insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (9701, 77, 9601)");
		long[] bu = new long[2];
		ServerTestSupport.inTransaction(() -> {
			IPDProduct pd = ServerTestSupport.bean(IPDProduct.class);
			bu[0] = pd.getInvoiceBusinessUnit(9701, 9104).getID();
			// Customer 9702 has no activity row, so no business unit is found.
			assertNull(pd.getInvoiceBusinessUnit(9702, 9104));
			return null;
		});
		assertEquals(9601, bu[0]);
	}
}
