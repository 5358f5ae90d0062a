/*
 * Exercises IRouteAssistantMgr through the remote proxy of ServerTestSupport. Each test first
 * writes the rows it needs with plain SQL, in its own range of IDs. It then makes one or two
 * remote calls, each with null, the user "absadm" and a code, and checks the rows that result with
 * count or value queries. The transaction helper builds the uploaded DTOs that the one-off order
 * and service tests share. Expected values are traced from the inserted IDs, for example a scan's
 * route taken from the route control that the delivery scan points to.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Date;
import java.time.LocalDateTime;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;

import org.junit.jupiter.api.Test;

/**
 * The Route Assistant's calls through RemoteBridge (IRouteAssistantMgr): off-cycle export, proof of visit, on-site delivery scan,
 * one-off orders, service transactions and smart barcodes.
 */
class RAMobileOffCycleTest {

	@Test
	void exportsTheCustomersOfTheRoutes() throws Exception {
		// The customer's link ID equals its own ID; the stop below refers to that link.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMER_LINK_ID) values (9101, 9101, 'Off cycle', 9101)");
		// Route control 9102 belongs to route 9103 and runs today; the RouteDTO below names the
		// route (9103), not the route control.
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9102, 9103, 1, CURRENT_DATE)");
		ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (9104, 9102, 9101)");
		RouteDTO route = new RouteDTO();
		route.setOriginalRouteID(9103);
		List<CustomerDTO> customers = ServerTestSupport.remote(IRouteAssistantMgr.class).exportAllCustomers(null, "absadm", "1",
				new java.util.ArrayList<>(List.of(route)), new Date(System.currentTimeMillis() - 86_400_000L));
		// A null list means the export failed, which the message points to.
		assertNotNull(customers, "the export failed (see the log)");
		assertEquals(1, customers.size());
		assertEquals(9101, customers.get(0).getId());
	}

	@Test
	void proofOfVisitScansSignTheStopAndRecordTheConsumptionPointVisit() throws Exception {
		ServerTestSupport.exec("insert into STOP (STOP_ID, STOPNUMBER) values (9811, 4)");
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, STOP_ID, SIGNATUREDELIVERY) values (9812, 9811, 'N')");
		// Template parameters, in order: transaction ID, transaction type, NUMBERVALUE1 and the
		// barcode in STRINGVALUE1. All rows are inserted for stop 9811 with PROCESSSTATUS 0.
		String pov = "insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTETRANSACTIONTYPE_ID, PROCESSSTATUS, STOP_ID, NUMBERVALUE1, DATEVALUE1,"
				+ " PDACREATIONTIMESTAMP, STRINGVALUE1, STRINGVALUE2) values (?, ?, 0, 9811, ?, TIMESTAMP '2026-03-02 08:15:00', TIMESTAMP '2026-03-02 08:16:00', ?, 'Y')";
		// Type 206 carries the signature barcode and is expected to sign the stop's delivery and
		// set the packing note's SIGNATUREDELIVERY from 'N' to 'Y'.
		ServerTestSupport.exec(pov, 9813, 206, 0, "SIGN-9811");
		// Type 220 carries a consumption point in NUMBERVALUE1 (9815 here, 9816 below), which the
		// check below finds as DISTRIBUTIONPOINT_LINK_ID.
		ServerTestSupport.exec(pov, 9814, 220, 9815, "CP-9815");
		ServerTestSupport.exec(pov, 9816, 220, 9816, "CP-9816");

		// One call must process all three inserted rows.
		ServerTestSupport.remote(IRouteAssistantMgr.class).processPovTransactions(null, "absadm", "1014");

		assertEquals(1, ServerTestSupport.number("select count(*) from DELIVERYSIGNATURE where STOP_ID = 9811 and BARCODE = 'SIGN-9811' and SCANNED_YN = 'Y'"));
		assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = 9812 and SIGNATUREDELIVERY = 'Y'"));
		// each consumption point's visit, the second too
		assertEquals(2, ServerTestSupport.number("select count(*) from PROOFOFVISITHISTORY where DISTRIBUTIONPOINT_LINK_ID in (9815, 9816) and BARCODE like 'CP-98%'"));
	}

	@Test
	void aGarmentDeliveredOnSiteGetsItsScanStayAndDeliveryScanInfo() throws Exception {
		// The garment (unique item 9821) links to wearer employment 9824, which links to wearer
		// 9825 at distribution point 9826.
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9825, 9827, 1)");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_LINK_ID) values (9824, 9825, 9826)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, STAY_ID, BUSINESSUNIT_ID,"
				+ " UNIQUEITEMFIXEDINFO_ID) values (9821, 'RA-9821', 9822, 9823, 9824, 1, 1, 9821)");
		ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (9821, 9821)");
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID) values (9828, 9829)");
		// The earlier delivery scan ties the garment to route control 9828, and through it to
		// route 9829.
		ServerTestSupport.exec("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_ID, ROUTECONTROL_ID, BUSINESSUNIT_ID, SCANTIMESTAMP)"
				+ " values (9830, 9821, 9828, 1, TIMESTAMP '2026-03-01 18:00:00')");
		TransactionDTO trans = new TransactionDTO();
		trans.setString1("RA-9821");
		trans.setRouteID(9828);
		trans.setStopID(9831L);
		trans.setWearerID(9825);
		trans.setLongDate1(20260302081500L);
		trans.setCreationTimestamp(20260302081500L);

		// Stop 9831 is passed as an object and has no row of its own.
		ServerTestSupport.remote(IRouteAssistantMgr.class).processGarmentDeliveryTransaction(null, "absadm", "1014", trans, new Stop(9831));

		// The on-site scan gets batch "ONSITE" plus the stop ID, "ONSITE9831", and route 9829
		// taken from route control 9828.
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9821 and TRANSACTIONTYPE_ID = 546"
				+ " and BATCHNUMBER = 'ONSITE9831' and ROUTE_ID = 9829"));
		// The garment was inserted with STAY_ID 1, so that stay must become its previous stay.
		assertEquals(1, ServerTestSupport.number("select PREVSTAY_ID from UNIQUEITEM where UNIQUEITEM_ID = 9821"));
		// A type 808 route transaction holding the garment's ID in NUMBERVALUE1 must be written
		// and marked processed.
		assertEquals(1, ServerTestSupport.number("select count(*) from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 808 and NUMBERVALUE1 = 9821"
				+ " and PROCESSEDTIMESTAMP is not null"));
		assertEquals(1, ServerTestSupport.number("select count(*) from DELIVERYSCANEXTRAINFO where UNIQUEITEM_ID = 9821"));
	}

	/** A transaction of the type for the route control, as the app uploads it. */
	private static TransactionDTO transaction(int type, long deviceID) {
		// All transactions built here point at route 9851, which the checks below find as
		// ROUTECONTROL_ID.
		TransactionDTO trans = new TransactionDTO();
		trans.setType(type);
		trans.setRouteID(9851);
		// The device ID is both the transaction's device ID and long1; the checks expect it in
		// DEVICETRANSACTION_ID and in NUMBERVALUE1.
		trans.setTransactionDtoID(deviceID);
		trans.setCreationTimestamp(20260302081500L);
		trans.setLong1(deviceID);
		trans.setLong3(0L);
		trans.setLong4(0L);
		trans.setLong5(0L);
		return trans;
	}

	@Test
	void oneOffOrdersAndServiceTransactionsBecomeRouteTransactions() throws Exception {
		// one-off orders of this type are approved by hand, services always by the system
		ServerTestSupport.exec("insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN) values (9851, 'Y')");
		// Type 9852 does not need manual approval.
		ServerTestSupport.exec("insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN) values (9852, 'N')");
		IRouteAssistantMgr ra = ServerTestSupport.remote(IRouteAssistantMgr.class);

		// One transaction per call, with device IDs 98511 and 98521 so that the two rows can be
		// told apart.
		ra.processOneOffOrderTransactions(null, "absadm", "1014", new java.util.ArrayList<>(List.of(transaction(9851, 98511))));
		ra.processServiceTransactions(null, "absadm", "1014", new java.util.ArrayList<>(List.of(transaction(9852, 98521))));

		// The manually approved type gives APPROVALSTATUS 0 and the other type gives 1.
		assertEquals(0, ServerTestSupport.number("select APPROVALSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 98511 and ROUTECONTROL_ID = 9851"
				+ " and ROUTETRANSACTIONTYPE_ID = 9851 and NUMBERVALUE1 = 98511"));
		assertEquals(1, ServerTestSupport.number("select APPROVALSTATUS from ROUTETRANSACTION where DEVICETRANSACTION_ID = 98521 and ROUTECONTROL_ID = 9851"
				+ " and ROUTETRANSACTIONTYPE_ID = 9852 and NUMBERVALUE1 = 98521"));
	}

	/** A service transaction that fails (it has no type) is left out; the one after it is still imported. */
	@Test
	void aFailedServiceTransactionDoesNotStopTheNextOne() throws Exception {
		// The type exists, so only the missing type on the DTO can make the first transaction
		// fail.
		ServerTestSupport.exec("insert into ROUTETRANSACTIONTYPE (ROUTETRANSACTIONTYPE_ID, APPROVEMANUALLY_YN) values (114101, 'N')");
		TransactionDTO untyped = transaction(114101, 114102);
		// Only the first DTO loses its type; the second keeps type 114101.
		untyped.setType(null);

		ServerTestSupport.remote(IRouteAssistantMgr.class).processServiceTransactions(null, "absadm", "1014",
				new java.util.ArrayList<>(List.of(untyped, transaction(114101, 114103))));

		// Only the second transaction's row, device ID 114103, is checked for.
		assertEquals(1, ServerTestSupport.number("select count(*) from ROUTETRANSACTION where DEVICETRANSACTION_ID = 114103 and ROUTETRANSACTIONTYPE_ID = 114101"));
	}

	@Test
	void aNewSmartBarcodeBecomesAGarmentOfTheWearerInventoryWithItsScan() throws Exception {
		// Builds the chain customer, department, distribution point, wearer, wearer employment and
		// wearer inventory, all with ID 9861.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9861, 9861, 'Smart customer')");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9861, 9861, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9861, 9861, 1)");
		ServerTestSupport.exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9861, 9861, 1)");
		ServerTestSupport.exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9861, 9861, 1, 9861)");
		ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9861, 9861, 9861, 9861)");
		// Route control 9861 belongs to route 9862, which the scan check expects.
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID) values (9861, 9862)");
		RouteTransaction rt = new RouteTransaction();
		rt.setStringValue1("SB9861");
		// The route transaction names the wearer inventory and route control by ID only.
		rt.setWearerInventory(new WearerInventory(9861));
		rt.setRouteControl(new RouteControl(9861));
		rt.setDateValue1(LocalDateTime.of(2026, 3, 2, 8, 15));
		TransactionDTO scanned = new TransactionDTO();
		scanned.setCustomerID(9861L);
		scanned.setLongDate1(20260302081500L);

		// The returned garment's ID is what the queries below look up.
		UniqueItemNonPool garment = ServerTestSupport.remote(IRouteAssistantMgr.class).processSmartBarcode(null, "absadm", "1014", rt, scanned, true);

		// The new unique item takes its primary ID from stringValue1 ("SB9861") and belongs to
		// wearer inventory 9861.
		assertEquals(9861, ServerTestSupport.number("select WEARERINVENTORY_ID from UNIQUEITEM where UNIQUEITEM_ID = ? and PRIMARYID = 'SB9861'", garment.getID()));
		assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?", garment.getID()));
		// Its scan must have transaction type 18 and the route of route control 9861, that is
		// 9862.
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = ? and TRANSACTIONTYPE_ID = 18 and ROUTE_ID = 9862",
				garment.getID()));
	}
}
