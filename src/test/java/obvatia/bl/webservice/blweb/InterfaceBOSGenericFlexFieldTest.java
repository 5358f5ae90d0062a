package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.ABSWebServiceException;

import org.junit.jupiter.api.Test;

/** The flex-field web service is made with its delegates and refuses a dialog it doesn't know (FLX001). */
class InterfaceBOSGenericFlexFieldTest {

	@Test
	void unknownDialogIsRefused() throws Exception {
		// The bean is fetched and called inside a transaction. The unknown dialog comes back as
		// FLX001 in the exception message.
		ABSWebServiceException refused = ServerTestSupport.inTransaction(() -> assertThrows(ABSWebServiceException.class,
				() -> ServerTestSupport.bean(InterfaceBOSGenericFlexField.class).validateDialog("NO-SUCH-DIALOG")));
		assertEquals("FLX001", refused.getMessage());
	}
}
