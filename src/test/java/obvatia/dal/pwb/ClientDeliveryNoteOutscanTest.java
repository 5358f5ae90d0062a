/*
 * Seeds, once for the class, delivery note 80 with two lines and four residential item scans. It
 * then asks PDClientDeliveryNoteOutscan, built with new rather than as a bean, for the outscan
 * workstation codes of notes 80 and 81.
 */
package obvatia.dal.pwb;

import obvatia.ServerTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The workstations at which a client delivery note's residential items were scanned out (used by the
 * printing API to print one delivery note per outscan workstation): outscans only, each workstation once.
 */
class ClientDeliveryNoteOutscanTest {

	/**
	 * As a static BeforeAll, this runs once; start comes before the first exec.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID) values (801, 80)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID) values (802, 80)");
		ServerTestSupport.exec("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, CLIENTDELIVERYNOTELINE_ID, TRANSACTIONTYPE_ID, SCANSTATION) values (7681, 801, 2, 'WS-B')");
		ServerTestSupport.exec("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, CLIENTDELIVERYNOTELINE_ID, TRANSACTIONTYPE_ID, SCANSTATION) values (7682, 802, 2, 'WS-A')");
		ServerTestSupport.exec("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, CLIENTDELIVERYNOTELINE_ID, TRANSACTIONTYPE_ID, SCANSTATION) values (7683, 802, 0, 'WS-A')");
		// an inscan does not count
		ServerTestSupport.exec("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, CLIENTDELIVERYNOTELINE_ID, TRANSACTIONTYPE_ID, SCANSTATION) values (7684, 801, 1, 'WS-IN')");
	}

	@Test
	void outscanWorkstationsOfTheNote() throws Exception {
		PDClientDeliveryNoteOutscan pd = new PDClientDeliveryNoteOutscan();
		List<String> codes = ServerTestSupport.inTransaction(() -> pd.getOutscanWorkstationsCodes(80));
		// The result reads WS-A then WS-B, though the WS-B scan has the lower id; the WS-IN inscan
		// gives no entry.
		assertEquals(Arrays.asList("WS-A", "WS-B"), codes);
		// Note 81 has no lines, so the list is empty rather than null.
		assertTrue(ServerTestSupport.inTransaction(() -> pd.getOutscanWorkstationsCodes(81)).isEmpty());
	}
}
