package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/**
 * Ragging residential items in batch takes items in circulation out (ragged copy, rag scan)
 * and leaves items of other customers alone.
 */
class RagInBatchResidentialServiceTest {

	@Test
	void itemInCirculationIsRaggedWithAScan() throws Exception {
		PwbTestData.residentWithItem(7301, 7302, 7303, "R-7303", 7304, 6001);
		PwbTestData.residentWithItem(7311, 7312, 7313, "R-7313", 7304, 6001);
		// The customer range 7301 to 7301 selects only the first resident; customer 7311 lies
		// outside it.
		RagInBatchResidentialSelectionDTO selection = new RagInBatchResidentialSelectionDTO();
		selection.setFromCustomerNumber(7301);
		selection.setToCustomerNumber(7301);
		selection.setClientSelection(2);
		// Rag reason 5 is expected back on the rag scan.
		selection.setRagReasonID(5);
		ServerTestSupport.remote(IPWBMgr.class).ragInBatchResidential(null, selection, 0, -1);
		// The item row moves: it is gone from UNIQUERESIDENTIALITEM and found in
		// RAGGEDRESIDENTIALITEM.
		assertEquals(0L, ServerTestSupport.number("select count(*) from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7303"));
		assertEquals(6003L, ServerTestSupport.number("select STATUS_ID from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7303"));
		// Transaction type 43 is the rag scan.
		assertEquals(1L, ServerTestSupport.number("select count(*) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 7303"
				+ " and TRANSACTIONTYPE_ID = 43 and RAGREASONCODE_ID = 5"));
		// the other customer's item stays in circulation
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7313"));
	}
}
