/*
 * Drives IOrsMgr.approveCharge over the remote interface against rows seeded per test, then reads
 * the database back with ServerTestSupport.number. Each test inserts a sterilisation run and its
 * packs; a pack belongs to a run through its UNIQUEORPACKSTERILE row. The clean-room test also
 * adds the label layout, printer and per-workstation rows that decide where labels are queued. The
 * call passes the run id, its charge number, 5 (asserted back as the scan's TREATMENTTYPE_ID), the
 * clean-room flag and 77 (asserted back as the run's APPROVALEMPLOYEE_ID).
 */
package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/**
 * Approving a sterilisation charge (not clean room) saves and scans each pack of the run as approved
 * (OR 30, transaction 630, in sterile stock, with the charge number), stamps the producing business
 * unit on the packs and sets the run approved (status 4) by the employee. Approving a clean-room
 * charge queues the assembly labels of the run's products (with their fabric or without one) for the printer of the client's
 * workstation.
 */
class PrintLabelsExecutorTest {

	@Test
	void approvedChargeScansThePacksAndClosesTheRun() throws Exception {
		ServerTestSupport.start();
		// The run starts at status 1 with charge number CH-51; the same number is passed to
		// approveCharge and expected back as the scan's BATCHNUMBER.
		ServerTestSupport.exec("insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, STATUS) values (9651, 'CH-51', 1)");
		// The pack starts with status 6005 and stay 6001; after approval the scan carries status
		// 6007 with stay 6001 kept.
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM) values (9651, 'OR9651', 6005, 6001, 3)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (9651)");
		// Pack and run share the id 9651 here; this row is the link that makes the pack part of
		// the run.
		ServerTestSupport.exec("insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (9651, 9651)");

		// the client's session (ABSADM on WS1) works in business unit 1
		Object labels = ServerTestSupport.remote(IOrsMgr.class).approveCharge(9651, "CH-51", 5, false, 77);

		// With the clean-room flag false no label list comes back, only the database changes
		// checked below.
		assertNull(labels);
		// Exactly one scan row may exist for the pack, so a second scan written by the same
		// approval would fail this count.
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9651 and TRANSACTIONTYPE_ID = 630"
				+ " and STATUS_ID = 6007 and STAY_ID = 6001 and BATCHNUMBER = 'CH-51' and TREATMENTTYPE_ID = 5"));
		// No seeded row names business unit 1; the value comes from the client's session.
		assertEquals(1, ServerTestSupport.number("select PRODUCEDBYBU_ID from UNIQUEORPACK where UNIQUEITEM_ID = 9651"));
		// The run moves from status 1 to 4, and the approving employee is the last argument, 77.
		assertEquals(4, ServerTestSupport.number("select STATUS from STERILIZATIONRUN where STERILIZATIONRUN_ID = 9651"));
		assertEquals(77, ServerTestSupport.number("select APPROVALEMPLOYEE_ID from STERILIZATIONRUN where STERILIZATIONRUN_ID = 9651"));
	}

	@Test
	void approvedCleanRoomChargeQueuesTheLabelsOfItsProducts() throws Exception {
		ServerTestSupport.exec("insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, STATUS) values (9661, 'CH-61', 1)");
		ServerTestSupport.exec("insert into FABRIC (FABRIC_ID, CODE) values (9661, 'COTTON61')");
		// This product carries fabric 9661, while product 36530 further down has none, so the run
		// covers both kinds of label.
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, FABRIC_ID) values (9662, 'ORSET61', 9661)");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9663, 'U')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR) values (9664, 'F61', 1)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, PRODUCT_ID) values (9665, 'OR9665', 6005, 6001, 3, 9662)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (9665)");
		ServerTestSupport.exec("insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (9665, 9661)");
		// Layout 9666 serves twice: as the layout of printer 9667 at workstation 1, and as the
		// assembly label layout of both products in PRODUCTORPACK. That shared layout is how their
		// labels reach printer 9667.
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9666, 'OR61', 6, 'OR assembly label')");
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID) values (9667, 'LP61', 0, 9667)");
		// WS1, the client's workstation
		ServerTestSupport.exec("insert into LABELPRINTERPERWORKSTATION (WORKSTATION_ID, LABELPRINTER_ID, LABELLAYOUT_ID) values (1, 9667, 9666)");
		ServerTestSupport.exec("insert into PRODUCTORPACK (PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, STERILE) values (9662, 9666, 0)");
		// Workstation 1 asks for 2 labels of product 9662 and 1 of product 36530. The assertions
		// below still count one PRINTQUEUE row per product, so the quantity does not become a row
		// count.
		ServerTestSupport.exec("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY) values (1, 9662, 9663, 9664, 2)");
		// a product of the run without a fabric
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (36530, 'ORSET30')");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, PRODUCT_ID) values (36531, 'OR36531', 6005, 6001, 3, 36530)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (36531)");
		ServerTestSupport.exec("insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (36531, 9661)");
		ServerTestSupport.exec("insert into PRODUCTORPACK (PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, STERILE) values (36530, 9666, 0)");
		ServerTestSupport.exec("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY) values (1, 36530, 9663, 9664, 1)");

		// The returned value is not checked in this test; only the queue and the run status are.
		ServerTestSupport.remote(IOrsMgr.class).approveCharge(9661, "CH-61", 5, true, 77);

		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE where PRODUCT_ID = 9662 and LABELPRINTER_ID = 9667"));
		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE where PRODUCT_ID = 36530 and LABELPRINTER_ID = 9667"));
		assertEquals(4, ServerTestSupport.number("select STATUS from STERILIZATIONRUN where STERILIZATIONRUN_ID = 9661"));
	}

	/** Approving a charge saves each pack approved (OR 30), in sterile stock and with the charge number. */
	@Test
	void approvedChargeSavesThePacksApprovedInSterileStock() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, STATUS) values (109001, 'CH-109', 1)");
		// Unlike the first test, the pack starts with stay 6002, so the expected stay 6001 shows
		// that approval sets the stay rather than keeping it.
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM) values (109001, 'OR109001', 6005, 6002, 3)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (109001)");
		ServerTestSupport.exec("insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (109001, 109001)");

		ServerTestSupport.remote(IOrsMgr.class).approveCharge(109001, "CH-109", 5, false, 77);

		// Reads the item row itself rather than the scan: status 6005 has become 6007 and the
		// charge number is stored as BATCHNUMBER.
		assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 109001"
				+ " and STATUS_ID = 6007 and STAY_ID = 6001 and BATCHNUMBER = 'CH-109'"));
	}
}
