package obvatia.bl.webservices.bpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAScanHiveLocationRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatsForPack2RequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.request.RestMobileDeviceInfoDTO;
import obvatia.dto.bpa.response.BPADeliveryDayDTO;
import obvatia.dto.bpa.response.BPARouteControlBulkPacking;
import obvatia.dto.bpa.response.BPAScanMatResponseDTO;

import org.junit.jupiter.api.Test;

/** The Bulk Packing Assistant logs in behind its module, lists the coming delivery days of its plant with their count of route controls, and scans mats. */
class BulkPackingAssistantMobileWSTest {

	@Test
	void deliveryDaysWithOpenNotesOnRouteControls() throws Exception {
		String insert = "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE)"
				+ " values (?, ?, 1, ?, 1, DATE '2999-01-04')";
		ServerTestSupport.exec(insert, 9401, 9401, 9411);
		ServerTestSupport.exec(insert, 9402, 9402, 9411);
		ServerTestSupport.exec(insert, 9403, 9403, 9412);
		BPADeliveryDayRequestDTO request = new BPADeliveryDayRequestDTO();
		request.setRestMobileDeviceInfoDTO(new RestMobileDeviceInfoDTO());
		request.getRestMobileDeviceInfoDTO().setPlantCode("P1");
		List<BPADeliveryDayDTO> days = ServerTestSupport.remote(IBulkPackingAssistantMgr.class).getDeliveryDaysForBPA(request).getDeliveryDayList();
		BPADeliveryDayDTO last = days.get(days.size() - 1);
		assertEquals(java.sql.Date.valueOf("2999-01-04").getTime(), last.getDeliveryDate());
		assertEquals(2, last.getNumberOfRouteControls());
	}

	/**
	 * Pack step 2: the lines of a route control's bulk packing (per stop and product, made on its first call) are listed
	 * with their stop, product, customer, bundle size and quantities. (The first call's merge that makes them correlates a
	 * derived table with the route control, which H2 does not run, so the test puts the line in as the merge makes it.)
	 */
	@Test
	void bulkPackingLinesPerStopOfARouteControl() throws Exception {
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE) values (9421, 1, DATE '2098-03-05')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9421, 9421, 'Bulk Stop', 'Y')");
		ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER, STATUS) values (9421, 9421, 9421, 7, 0)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, BULKPACKINGACTIVESTOCKTYPE) values (9421, 'MAT9421', 1)");
		ServerTestSupport.exec("insert into ROUTECONTROLBULKPACKSTOP (ROUTECONTROLBULKPACKSTOP_ID, ROUTECONTROL_ID, STOPNUMBER, STOP_ID, PRODUCT_LINK_ID, "
				+ "SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, BUNDLESIZE, TYPE, QUANTITYTOBEPACKED, ACTIVE) values (9421, 9421, 7, 9421, 9421, 9421, 9421, 5, 1, 12, 'Y')");
		BPABulkPackingRequestDTO request = new BPABulkPackingRequestDTO();
		request.setRouteControlId(9421);
		List<BPARouteControlBulkPacking> lines = ServerTestSupport.remote(IBulkPackingAssistantMgr.class).getBulkPackingLinesForBPA2(request).getRcBulkPackingList();
		assertEquals(1, lines.size());
		assertEquals(7, lines.get(0).getStopNumber());
		assertEquals("MAT9421", lines.get(0).getProductCode());
		assertEquals("Bulk Stop", lines.get(0).getCustomerName());
		assertEquals(5, lines.get(0).getBundleSize());
		assertEquals(12, lines.get(0).getQuantityToBePacked());
	}

	/** Log in: only with the plant's BULKPACKINGASSISTANT module (else ERR_LOGIN_008); the answer carries the app's settings. */
	@Test
	void loginWithItsModule() throws Exception {
		BPASystemUserRequestDTO login = new BPASystemUserRequestDTO();
		login.setRestMobileDeviceInfoDTO(device());
		login.getRestMobileDeviceInfoDTO().setBusinessUnitCode("BU1");
		login.getRestMobileDeviceInfoDTO().setSystemUser("ABSADM");
		login.getRestMobileDeviceInfoDTO().setAppVersion(AppServer.getInstance().getServerVersion(false, false));
		IBulkPackingAssistantMgr bpa = ServerTestSupport.remote(IBulkPackingAssistantMgr.class);
		assertEquals("ERR_LOGIN_008", bpa.login(login).getErrorCode());
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("BULKPACKINGASSISTANT", null));
		try {
			assertEquals("OK", bpa.login(login).getErrorCode());
			assertEquals("1234", bpa.login(login).getSystemSettings().get("SETTINGSPASSWORDBPA"));
		} finally {
			ServerMgr.getInstance().checkLicense();
		}
	}

	/** Scan mats: a mat already stored in the active stock is refused (ERR_SCAN_004) with its section and location. */
	@Test
	void scannedMatAlreadyStoredShowsItsLocation() throws Exception {
		ServerTestSupport.exec("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, FORMAT, PACKAGETYPE) values (9432, 'MNNNN', 1)");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, BULKPACKINGACTIVESTOCKTYPE) values (9432, 'MAT9432', 1)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9432, 9432, 'Mat Owner', 'Y')");
		ServerTestSupport.exec("insert into ACTIVESTOCKLOCATION (ACTIVESTOCKLOCATION_ID, SECTION, LOCATION) values (9432, 'S2', 'L7')");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, RELATEDCUSTOMER_ID, PRODUCT_ID, ACTIVESTOCKLOCATION_ID, STATUS_ID)"
				+ " values (9432, 'M9432', 1, 9432, 9432, 9432, 1)");
		BPAScanMatRequestDTO scan = new BPAScanMatRequestDTO();
		scan.setRestMobileDeviceInfoDTO(device());
		scan.setIdCode("M9432");
		BPAScanMatResponseDTO answer = ServerTestSupport.remote(IBulkPackingAssistantMgr.class).scanMat(scan);
		assertEquals("ERR_SCAN_004", answer.getErrorCode());
		assertEquals("S2 L7 Mat Owner", answer.getSection() + " " + answer.getLocation() + " " + answer.getCustomer());
	}

	/** Pack step 2: a mat whose ID code is in no configured range is refused (ERR_SCAN_001), even when it fits the line. */
	@Test
	void matOutOfRangeRefusedForPack2() throws Exception {
		ServerTestSupport.exec("insert into STOP (STOP_ID) values (96000)");
		ServerTestSupport.exec("insert into ROUTECONTROLBULKPACKSTOP (ROUTECONTROLBULKPACKSTOP_ID, STOP_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID) values (96000, 96000, 96000, 96000)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (96000, 'K96000', 96000, 96000)");
		BPAScanMatsForPack2RequestDTO scan = new BPAScanMatsForPack2RequestDTO();
		scan.setRestMobileDeviceInfoDTO(device());
		scan.setIdCode("K96000");
		scan.setBulkPackingLineID(96000);
		assertEquals("ERR_SCAN_001", ServerTestSupport.remote(IBulkPackingAssistantMgr.class).scanMatsForPack2(scan).getErrorCode());
	}

	/** Scan a hive location from a device whose business unit code is unknown: no location configuration matches (ERR_LOCATION_001). */
	@Test
	void locationScanWithAnUnknownBusinessUnit() throws Exception {
		BPAScanHiveLocationRequestDTO scan = new BPAScanHiveLocationRequestDTO();
		scan.setRestMobileDeviceInfoDTO(device());
		scan.getRestMobileDeviceInfoDTO().setBusinessUnitCode("BU114201");
		scan.setScannedActiveStockLocationIdCode("L114201");
		assertEquals("ERR_LOCATION_001", ServerTestSupport.remote(IBulkPackingAssistantMgr.class).scanActiveStockLocation(scan).getErrorCode());
	}

	private static RestMobileDeviceInfoDTO device() {
		RestMobileDeviceInfoDTO device = new RestMobileDeviceInfoDTO();
		device.setPlantCode("P1");
		return device;
	}
}
