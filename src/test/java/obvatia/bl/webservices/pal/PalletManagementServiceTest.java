/*
 * Seeds workstation 9302, mat carry unit 9301 with load status 0, and contents row 9304 that
 * places that carry unit on position 9303, not yet ready. It then marks the carry unit ready
 * through IPalletManagementMgr. The test expects OK, LOADSTATUS 1 and READYFORSHIPMENT Y.
 */
package obvatia.bl.webservices.pal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dto.pal.request.MarkReadyForShipmentRequestDTO;

import org.junit.jupiter.api.Test;

/** The PAL app marks a mat carry unit on its sort position ready for shipment. */
class PalletManagementServiceTest {

	@Test
	void markReadyForShipmentSetsCarryUnitLoadedAndPositionReady() throws Exception {
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID) values (9302, 'WS9302', 1, 1, 1)");
		ServerTestSupport.exec("insert into MATCARRYUNIT (CONTAINER_ID, USAGE, LOADSTATUS) values (9301, '1', '0')");
		ServerTestSupport.exec("insert into MATSORTPOSITIONCONTENTS (MATSORTPOSITIONCONTENTS_ID, MATSORTPOSITION_ID, READYFORSHIPMENT, CONTAINER_ID) values (9304, 9303, 'N', 9301)");
		MarkReadyForShipmentRequestDTO request = new MarkReadyForShipmentRequestDTO();
		request.setBusinessUnitID(1);
		request.setWorkstationID(9302);
		request.setCurrentMatCarryUnitID(9301);
		// The position ID is the MATSORTPOSITION_ID of the contents row (9303), not the contents
		// row's own ID 9304.
		request.setCurrentPositionID(9303);
		String code = ServerTestSupport.remote(IPalletManagementMgr.class).markReadyForShipment(request).getErrorCode();
		assertEquals("OK", code);
		assertEquals(1, ServerTestSupport.number("select LOADSTATUS from MATCARRYUNIT where CONTAINER_ID = 9301"));
		// Querying row 9304 shows that the existing contents row changed from N to Y rather than a
		// new row being added.
		assertEquals(1, ServerTestSupport.number("select count(*) from MATSORTPOSITIONCONTENTS where MATSORTPOSITIONCONTENTS_ID = 9304 and READYFORSHIPMENT = 'Y'"));
	}
}
