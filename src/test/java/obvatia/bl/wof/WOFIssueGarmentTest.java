/*
 * Builds one shared scene once in @BeforeAll: customer 9692 with a wearer, employment, dispenser,
 * department and inventory, and a stock room with a picking location. It also creates work order
 * 969200 with one reserved line and a reserved emblem, and stock garment 96920001 with one
 * modification. Tests call IWorkOrderFulfillmentMgr remotely in the mobile client's order:
 * validate the work order, validate the scanned ID code, then issue the garment. The main test
 * reads back the rows the issue wrote. The others add their own work order, line or inventory rows
 * on top of the shared data to reach a specific refusal code.
 */
package obvatia.bl.wof;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservices.wof.WOFErrorCodes;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Work-order fulfilment. The work order and the scanned ID code are validated
 * (WorkOrderFulfillmentValidator), then the garment is issued (WOFRelatedInfoProcessing), each from the mobile/web tier through IWorkOrderFulfillmentMgr:
 * GD transaction, scan, issue history, web-service transaction and garment sales history.
 */
class WOFIssueGarmentTest {

	/**
	 * The success code string from WOFErrorCodes, compared with each answer's error code.
	 */
	private static final String OK = WOFErrorCodes.CODE_OK.getErrorCode();

	@BeforeAll
	static void workOrderWithAStockGarment() throws Exception {
		// The server is started before the WS1 lookup and the inserts below run through
		// ServerTestSupport.
		ServerTestSupport.start();
		// the business unit of the client's workstation
		long bu = ServerTestSupport.number("select BUSINESSUNIT_ID from WORKSTATION where CODE = 'WS1'");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9692, 9692, 'WOF customer', 'Y')");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME, DUMMYFORPOOL) values (9692, 9692, 17, 'Wearer', 'N')");
		ServerTestSupport.exec("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, CUSTOMER_ID) values (9692, 'GD1', 9692)");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9692, 9692, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9692, 9692, 1)");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID) values (9692, 9692, 1, 9692, 9692)");
		// Inventory 9692 has 1 garment in circulation against a maximum of 3, leaving room for the
		// issue; inventory 9695 in a later test is 3 of 3.
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, CIRCINVENTORY, MAXINVENTORY, NUMBEROFSUBSTITUTES)"
				+ " values (9692, 9692, 9692, 1, 3, 0)");
		// Reason code 9692, with INVENTORYTRIGGER 1, is the one both work order lines carry.
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9692, 'WOF', 1)");
		// processing stock room of the work order, registered for picking, managed by the session's business unit
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORWO)"
				+ " values (9692, 'WOF-SR', ?, 'Y', 'Y')", bu);
		// PICKINGLOCATION Y makes location A1 (9692) a picking location; it is the location later
		// found in ISSUEHISTORY.
		ServerTestSupport.exec("insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, PICKINGLOCATION) values (9692, 'PICK', 'Y')");
		ServerTestSupport.exec("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONCODE, LOCATIONTYPE_ID) values (9692, 9692, 'A1', 9692)");
		// The stock definition for product 9692, size 9692 in stock room 9692 is the parent of
		// reservation-per-grade 9692 for grade 2, and both the line and emblem reservations point
		// at that row.
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (9692, 9692, 9692, 9692, 'N')");
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (9692, 9692, 2)");
		// work order 969200 (in progress, from stock) with one line reserved in stock and an emblem to attach
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, WEAREREMPLOYMENT_LINK_ID, PROCESSINGSTOCKROOM_ID, STATUS_ID, ORIGIN,"
				+ " DELIVERFROM, REPLACEMENT) values (9692, 969200, 9692, 9692, 9692, 3011, 1, 2, 'N')");
		// The line orders quantity 1 for inventory 9692 at grade 2; after the issue its
		// QUANTITYFILLED is expected to be 1.
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, WEARERINVENTORY_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, REASONCODE_ID, QUANTITYORDERED)"
				+ " values (9692, 9692, 9692, 9692, 9692, 2, 9692, 1)");
		ServerTestSupport.exec("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (9692, 9692, 9692, 1)");
		// The emblem to attach is product 9693, reserved from the same reservation-per-grade row
		// as the line.
		ServerTestSupport.exec("insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, PRODUCT_ID) values (9692, 9692, 9693)");
		ServerTestSupport.exec("insert into WORKORDERLINEEMBLEMRESERVATION (WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (9692, 9692, 1)");
		// the emblem product's standard location in the stock room
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9693, 'WOF-EMB', 4)");
		// An active standard location A1 for emblem 9693 in stock room 9692; the emblem test's
		// stock room 9694 has none.
		ServerTestSupport.exec("insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID, ACTIVE) values (9692, 9692, 9693, 'Y')");
		// the picked stock garment, with one modification
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, STATUS_ID, POOLITEM, CUSTOMEROWNED,"
				+ " BUSINESSUNIT_ID, UNIQUEITEMFIXEDINFO_ID) values (9692, '96920001', 9692, 9692, 9692, 6010, 2, 'N', ?, 9692)", bu);
		// The fixed info places the garment at location 9692 with grade 2, the values ISSUEHISTORY
		// is later expected to hold as STOCKROOMLOCATION_ID and ORIGINALGRADE_ID.
		ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, QUALITYGRADE_ID, STOCKROOMLOCATION_ID) values (9692, 9692, 2, 9692)");
		ServerTestSupport.exec("insert into MODIFICATION (MODIFICATION_ID, CODE) values (9692, 'SHORTEN')");
		// Sequence 1 is the garment's only modification, expected as the first list entry with ID
		// 9692.
		ServerTestSupport.exec("insert into UNIQUEITEMMODIFICATION (UNIQUEITEM_ID, SEQUENCENUMBER, MODIFICATION_ID) values (9692, 1, 9692)");
	}

	@Test
	void aValidatedStockGarmentIsIssuedOnTheWorkOrder() throws Exception {
		IWorkOrderFulfillmentMgr mgr = ServerTestSupport.remote(IWorkOrderFulfillmentMgr.class);
		// The work order is looked up by its number 969200 and answers with its internal ID 9692.
		WorkOrderResponseDTO workOrder = mgr.validateWorkOrder(969200);
		assertEquals(9692, workOrder.getWorkOrderID());
		UniqueItemIssueResponseDTO garment = mgr.validateIdCodeForIssueGarmentFromUniqueStock("96920001", 9692, 9692, workOrder.getWorkOrderID());
		assertEquals(OK, garment.getErrorCode());
		assertEquals(9692, garment.getUniqueItemID());
		assertEquals(9692, garment.getUniqueItemModificationList().get(0).getID());

		// the issue, as the mobile client sends it after the validation
		assertEquals(OK, mgr.issueGarmentFromUniqueStock(garment.getUniqueItemID(), 9692, workOrder.getWorkOrderID()).getErrorCode());

		// max(SCAN_ID) takes the newest scan of garment 9692, the one written by the issue just
		// above.
		long scanID = ServerTestSupport.number("select max(SCAN_ID) from SCAN where UNIQUEITEMLINK_ID = 9692");
		// dispenser item line (type 20) to send, with the garment's numeric ID code
		assertEquals(96920001, ServerTestSupport.number("select PRIMARYID from GDTRANSACTION where GDTRANSACTIONTYPE = 20 and CUSTOMER_ID = 9692"));
		// scan of a picked garment issued on its work order
		assertEquals(409, ServerTestSupport.number("select TRANSACTIONTYPE_ID from SCAN where SCAN_ID = ?", scanID));
		// The shared FROM clause serves the next three queries, each expecting one value for
		// employment 9692: the work order, location A1 and original grade 2.
		String history = "from ISSUEHISTORY where WEAREREMPLOYMENT_ID = 9692";
		assertEquals(9692, ServerTestSupport.number("select WORKORDER_ID " + history));
		assertEquals(9692, ServerTestSupport.number("select STOCKROOMLOCATION_ID " + history));
		assertEquals(2, ServerTestSupport.number("select ORIGINALGRADE_ID " + history));
		// Exactly one WEBSERVICETRANSACTION of type U refers to the issue's scan.
		assertEquals(1, ServerTestSupport.number("select count(*) from WEBSERVICETRANSACTION where WEBSERVICETYPE = 'U' and SCAN_ID = ?", scanID));
		assertEquals(9692, ServerTestSupport.number("select WORKORDERLINE_ID from GARMENTSALESHISTORY where CUSTOMER_LINK_ID = 9692"));
		// the garment is issued (UI 20, status 6009) and fills the line
		assertEquals(6009, ServerTestSupport.number("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 9692"));
		// The line ordered 1 and is now filled with 1.
		assertEquals(1, ServerTestSupport.number("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 9692"));
		// where garments are picked before they are issued (CONFIRMPICKNOSCAN 0), an issued one is refused
		GarmentTestData.setting("CONFIRMPICKNOSCAN", "0");
		// The finally block deletes the setting and then rebuilds the server's settings list from
		// the table, so tests that follow see the setting absent again.
		try {
			// The same garment, now issued, is refused with ITEM_NOT_ACCEPTED once
			// CONFIRMPICKNOSCAN is 0.
			assertEquals(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode(),
					mgr.validateIdCodeForIssueGarmentFromUniqueStock("96920001", 9692, 9692, workOrder.getWorkOrderID()).getErrorCode());
		} finally {
			ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'CONFIRMPICKNOSCAN'");
			AppServer.getInstance().buildSystemSettingsList();
		}
	}

	@Test
	void aWorkOrderWithEmblemsNeedsAStandardEmblemLocation() throws Exception {
		// managed by the business unit of the client's workstation
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORWO)"
				+ " select 9694, 'WOF-NOEMB', BUSINESSUNIT_ID, 'Y', 'Y' from WORKSTATION where CODE = 'WS1'");
		// Work order 969400 uses stock room 9694, which has no standard location for emblem 9693,
		// unlike stock room 9692 with location A1.
		ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, PROCESSINGSTOCKROOM_ID, STATUS_ID, ORIGIN, DELIVERFROM)"
				+ " values (9694, 969400, 9692, 9694, 3011, 1, 2)");
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED) values (9694, 9694, 9692, 1)");
		// The line reservation reuses reservation-per-grade 9692 from the shared setup.
		ServerTestSupport.exec("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (9694, 9694, 9692, 1)");
		ServerTestSupport.exec("insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, PRODUCT_ID) values (9694, 9694, 9693)");
		ServerTestSupport.exec("insert into WORKORDERLINEEMBLEMRESERVATION (WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY) values (9694, 9692, 1)");

		WorkOrderResponseDTO response = ServerTestSupport.remote(IWorkOrderFulfillmentMgr.class).validateWorkOrder(969400);

		assertEquals(WOFErrorCodes.CODE_WORKORDER_NO_EMLBLEM_LOCATION_DEFINED.getErrorCode(), response.getErrorCode());
	}

	@Test
	void aGarmentBeyondTheWearersMaximumInventoryIsRefused() throws Exception {
		// a second line, for an inventory whose 3 garments in circulation already reach its maximum of 3
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, CIRCINVENTORY, MAXINVENTORY, NUMBEROFSUBSTITUTES)"
				+ " values (9695, 9692, 9692, 3, 3, 0)");
		ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, WEARERINVENTORY_ID, PRODUCT_ID, QUALITYGRADE_ID, REASONCODE_ID, QUANTITYORDERED)"
				+ " values (9695, 9692, 9695, 9692, 2, 9692, 1)");

		UniqueItemIssueResponseDTO response = ServerTestSupport.remote(IWorkOrderFulfillmentMgr.class)
				.validateIdCodeForIssueGarmentFromUniqueStock("96920001", 9695, 9692, 9692);

		assertEquals(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode(), response.getErrorCode());
	}

	@Test
	void notUniqueStockRefusesAnIDCodeAlreadyInUse() throws Exception {
		// Garment 96920001 already exists as unique item 9692, so issuing it from not-unique stock
		// is refused.
		UniqueItemIssueResponseDTO response = ServerTestSupport.remote(IWorkOrderFulfillmentMgr.class)
				.validateIdCodeForIssueGarmentFromNotUniqueStock("96920001", 9692);

		assertEquals(WOFErrorCodes.CODE_ITEM_NOT_ACCEPTED.getErrorCode(), response.getErrorCode());
	}
}
