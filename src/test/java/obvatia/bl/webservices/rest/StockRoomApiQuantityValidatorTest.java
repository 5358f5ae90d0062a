/*
 * Each test calls one IStockRoomApiMgr check through the remote proxy and asserts the
 * RestValidationException it throws, by status code, by message or both. The cases are an unknown
 * stock room code, a quantity just past the upper limit, and a negative quantity.
 */
package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.RestValidationException;

import org.junit.jupiter.api.Test;

/** The checks of a stock-room REST request before any stock quantity changes, as the web tier asks for them through RemoteBridge. */
class StockRoomApiQuantityValidatorTest {

	@Test
	void unknownStockRoomIsABadRequest() throws Exception {
		IStockRoomApiMgr api = ServerTestSupport.remote(IStockRoomApiMgr.class);
		RestValidationException e = assertThrows(RestValidationException.class, () -> api.getStockRoomID("NO-SUCH-ROOM"));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
		assertEquals("The stock room does not exist.", e.getMessage());
	}

	@Test
	void quantityAboveFiveDigitsIsRefusedButTheLimitPasses() throws Exception {
		IStockRoomApiMgr api = ServerTestSupport.remote(IStockRoomApiMgr.class);
		// 99999 is the largest five-digit value and must return without throwing; 100000, one
		// more, is the first refused.
		api.checkStockQuantity(99999L);
		RestValidationException e = assertThrows(RestValidationException.class, () -> api.checkStockQuantity(100000L));
		assertEquals("The stock quantity is out of range.", e.getMessage());
	}

	@Test
	void negativeQuantityIsRefused() throws Exception {
		IStockRoomApiMgr api = ServerTestSupport.remote(IStockRoomApiMgr.class);
		// -1 is the nearest value below zero; only the BAD_REQUEST status is checked, not the
		// message.
		RestValidationException e = assertThrows(RestValidationException.class, () -> api.checkNegativeStockQuantity(-1L));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
	}
}
