package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.ABSModules;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.uhf.IUHFConcentratorMgr;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.bl.webservices.rest.inwatec.IInwatecInterfaceMgr;
import obvatia.exceptions.RestValidationException;
import obvatia.license.LicInfo;

import java.sql.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The licensed modules per plant come from the granted licence (its plants and their modules);
 * while the licence server refuses, no module is licensed. Each module-gated job is run behind its
 * gate with a licence that the test builds and hands to the server as a granted licence arrives;
 * after each test the licence is asked for again (and refused). The parts' tests of module-gated
 * jobs build and grant their licence with {@link #licence} and {@link #grant}.
 */
public class ModuleLicenceTest {

	/** A licence of plant P1 (id 1) running a year, with the modules given as code, value, code, value, ... */
	public static LicInfo licence(String... codesAndValues) {
		// codesAndValues must have an even length; with an odd one, codesAndValues[i + 1] runs
		// past the end of the array.
		PlantInfo plant = new PlantInfo();
		plant.setID(1);
		plant.setCode("P1");
		plant.setName("Plant 1");
		for (int i = 0; i < codesAndValues.length; i += 2) {
			Module module = new Module();
			module.setCode(codesAndValues[i]);
			module.setValue(codesAndValues[i + 1]);
			plant.getModuleList().add(module);
		}
		LicInfo licInfo = new LicInfo();
		// 365L keeps the arithmetic in long: 365 * 24 * 3600 * 1000 = 31,536,000,000 does not fit
		// in an int.
		licInfo.setExpireDate(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		licInfo.getPlants().add(plant);
		return licInfo;
	}

	public static void grant(LicInfo licInfo) {
		// The server is started first, so grant also works as the first call of a test.
		ServerTestSupport.start();
		ServerMgr.getInstance().useLicense(licInfo);
	}

	@AfterEach
	void licenceRefusedAgain() {
		// The licence server refuses, so the next test starts with no module licensed.
		ServerMgr.getInstance().checkLicense();
	}

	@Test
	void modulesOfTheGrantedLicenceAndNoneWhenRefused() throws Exception {
		grant(licence("UHFREADER", "3", "WS_CUSTOMER", null));
		ServerMgr server = ServerMgr.getInstance();
		// The results are 0 for a module of the licence, 2 for a module or plant absent from it,
		// and 1 (below) for the module of an expired licence.
		assertEquals(0, server.checkForModuleAvailability("P1", ABSModules.WS_CUSTOMER));
		assertEquals(2, server.checkForModuleAvailability("P1", ABSModules.ITEMDISPENSE));
		assertEquals(2, server.checkForModuleAvailability("P2", ABSModules.WS_CUSTOMER));
		assertEquals("3", AppServer.getInstance().getModuleValueForPlant("P1", ABSModules.UHFREADER));
		// A module granted with a null value reads as an empty string.
		assertEquals("", AppServer.getInstance().getModuleValueForPlant("P1", ABSModules.WS_CUSTOMER));
		assertEquals(1, server.getModulesPerPlant(1).stream().filter(m -> "UHFREADER".equals(m.getCode())).count());

		LicInfo expired = licence("WS_CUSTOMER", null);
		expired.setExpireDate(Date.valueOf("2020-01-01"));
		grant(expired);
		assertEquals(1, server.checkForModuleAvailability("P1", ABSModules.WS_CUSTOMER));
		assertFalse(AppServer.getInstance().hasModuleForPlant("P1", ABSModules.WS_CUSTOMER));

		// Asking the licence server again drops the granted licence: every module reads as absent
		// and the module lists empty.
		server.checkLicense();
		assertEquals(2, server.checkForModuleAvailability("P1", ABSModules.UHFREADER));
		assertEquals("", AppServer.getInstance().getModuleValueForPlant("P1", ABSModules.UHFREADER));
		assertTrue(AppServer.getInstance().retrieveModuleLists().isEmpty());
	}

	/** A plant with more concentrators than its UHFREADER module allows is reported; without the module nothing is checked. */
	@Test
	void concentratorsBeyondTheLicensedNumberAreReported() throws Exception {
		ServerTestSupport.exec("insert into UHFCONCENTRATOR (UHFCONCENTRATOR_ID, CODE, PLANT_ID, CONSOLEADDRESS) values (9851, 'GATE-851', 1, 'http://gate851:8091')");
		IUHFConcentratorMgr concentrators = ServerTestSupport.remoteWithoutSession(IUHFConcentratorMgr.class);
		// Without UHFREADER nothing is checked, so there is no report.
		assertNull(concentrators.getConcentratorLicenseExceedingInfo("P1"));
		// A value of "0" allows no concentrator, so at least the inserted one exceeds it.
		grant(licence("UHFREADER", "0"));
		assertEquals(0, concentrators.getConcentratorLicenseExceedingInfo("P1").getLicenseMaxValue());
		assertTrue(concentrators.getConcentratorLicenseExceedingInfo("P1").getLicenseExceededValue() >= 1);
	}

	/**
	 * Inwatec's packing priority list is served only with the plant's INWATECCLEANPACKING module; past the module the
	 * plant department must belong to the plant and the plant to the user's group (its business units): then the open notes of
	 * the department come back.
	 */
	@Test
	void inwatecPriorityListWithItsModule() throws Exception {
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PLANTDEPARTMENT_ID, DELIVERYDATE) values (9861, 9861, 1, 1, DATE '2099-01-01')");
		IInwatecInterfaceMgr inwatec = ServerTestSupport.remote(IInwatecInterfaceMgr.class);
		RestValidationException refused = assertThrows(RestValidationException.class, () -> inwatec.getPackingPriorityList("P1", "PACK"));
		assertEquals(RestApiStatusCode.FORBIDDEN, refused.getStatusCode());
		grant(licence("INWATECCLEANPACKING", null));
		// A department code unknown to the plant gives BAD_REQUEST once the module is granted.
		assertEquals(RestApiStatusCode.BAD_REQUEST, assertThrows(RestValidationException.class, () -> inwatec.getPackingPriorityList("P1", "NOPACK")).getStatusCode());
		RestValidationException notTheUsers = assertThrows(RestValidationException.class, () -> inwatec.getPackingPriorityList("P1", "PACK"));
		assertEquals(RestApiStatusCode.FORBIDDEN, notTheUsers.getStatusCode());
		assertNotEquals(refused.getMessage(), notTheUsers.getMessage());
		// This links user group 1 to business unit 1, so the plant belongs to the user's group.
		// The row is deleted in finally because the database is shared.
		ServerTestSupport.exec("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (9861, 1, 1)");
		try {
			String list = inwatec.getPackingPriorityList("P1", "PACK");
			// The list starts with the note number and its delivery date, separated by ';'.
			assertTrue(list.startsWith("9861;2099-01-01"), list);
		} finally {
			ServerTestSupport.exec("delete from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = 9861");
		}
	}
}
