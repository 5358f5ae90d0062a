/*
 * Checks the product manager's look-ups over rows that ProductTestData and direct SQL write into
 * the server database. These cover sizes without the star entry, the billing-group fallback,
 * finishing methods, the stored auto-soil quantity and the rent business unit of a customer's
 * product line. Each test uses its own IDs, so its rows do not clash with those of the other
 * tests. The remote calls go through IProductMgr, and results are read back as objects or as plain
 * column values.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/** The size and finishing-method look-ups of ProductService over the product's own sizes and methods. */
class ProductServiceTest {

	@Test
	void sizesOfAProductLeaveOutTheStarSize() throws Exception {
		ProductTestData.product(9101, "JACKET", 0);
		ProductTestData.size(9101, 9201, "M");
		// The "*" size is offered for the product like any other size, so only the look-up can
		// leave it out.
		ProductTestData.size(9101, 9202, "*");
		List<String> codes = new ArrayList<>();
		for (Object o : ServerTestSupport.remote(IProductMgr.class).getAllSizeDefinitionsForProductWithoutStar(9101)) {
			codes.add(((ProductSize) o).getCode());
		}
		// Only "M" remains of the two sizes.
		assertEquals(List.of("M"), codes);
	}

	@Test
	void sizeBillingGroupFallsBackToTheSizeDefinition() throws Exception {
		ProductTestData.product(9102, "TROUSERS", 0);
		ProductTestData.size(9102, 9203, "XL");
		ServerTestSupport.exec("insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID, DESCRIPTION) values (9301, 'Large sizes')");
		// The group is set on the size definition; the PRODUCTSIZE row from ProductTestData.size
		// carries none, so the answer must come from the definition.
		ServerTestSupport.exec("update SIZEDEFINITION set SIZEBILLINGGROUP_ID = 9301 where SIZEDEFINITION_ID = 9203");
		assertEquals("Large sizes", ServerTestSupport.remote(IProductMgr.class).getDefaultSizeBillingGroupForProductSize(9102, 9203).getDescription());
	}

	@Test
	void finishingMethodsComeFromTheProduct() throws Exception {
		ProductTestData.product(9103, "SHIRT", 0);
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (9401, 'FOLD', 'Y')");
		// The finishing method is tied to the product only through this link row.
		ServerTestSupport.exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (9103, 9401)");
		List<String> codes = new ArrayList<>();
		for (Object o : ServerTestSupport.remote(IProductMgr.class).getAllFinishingMethodsForProduct(9103)) {
			codes.add(((FinishingMethod) o).getCode());
		}
		assertEquals(List.of("FOLD"), codes);
	}

	/** The auto soil of a product line is recalculated from its circulating inventory and stored. */
	@Test
	void autosoilOfAProductLineIsStored() throws Exception {
		// Plant 1's AUTOSOIL row is replaced, not duplicated, so the value 1 holds whatever an
		// earlier test stored.
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'AUTOSOIL' and PLANT_ID = 1");
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('AUTOSOIL', 1, '1', 'I', 'Y')");
		// The settings are cached in the server, so they are rebuilt for the new AUTOSOIL value to
		// take effect.
		obvatia.bl.session.AppServer.getInstance().buildSystemSettingsList();
		ProductTestData.product(9154, "SHEET", 0);
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9155, 9155, 'Hotel')");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (9156, 9155, 9154)");
		// The day row starts with quantity 7, so reading 0 afterwards shows it was recalculated
		// and written, not left alone.
		ServerTestSupport.exec("insert into AUTOSOIL (AUTOSOIL_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY, PERCENTAGE) values (9157, 9156, 1, 7, 50)");

		ServerTestSupport.remote(IProductMgr.class).updateAutosoilForPLPC(9156);

		// no inventory in circulation: the daily auto-soil quantity becomes 0
		assertEquals(0L, ServerTestSupport.number("select QUANTITY from AUTOSOIL where AUTOSOIL_ID = 9157"));
	}

	/** The rent business unit of a customer's product line, "code | description", from the line active today. */
	@Test
	void rentBusinessUnitOfAProductLine() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9160, 9160, 'Rent customer')");
		// The line has been active since 2000-01-01, so it counts as active today, and it points
		// to rent business unit 1.
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DATEACTIVE, RENTBUSINESSUNIT_ID) values (9161, 9160, 9162, 9163, 9164, DATE '2000-01-01', 1)");
		// The customer, product, size and finishing-method IDs select that line; the answer joins
		// business unit 1's code and description with " | ".
		assertEquals("BU1 | Business unit 1", ServerTestSupport.remote(IProductMgr.class).getBusinessUnitRentForPLPC(9160, 9162, 9163, 9164, false));
	}
}
