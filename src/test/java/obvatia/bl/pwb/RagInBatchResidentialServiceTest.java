/*
 * Calls IPWBMgr.ragInBatchResidential with a selection DTO whose customer-number range covers a
 * single customer, with client selection 2. It then checks the item, ragged-item, scan and
 * process-log tables. The first test seeds a second customer outside the range as a control; the
 * second reads the lines written to a process-log job.
 */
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
		// Customer 7311 shares product 7304 but lies outside the range 7301 to 7301.
		PwbTestData.residentWithItem(7311, 7312, 7313, "R-7313", 7304, 6001);
		RagInBatchResidentialSelectionDTO selection = new RagInBatchResidentialSelectionDTO();
		selection.setFromCustomerNumber(7301);
		selection.setToCustomerNumber(7301);
		selection.setClientSelection(2);
		selection.setRagReasonID(5);
		// The last argument is the log job id: -1 here, where no log is checked, and 116006 in the
		// next test, whose job lines are read.
		ServerTestSupport.remote(IPWBMgr.class).ragInBatchResidential(null, selection, 0, -1);
		assertEquals(0L, ServerTestSupport.number("select count(*) from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7303"));
		// The item row is gone, and its copy in RAGGEDRESIDENTIALITEM carries status 6003.
		assertEquals(6003L, ServerTestSupport.number("select STATUS_ID from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7303"));
		assertEquals(1L, ServerTestSupport.number("select count(*) from RESIDENTIALITEMSCAN where UNIQUERESIDENTIALITEM_ID = 7303"
				+ " and TRANSACTIONTYPE_ID = 43 and RAGREASONCODE_ID = 5"));
		// the other customer's item stays in circulation
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 7313"));
	}

	/** The size column of the log shows the item's size code; an item with a size and no product is ragged too. */
	@Test
	void sizeColumnShowsTheSizeAlsoWithoutProduct() throws Exception {
		PwbTestData.residentWithItem(116001, 116002, 116003, "R-116003", 116004, 6001);
		PwbTestData.residentWithItem(116001, 116002, 116013, "R-116013", 116004, 6001);
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (116005, 'XL116')");
		ServerTestSupport.exec("update UNIQUERESIDENTIALITEMPRODUCT set SIZEDEFINITION_ID = 116005 where UNIQUERESIDENTIALITEM_ID in (116003, 116013)");
		// Both items have size XL116; only 116013 loses its product.
		ServerTestSupport.exec("update UNIQUERESIDENTIALITEMPRODUCT set PRODUCT_ID = null where UNIQUERESIDENTIALITEM_ID = 116013");
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID) values (116006, 1)");
		RagInBatchResidentialSelectionDTO selection = new RagInBatchResidentialSelectionDTO();
		selection.setFromCustomerNumber(116001);
		selection.setToCustomerNumber(116001);
		selection.setClientSelection(2);
		ServerTestSupport.remote(IPWBMgr.class).ragInBatchResidential(null, selection, 0, 116006);
		String row = "select count(*) from ABSLOGPROCESSJOBLINE L join ABSLOGPROCESSJOBPART P on P.ABSLOGPROCESSJOBPART_ID = L.ABSLOGPROCESSJOBPART_ID"
				+ " where P.ABSLOGPROCESSJOB_ID = 116006 and L.MESSAGE like ?";
		// Message layout traced from the pattern: the id code padded to 14 characters (R-116003
		// plus 6 spaces), then the product code padded to 11 (P116004 plus 4), then 19 spaces,
		// then the size code and a space.
		assertEquals(1L, ServerTestSupport.number(row, "R-116003      P116004    " + " ".repeat(19) + "XL116 %"));
		// Without a product the 11-character product column is blank, so 30 spaces (11 plus 19)
		// follow the padded id code before XL116.
		assertEquals(1L, ServerTestSupport.number(row, "R-116013      " + " ".repeat(30) + "XL116 %"));
		assertEquals(2L, ServerTestSupport.number("select count(*) from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID in (116003, 116013)"));
	}
}
