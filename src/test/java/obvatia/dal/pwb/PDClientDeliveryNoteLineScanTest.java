/*
 * Builds two chains by plain SQL, each going from batch to delivery note to line to scan. It
 * filters PDClientDeliveryNoteLineScan.getCollection on batch number 100013, so only the first
 * chain's scan should come back.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.util.SelectionCriteria;

/** Listing the scans of residential items filtered on the batch they were scanned out in. */
class PDClientDeliveryNoteLineScanTest {

	@Test
	void filterOnOutscanBatchNumber() throws Exception {
		// Batch id and batch number differ (100012 and 100013), so the filter must match the
		// number, not the id.
		ServerTestSupport.exec("insert into BATCH (BATCH_ID, BATCHNUMBER) values (100012, 100013)");
		ServerTestSupport.exec("insert into BATCH (BATCH_ID, BATCHNUMBER) values (100022, 100023)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID) values (100010, 100011, 100012)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID) values (100020, 100021, 100022)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID) values (100014, 100010)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID) values (100024, 100020)");
		ServerTestSupport.exec("insert into CLIENTDELNOTELINESCAN (CLIENTDELNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, OUTSCANCLIENTDELNOTELINE_ID)"
				+ " values (100015, 100016, 100014)");
		// Scan 100025 leads to batch number 100023, which the filter must leave out.
		ServerTestSupport.exec("insert into CLIENTDELNOTELINESCAN (CLIENTDELNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, OUTSCANCLIENTDELNOTELINE_ID)"
				+ " values (100025, 100026, 100024)");
		PDClientDeliveryNoteLineScan pd = ServerTestSupport.bean(PDClientDeliveryNoteLineScan.class);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("OUTSCANBATCHNUMBER", 100013);
		ArrayList<ClientDeliveryNoteLineScan> scans = ServerTestSupport.inTransaction(() -> pd.getCollection(sc));
		// Only scan 100015 comes back.
		assertEquals(1, scans.size());
		assertEquals(100015, scans.get(0).getID());
	}
}
