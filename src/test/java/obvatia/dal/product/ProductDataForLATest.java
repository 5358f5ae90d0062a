/*
 * Seeds a web user, a customer, two products and three product lines by plain SQL. It calls
 * downloadCustomerProductDataLA(9881, 9881) through the remote ILinenAssistantMgr, then checks the
 * response code and the two product DTOs in order.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.webservices.la.ILinenAssistantMgr;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAResponseDTO;

import org.junit.jupiter.api.Test;

/**
 * The Linen Assistant downloads the customer's products: its product lines active today, with
 * the line's own code and bundle size, else the product's code and description in the web user's
 * language; a line that ended is left out.
 */
class ProductDataForLATest {

	@Test
	void downloadsTheActiveProductLinesOfTheCustomer() throws Exception {
		// The user's language 1 matches the PRODUCT_DESC row below, so the towel's description is
		// found.
		ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, LANGUAGE_ID) values (9881, 'LA9881', 1)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9881, 9881, 'Linen Ltd', 'Y')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9881, 'LA-TOWEL')");
		ServerTestSupport.exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9881, 1, 'Hand towel')");
		// LA-SHEET has no description row.
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9882, 'LA-SHEET')");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (9881, 9881, 9881)");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, CUSTOMCODE, CUSTOMBUNDLESIZE)"
				+ " values (9882, 9881, 9882, 'SHEET-L', 10)");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEINACTIVE)"
				+ " values (9883, 9881, 9881, DATE '2020-01-31')");

		LAResponseDTO response = ServerTestSupport.remote(ILinenAssistantMgr.class).downloadCustomerProductDataLA(9881, 9881);

		assertEquals("OK", response.getErrorCode());
		assertEquals(2, response.getProducts().size());
		LAProductDTO towel = response.getProducts().get(0);
		// The customer product id is the line's id, 9881, not the product's.
		assertEquals("LA-TOWEL Hand towel 9881 0", towel.getCode() + " " + towel.getDescription() + " " + towel.getCustomerProductID() + " " + towel.getBundleSize());
		LAProductDTO sheet = response.getProducts().get(1);
		// SHEET-L replaces the product code LA-SHEET.
		assertEquals("SHEET-L 9882 10", sheet.getCode() + " " + sheet.getCustomerProductID() + " " + sheet.getBundleSize());
	}
}
