/*
 * Seeds a resident with one unique item through PwbTestData and inserts two inscans by plain SQL.
 * It runs CREATERESIDENTIALINSCAN as plant process 7410, then checks the delivery note, its line,
 * the scans' links and the item's wash count.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.pwb.PwbTestData;

/**
 * The plant process CREATERESIDENTIALINSCAN, as the master dispatches it from its PLANTPROCESS
 * row, books residential inscans of the plant's business units on the client's inscan delivery note.
 */
class PDResidentialItemScanTest {

	@Test
	void inscansAreCountedOnTheLineOfTheClientsOpenInscanNote() throws Exception {
		// The ids 7402, 7403 and 7404 are the ones queried below as client, unique item and
		// product.
		PwbTestData.residentWithItem(7401, 7402, 7403, "R-7403", 7404, 6001);
		for (long scan : new long[] { 7405, 7406 }) {
			// Both scans are of type 1 and business unit 1, for the same item.
			ServerTestSupport.exec("insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, UNIQUERESIDENTIALITEM_ID, TRANSACTIONTYPE_ID, BUSINESSUNIT_ID,"
					+ " SCANTIMESTAMP) values (?, 7403, 1, 1, current_timestamp)", scan);
		}
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(7410, "CREATERESIDENTIALINSCAN"));
		// Two scans still give exactly one note of TYPE 1 for client 7402.
		assertEquals(1L, ServerTestSupport.number("select count(*) from CLIENTDELIVERYNOTE where CLIENT_LINK_ID = 7402 and TYPE = 1"));
		// Both scans count on that note's one line for product 7404: 2.
		assertEquals(2L, ServerTestSupport.number("select L.QTYSCANNEDIN from CLIENTDELIVERYNOTELINE L join CLIENTDELIVERYNOTE N"
				+ " on N.CLIENTDELIVERYNOTE_ID = L.CLIENTDELIVERINOTE_ID where N.CLIENT_LINK_ID = 7402 and L.PRODUCT_ID = 7404"));
		// No scan of the item is left without a line.
		assertEquals(0L, ServerTestSupport.number("select count(*) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 7403"
				+ " and CLIENTDELIVERYNOTELINE_ID is null"));
		// The wash count reads 2 after the two inscans.
		assertEquals(2L, ServerTestSupport.number("select NUMBEROFWASHES from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = 7403"));
	}
}
