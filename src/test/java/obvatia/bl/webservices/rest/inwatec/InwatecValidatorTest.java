package obvatia.bl.webservices.rest.inwatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.exceptions.RestValidationException;

import org.junit.jupiter.api.Test;

/** MW10: the Inwatec checks of a packing request (plant, status change) and the answer sent back. */
class InwatecValidatorTest {

	@Test
	void unknownPlantIsABadRequest() throws Exception {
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
		DTOPackingNoteProcessResult result = new DTOPackingNoteProcessResult(request);
		result.setValidationCode((short) 1);
		String answer = result.getResponseMessage();
		assertTrue(answer.contains("\"packingNoteNumber\":4711") && answer.contains("\"validationCode\":1"), answer);
	}

	private static int statusChange(int previous, int requested) throws Exception {
		DTOInwatecValidationInfo info = new DTOInwatecValidationInfo();
		info.setPreviousExternalPackingStatus(previous);
		info.setExternalPackingStatus(requested);
		DTOPackingNoteProcessResult result = new DTOPackingNoteProcessResult(new DTOPackingNoteInwatecRequest());
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(InwatecValidator.class).validateExternalPackingStatusChange(info, result);
			return null;
		});
		return result.getValidationCode();
	}
}
