/*
 * Exercises the Inwatec packing checks three ways. The first is the whole setPackingStatus call
 * through the remote interface, with seeded data and a granted module licence. The second calls
 * InwatecValidator bean methods directly inside ServerTestSupport.inTransaction. The third builds
 * the answer JSON from DTOPackingNoteProcessResult. The statusChange helper feeds a previous and a
 * requested external status to validateExternalPackingStatusChange and returns the code left on a
 * fresh result. In the cases asserted that code is 0 for an allowed step and 5 for a refused one.
 */
package obvatia.bl.webservices.rest.inwatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.exceptions.RestValidationException;

import org.junit.jupiter.api.Test;

/** The Inwatec checks of a packing request (plant, status change) and the answer sent back. */
class InwatecValidatorTest {

	/**
	 * From the packing system, behind its module: a packed note on a workstation of the plant department that prints
	 * stickers, records the weight, scans containers and has its weighing category and print setup is processed (printed)
	 * and put on a new consignment note of its customer (consignment note level 1).
	 */
	@Test
	void packedNoteGetsItsConsignmentNote() throws Exception {
		// This user-group link is removed again in the finally block, whether or not the call
		// succeeds.
		ServerTestSupport.exec("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID) values (9871, 1, 1)");
		ServerTestSupport.exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9871, 'INW9871')");
		// The workstation code INW9871 is what the request sends as station number;
		// DEFAULTWEIGHINGCATEGCODE INW9871 points at the weighing category inserted just above.
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID, PRINTCONTAINERSTICKER, "
				+ "DELNOTERECORDWEIGHT, ALLOWSCANCONTAINERS, DEFAULTWEIGHINGCATEGCODE) values (9871, 'INW9871', 1, 1, 1, 'Y', 'Y', 'Y', 'INW9871')");
		ServerTestSupport.exec("insert into PREDEFINEDREPORT (PREDEFINEDREPORT_ID, CODE, RPTFILENAME) values (9871, 'INW', 'ContainerSticker.rpt')");
		ServerTestSupport.exec("insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, PREDEFINEDREPORTSETTINGS_ID, WORKSTATION_ID, FORMCODE) "
				+ "values (9871, 9871, 9871, 'InwatecPrintSetup')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE, CONSIGNMENTNOTELEVEL) values (9871, 9871, 'Inwatec', 1, 'Y', 1)");
		ServerTestSupport.exec("insert into CONTAINER (CONTAINER_ID, PRIMARYID, TAREWEIGHT) values (9871, 'CT9871', 10)");
		// The note starts at EXTERNALSTATUS 1 and the request asks for 2, the step that
		// statusChange(1, 2) shows as allowed with code 0.
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PLANTDEPARTMENT_ID, PROCESSBUSINESSUNIT_ID, EXTERNALSTATUS, "
				+ "CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, DELIVERYPOINT_ID) values (9871, 9871, 1, 1, 1, 1, 9871, DATE '2099-01-02', 9871, 9871)");
		DTOPackingNoteInwatecRequest request = new DTOPackingNoteInwatecRequest();
		request.setPlantCode("P1");
		request.setPackingDepartmentCode("PACK");
		request.setStationNumber("INW9871");
		request.setPackingNoteNumber(9871);
		request.setPackingStatus(2);
		request.setTransportItemID("CT9871");
		request.setGrossWeight(10);
		// The module is granted before the call; ServerMgr.checkLicense runs in finally whether
		// the call passes or fails.
		ModuleLicenceTest.grant(ModuleLicenceTest.licence("INWATECCLEANPACKING", null));
		try {
			String answer = ServerTestSupport.remote(IInwatecInterfaceMgr.class).setPackingStatus(request);
			// validationCode 0 in the answer JSON is the same code that statusChange returns for
			// an allowed step.
			assertTrue(answer.contains("\"validationCode\":0"), answer);
		} finally {
			ServerMgr.getInstance().checkLicense();
			ServerTestSupport.exec("delete from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = 9871");
		}
		assertEquals(2, ServerTestSupport.number("select EXTERNALSTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9871"));
		// The join requires the note's CONSIGNMENTNOTE_ID to point at a consignment note of
		// customer 9871, the note's own customer.
		assertEquals(1, ServerTestSupport.number("select count(*) from CONSIGNMENTNOTE CN, PACKINGNOTE PN where PN.PACKINGNOTE_ID = 9871 "
				+ "and CN.CONSIGNMENTNOTE_ID = PN.CONSIGNMENTNOTE_ID and CN.CUSTOMER_ID = 9871"));
		// Transport item CT9871 resolves to container 9871, which is linked to the note with
		// weighing category 9871, the one the workstation names.
		assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = 9871 and CONTAINER_ID = 9871 and WEIGHINGCATEGORY_ID = 9871"));
	}

	@Test
	void unknownPlantIsABadRequest() throws Exception {
		// inTransaction hands back the lambda's value, here the exception caught by assertThrows,
		// so it can be inspected outside the transaction.
		RestValidationException e = ServerTestSupport.inTransaction(() -> assertThrows(RestValidationException.class,
				() -> ServerTestSupport.bean(InwatecValidator.class).createDTOInwatecValidationInfo("NOPLANT", "PD1")));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
		assertEquals("Plant NOPLANT does not exist.", e.getMessage());
	}

	@Test
	void missingPlantCodeIsABadRequest() throws Exception {
		RestValidationException e = ServerTestSupport.inTransaction(() -> assertThrows(RestValidationException.class,
				() -> ServerTestSupport.bean(InwatecValidator.class).createDTOInwatecValidationInfo("", "PD1")));
		assertEquals(RestApiStatusCode.BAD_REQUEST, e.getStatusCode());
	}

	@Test
	void packingStatusMovesOnlyFromNotStartedToInProgressToPacked() throws Exception {
		// Only single forward steps, 0 to 1 and 1 to 2, give 0; skipping a step (0 to 2) or going
		// back (2 to 1) gives 5.
		assertEquals(0, statusChange(0, 1));
		assertEquals(0, statusChange(1, 2));
		assertEquals(5, statusChange(0, 2));
		assertEquals(5, statusChange(2, 1));
	}

	@Test
	void answerCarriesTheValidationCode() {
		DTOPackingNoteInwatecRequest request = new DTOPackingNoteInwatecRequest();
		request.setPackingNoteNumber(4711);
		request.setPackingStatus(2);
		// No validator runs here and the code is set by hand, so only the JSON shaping of the note
		// number and the code is tested.
		DTOPackingNoteProcessResult result = new DTOPackingNoteProcessResult(request);
		result.setValidationCode((short) 1);
		String answer = result.getResponseMessage();
		assertTrue(answer.contains("\"packingNoteNumber\":4711") && answer.contains("\"validationCode\":1"), answer);
	}

	/**
	 * Builds validation info carrying only the previous and requested statuses, runs the validator
	 * on it in a transaction, and returns the code the validator left on the result.
	 */
	private static int statusChange(int previous, int requested) throws Exception {
		DTOInwatecValidationInfo info = new DTOInwatecValidationInfo();
		info.setPreviousExternalPackingStatus(previous);
		info.setExternalPackingStatus(requested);
		DTOPackingNoteProcessResult result = new DTOPackingNoteProcessResult(new DTOPackingNoteInwatecRequest());
		// The lambda returns null only because inTransaction expects a value back.
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(InwatecValidator.class).validateExternalPackingStatusChange(info, result);
			return null;
		});
		return result.getValidationCode();
	}
}
