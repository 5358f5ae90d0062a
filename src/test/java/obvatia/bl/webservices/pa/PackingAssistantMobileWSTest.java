package obvatia.bl.webservices.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.WebServicesException;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Packing Assistant's login through RemoteBridge finds its plant by code and logs in only with the plant's
 * PACKINGASSISTANTANDROID module: refused (ERR_LOGIN_011) while the licence grants none, logged in with a licence that grants it
 * and given the plant's configuration (modules and the FINALIZEDNWITHOUTLINES setting).
 */
class PackingAssistantMobileWSTest {

	/**
	 * Re-reads the licence after each test, so the PACKINGASSISTANTANDROID grant does not carry
	 * over into the next test.
	 */
	@AfterEach
	void licenceRefusedAgain() {
		ServerMgr.getInstance().checkLicense();
	}

	private static DTOMobileDeviceInfo device() {
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setPlantCode("P1");
		device.setAppCode("PA");
		// The app reports the server's own version string, so it always matches the running
		// server.
		device.setAppVersion(AppServer.getInstance().getServerVersion(false, false));
		device.setMobileUser("ABSADM");
		return device;
	}

	@Test
	void loginNeedsThePackingAssistantModule() throws Exception {
		IPackingAssistantMobileWS pa = ServerTestSupport.remote(IPackingAssistantMobileWS.class);
		DTOMobileDeviceInfo device = device();

		// Before any grant, the login throws instead of returning an error code, and the code is
		// carried as the exception message.
		WebServicesException refused = assertThrows(WebServicesException.class, () -> pa.loginPAUserAndRetrieveData(device));
		assertEquals("ERR_LOGIN_011", refused.getMessage());

		ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
		PALoginResponseDTO answer = pa.loginPAUserAndRetrieveData(device);
		assertEquals("OK", answer.getErrorCode());
		// UNIQUEBUNDLES is at index 0 and FINALIZEDNWITHOUTLINES at index 2; the setting's value
		// is the text "0".
		assertEquals("UNIQUEBUNDLES", answer.getConfigurationList().get(0).getName());
		assertEquals("FINALIZEDNWITHOUTLINES", answer.getConfigurationList().get(2).getName());
		assertEquals("0", answer.getConfigurationList().get(2).getValue());
	}

	/** The route controls to pack of a plant department on a delivery date, with their route. */
	@Test
	void routeControlsOfTheDepartmentsNotesOfTheDay() throws Exception {
		ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, ROUTECODE, DESCRIPTION) values (3281, 'R3281', 'North')");
		// Every note gets the status of type PN and code 10, looked up rather than given as a
		// fixed id.
		String note = "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PLANTDEPARTMENT_ID, DELIVERYDATE, ROUTECONTROL_ID, STATUS_ID)"
				+ " values (?, ?, ?, DATE '2026-03-02', ?, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '10'))";
		// Ids 3281 and 3282 each give a route control and a note that uses the id as note number,
		// plant department and route control.
		for (long id = 3281; id <= 3282; id++) {
			ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID) values (?, 3281, 1)", id);
			// the second note is of another plant department
			ServerTestSupport.exec(note, id, id, id, id);
		}
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
		PARouteControlListDTO request = new PARouteControlListDTO();
		request.setPlantDepartmentID(3281);
		// The delivery date is sent as the milliseconds of local midnight on the notes' delivery
		// day.
		request.setDeliveryDate(Date.valueOf("2026-03-02").getTime());

		List<PARouteControlDTO> routeControls = ServerTestSupport.remote(IPackingAssistantMobileWS.class).getRouteControlList(device(), request)
				.getRouteControlList();

		// Only plant department 3281 is asked for, so the note of department 3282 must be left
		// out.
		assertEquals(1, routeControls.size());
		assertEquals(3281, routeControls.get(0).getRouteControlID());
		assertEquals("R3281", routeControls.get(0).getRouteCode());
	}

	/** Next note: the first note to pack of the route control; with none left an answer without a note, still OK. */
	@Test
	void nextNoteOfTheRouteControlOrNoneLeft() throws Exception {
		// Route control 36521 gets no note, which gives the case with no note left.
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID) values (36520, 1), (36521, 1)");
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, ROUTECONTROL_ID, STATUS_ID)"
				+ " values (36522, 36522, 36520, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '10'))");
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
		IPackingAssistantMobileWS pa = ServerTestSupport.remote(IPackingAssistantMobileWS.class);
		PARouteControlDTO routeControl = new PARouteControlDTO();

		routeControl.setRouteControlID(36520);
		PAPackingNoteDTO next = pa.getNextPackingNoteAutomatically(device(), routeControl, new PASystemUserDTO());
		routeControl.setRouteControlID(36521);
		PAPackingNoteDTO none = pa.getNextPackingNoteAutomatically(device(), routeControl, new PASystemUserDTO());

		assertEquals(36522, next.getPackingNoteID());
		assertEquals("OK", none.getErrorCode());
		// With no note left, the answer is still OK and the note id is 0.
		assertEquals(0, none.getPackingNoteID());
	}
}
