package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/** PR3: the size and finishing-method look-ups of ProductService over the product's own sizes and methods. */
class ProductServiceTest {

	@Test
	void sizesOfAProductLeaveOutTheStarSize() throws Exception {
		ProductTestData.product(9101, "JACKET", 0);
		ProductTestData.size(9101, 9201, "M");
		ProductTestData.size(9101, 9202, "*");
		List<String> codes = new ArrayList<>();
		ServerTestSupport.inTransaction(() -> {
			for (Object o : ServerTestSupport.bean(ProductService.class).getAllSizeDefinitionsForProductWithoutStar(9101)) {
				codes.add(((ProductSize) o).getCode());
			}
			return null;
		});
		assertEquals(List.of("M"), codes);
	}

	@Test
	void sizeBillingGroupFallsBackToTheSizeDefinition() throws Exception {
		ProductTestData.product(9102, "TROUSERS", 0);
		ProductTestData.size(9102, 9203, "XL");
		ServerTestSupport.exec("insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID, DESCRIPTION) values (9301, 'Large sizes')");
		ServerTestSupport.exec("update SIZEDEFINITION set SIZEBILLINGGROUP_ID = 9301 where SIZEDEFINITION_ID = 9203");
		String[] found = new String[1];
		ServerTestSupport.inTransaction(() -> { found[0] = ServerTestSupport.bean(ProductService.class)
				.getDefaultSizeBillingGroupForProductSize(9102, 9203).getDescription(); return null; });
		assertEquals("Large sizes", found[0]);
	}

	@Test
	void finishingMethodsComeFromTheProduct() throws Exception {
		ProductTestData.product(9103, "SHIRT", 0);
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (9401, 'FOLD', 'Y')");
		ServerTestSupport.exec("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (9103, 9401)");
		List<String> codes = new ArrayList<>();
		ServerTestSupport.inTransaction(() -> {
			for (Object o : ServerTestSupport.bean(ProductService.class).getAllFinishingMethodsForProduct(9103)) {
				codes.add(((FinishingMethod) o).getCode());
			}
			return null;
		});
		assertEquals(List.of("FOLD"), codes);
	}
}
