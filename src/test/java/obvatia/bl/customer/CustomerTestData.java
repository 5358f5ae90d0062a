package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;

import java.sql.Date;

/** Rows for the customer tests, written straight into the server's in-memory database. */
final class CustomerTestData {

	private CustomerTestData() {
	}

	static Date daysFromToday(int days) {
		// The long factor keeps the product from overflowing int: 25 × 86,400,000 is already past
		// int's maximum.
		return new Date(System.currentTimeMillis() + days * 86_400_000L);
	}

	/**
	 * Customer `id` (number id) of business unit 1 (plant 1) with department 1, distribution point 1
	 * and product line per distribution point `id` for product `id` (code P<id>), size `id` (S<id>)
	 * and finishing method `id`.
	 */
	static void customerWithPoint(long id) throws Exception {
		// The link id equals the customer's own id.
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (?, ?, ?, ?, 1, 'Y')", id, id, id,
				"Customer " + id);
		exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (?, ?, 1)", id, id);
		exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (?, ?, 1)", id, id);
		// Every row reuses the same id, so one id ties them together. Tests must choose ids no
		// other test uses.
		exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (?, ?, 1)", id, "P" + id);
		exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", id, "S" + id);
		exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", id, "F" + id);
		exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (?, ?, ?, ?, ?)", id, id, id, id, id);
	}
}
