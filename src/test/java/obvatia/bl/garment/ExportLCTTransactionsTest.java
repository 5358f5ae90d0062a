package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * From the client: the LCT transactions of a delivery note go to TRANSSC&lt;customer&gt;.ASC (a
 * header, the delivery day and count, then bag, product and quantity of each bag inventory); the
 * exported bags are removed with their inventories.
 */
class ExportLCTTransactionsTest {

	@Test
	void exportsTheBagsOfTheDeliveryNoteCustomer() throws Exception {
		File dir = Files.createTempDirectory("lct").toFile();
		GarmentTestData.setting("EXPORTDIRLCTTRANS", dir.getPath());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9031, 9031, 'LCT customer')");
		// The delivery date 5 March shows up as "0503" at the start of the day line.
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DELIVERYDATE) values (9031, 9031, DATE '2026-03-05')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9031, 'LCT-SHIRT')");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (9031, 9031, 77, 'Bag 77')");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9031, 9031, 1)");
		// The bag inventory has a circulating inventory of 3, the quantity on the bag line.
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, CIRCINVENTORY) values (9031, 9031, 9031, 3)");

		ServerTestSupport.remote(IGarmentMgr.class).exportLCTTransactions(null, 9031);

		// 9031 is both the id and the number of this customer.
		List<String> lines = Files.readAllLines(new File(dir, "TRANSSC9031.ASC").toPath());
		// One header line, one day line and one line for the single bag inventory.
		assertEquals(3, lines.size());
		assertEquals("05030000" + "1   ", lines.get(1).substring(0, 12));
		assertEquals("77             LCT-SHIRT      3     ", lines.get(2));
		// The exported bag is deleted together with its inventory.
		assertEquals(0, ServerTestSupport.number("select count(*) from WEARER where WEARER_ID = 9031"));
	}
}
