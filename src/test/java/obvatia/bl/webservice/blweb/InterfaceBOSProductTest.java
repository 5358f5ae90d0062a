/*
 * Checks how InterfaceBOSProduct's mapWebSrvObjectToProductType turns the product types of a
 * ProductRequest into Product objects. Each test builds the request and a header with transaction
 * type New. It then runs the mapping inside a plant session, taking the session from AppServer
 * while that session is open. The tests cover the mapped code, descriptions, active flag, the
 * sent-field markers and the model flag, and they check that one product failing to map fails the
 * whole call.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductType;

import org.junit.jupiter.api.Test;

/** A new product of the request is mapped to a product to add, active unless the request says otherwise, with the fields it sends marked as sent. */
class InterfaceBOSProductTest {

	@Test
	void newProductIsMapped() throws Exception {
		ProductType type = new ProductType();
		type.setCode("WS13-NEW");
		type.setDescription("Work jacket");
		type.setShortDescription("JACKET1");
		// Auto replacement is set only so that it appears in the request, which the test expects
		// to mark it as sent.
		type.setAutoReplacement(new java.math.BigDecimal(5));
		ProductRequest request = new ProductRequest();
		request.getProduct().add(type);
		ABSServiceHeader header = new ABSServiceHeader();
		// System.nanoTime makes the message ID differ on each run and in each test.
		header.setMessageID("PRD-" + System.nanoTime());
		header.setFunction("PRODUCT");
		header.setApplication("BOS");
		header.setTransactionType("New");
		// The lambda runs inside the plant session, so getCurrentSession returns that session.
		ArrayList<?> products = ServerTestSupport.inPlantSession(() -> ServerTestSupport.bean(InterfaceBOSProduct.class)
				.mapWebSrvObjectToProductType(AppServer.getCurrentSession(), request, header));
		assertEquals(1, products.size());
		Product p = (Product) products.get(0);
		assertEquals("WS13-NEW", p.getCode());
		// The short description is sent as "JACKET1" and the test expects "JACKET" back.
		assertEquals("JACKET", p.getShortDescription());
		// The request sends no active flag, yet the product must come out active.
		assertTrue(p.isActive());
		// the request is read back as XML to tell the fields it sends from the ones it leaves out
		assertTrue(p.isDefAutoReplacement());
		// The long description ends up as the first entry of the product's descriptions.
		assertEquals("Work jacket", p.getAllDescriptions().get(0).getDescription());
	}

	@Test
	void newProductKeepsTheModelFlagItSends() throws Exception {
		ProductType type = new ProductType();
		type.setCode("WS13-MODEL");
		type.setDescription("Work jacket");
		// Only the model flag is set beyond code and description; the mapping must keep it as
		// sent.
		type.setModel(true);
		ProductRequest request = new ProductRequest();
		request.getProduct().add(type);
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("PRD-" + System.nanoTime());
		header.setFunction("PRODUCT");
		header.setApplication("BOS");
		header.setTransactionType("New");
		ArrayList<?> products = ServerTestSupport.inPlantSession(() -> ServerTestSupport.bean(InterfaceBOSProduct.class)
				.mapWebSrvObjectToProductType(AppServer.getCurrentSession(), request, header));
		assertTrue(((Product) products.get(0)).isModel());
	}

	/** A product that fails to map fails the request; the products before it are not answered as the whole list. */
	@Test
	void aProductThatFailsToMapFailsTheRequest() throws Exception {
		// The first product has only a code and is expected to map without error.
		ProductType first = new ProductType();
		first.setCode("WS113-A");
		ProductType second = new ProductType();
		second.setCode("WS113-B");
		// The second product carries a finishing-method code that the test expects to make its
		// mapping fail.
		ProductType.ProductFinMethodType fm = new ProductType.ProductFinMethodType();
		fm.setFinishingMethodCode("F113");
		second.getProductFinMethodType().add(fm);
		ProductRequest request = new ProductRequest();
		request.getProduct().add(first);
		request.getProduct().add(second);
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("PRD-" + System.nanoTime());
		header.setFunction("PRODUCT");
		header.setApplication("BOS");
		header.setTransactionType("New");
		// The call must throw instead of returning the list with only the first product in it.
		assertThrows(ServerArchipelException.class, () -> ServerTestSupport.inPlantSession(() -> ServerTestSupport.bean(InterfaceBOSProduct.class)
				.mapWebSrvObjectToProductType(AppServer.getCurrentSession(), request, header)));
	}
}
