package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.ClientPrivatePerson;

/** Storing a private person keeps the cost center that its row was given apart (e.g. by HL7). */
class PDClientTest {

	@Test
	void storingAPrivatePersonKeepsItsCostCenter() throws Exception {
		PDClient pd = ServerTestSupport.bean(PDClient.class);
		ServerTestSupport.inTransaction(() -> pd.create(new ClientPrivatePerson(99520)));
		// The cost center is set directly in the table, outside the delegate, before the client is
		// loaded and stored again.
		ServerTestSupport.exec("update CLIENTPRIVATEPERSON set COSTCENTER_LINK_ID = 99521 where CLIENT_ID = 99520");
		ServerTestSupport.inTransaction(() -> {
			pd.store(pd.getClientByID(99520));
			return null;
		});
		// Storing must leave the column as it was: 99521.
		assertEquals(99521, ServerTestSupport.number("select COSTCENTER_LINK_ID from CLIENTPRIVATEPERSON where CLIENT_ID = 99520"));
	}
}
