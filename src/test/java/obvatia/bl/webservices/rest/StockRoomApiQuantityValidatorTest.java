package obvatia.bl.webservices.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.RestValidationException;

import org.junit.jupiter.api.Test;

/** MW11: the checks of a stock-room REST request before any stock quantity changes. */
class StockRoomApiQuantityValidatorTest {

	@Test
	void unknownStockRoomIsABadRequest() throws Exception {
		RestValidationException e = ServerTestSupport.inTransaction(() -> assertThrows(RestValidationException.class,
				() -> ServerTestSupport.bean(StockRoomApiQuantityValidator.class).getStockRoomID("NO-SUCH-ROOM")));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
		assertEquals("The stock room does not exist.", e.getMessage());
	}

	@Test
	void quantityAboveFiveDigitsIsRefusedButTheLimitPasses() throws Exception {
		RestValidationException e = ServerTestSupport.inTransaction(() -> {
			StockRoomApiQuantityValidator validator = ServerTestSupport.bean(StockRoomApiQuantityValidator.class);
			validator.checkStockQuantity(99999L);
			return assertThrows(RestValidationException.class, () -> validator.checkStockQuantity(100000L));
		});
		assertEquals("The stock quantity is out of range.", e.getMessage());
	}

	@Test
	void negativeQuantityIsRefused() throws Exception {
		RestValidationException e = ServerTestSupport.inTransaction(() -> assertThrows(RestValidationException.class,
				() -> ServerTestSupport.bean(StockRoomApiQuantityValidator.class).checkNegativeStockQuantity(-1L)));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
	}
}
