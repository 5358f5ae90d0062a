package obvatia.bl.garment;

import obvatia.ServerTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * GA1: "export flag as sent" marks the customer's dispenser transactions waiting to be sent
 * (status 10, 11, 20) of the dispenser code range as exported (30); others stay.
 */
class GDUploaderTest {

	private static void transaction(long id, String dispenserCode, String statusCode) throws Exception {
		ServerTestSupport.exec("insert into GDTRANSACTION (GDTRANSACTION_ID, CUSTOMER_ID, GARMENTDISPENSERCODE, CREATIONDATE, STATUS_ID) "
				+ "values (?, 8801, ?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = ?))", id, dispenserCode,
				Date.valueOf("2026-01-01"), statusCode);
	}

	private static String status(long id) throws Exception {
		return GarmentTestData.string("select S.CODE from GDTRANSACTION G, STATUS S where S.STATUS_ID = G.STATUS_ID and G.GDTRANSACTION_ID = ?", id);
	}

	@Test
	void marksWaitingTransactionsOfTheRangeAsExported() throws Exception {
		transaction(8801, "D1", "10");
		transaction(8802, "D9", "10");
		transaction(8803, "D2", "20");
		ServerTestSupport.inTransaction(() -> {
			GarmentDispenserUploaderFactory.getInstance().getGDInterface(0)
				.exportFlagAsSend(new ProxyCallbackProgressListener(null), 8801, "D1", "D5");
			return null;
		});
		assertEquals("30", status(8801));
		assertEquals("10", status(8802));
		assertEquals("30", status(8803));
	}
}
