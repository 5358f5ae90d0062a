package obvatia.bl.webservices.msl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dto.msl.ShipmentListMatDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;

import org.junit.jupiter.api.Test;

/** MW8: the MSL Angular app logs in and scans mat carry units onto a mat shipment list. */
class MatShipmentListServiceTest {

	@Test
	void loginAskingForTheConfigurationMustChooseBusinessUnitAndWorkstation() throws Exception {
		MSLLoginRequestDTO request = new MSLLoginRequestDTO();
		request.setRequestedConfig(true);
		MSLLoginResponseDTO response = ServerTestSupport.inTransaction(
				() -> ServerTestSupport.bean(MatShipmentListService.class).login(request));
		assertEquals("ERR_BU_WS", response.getErrorCode());
	}

	@Test
	void scanWithoutContainerIdConfigurationIsRefused() throws Exception {
		ScanMatCarryUnitRequestDTO request = new ScanMatCarryUnitRequestDTO();
		request.setShipmentListMat(new ShipmentListMatDTO());
		request.setIdCode("MAT-0001");
		String code = ServerTestSupport.inTransaction(
				() -> ServerTestSupport.bean(MatShipmentListService.class).scanMatCartyUnit(request).getErrorCode());
		assertEquals("ERR_MSL_002", code);
	}
}
