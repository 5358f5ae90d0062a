/*
 * Each test calls IMatShipmentListMgr through ServerTestSupport.remote, then checks the returned
 * error code or rows read back with SQL. Login and saveConfiguration are driven with an unset or
 * non-matching business unit and workstation. getMatShipmentList reads a seeded completed list,
 * and scanMatCartyUnit gets an empty list DTO. addMatShipmentList creates a list whose stored
 * number is then checked. Seeded rows use ID 9501 and remarks beginning with MW8, so the queries
 * can pick them out from other data.
 */
package obvatia.bl.webservices.msl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.msl.ShipmentListMatDTO;
import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListDTO;
import obvatia.dto.msl.request.AddShipmentListMatRequestDTO;
import obvatia.dto.msl.request.MSLConfigurationRequestDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The MSL Angular app, through RemoteBridge, logs in (a business unit and workstation must be
 * chosen, and fit, ERR_BU_WS), lists the mat shipment lists of a
 * business unit with their status text, creates a list numbered per business unit, and scans mat carry units onto a list.
 */
class MatShipmentListServiceTest {

	@Test
	void loginAskingForTheConfigurationMustChooseBusinessUnitAndWorkstation() throws Exception {
		MSLLoginRequestDTO request = new MSLLoginRequestDTO();
		// Only the configuration flag is set; asking for the configuration with neither business
		// unit nor workstation chosen is answered with ERR_BU_WS.
		request.setRequestedConfig(true);
		assertEquals("ERR_BU_WS", ServerTestSupport.remote(IMatShipmentListMgr.class).login(request).getErrorCode());
	}

	@Test
	void workstationOutsideTheBusinessUnitIsRefused() throws Exception {
		MSLConfigurationRequestDTO request = new MSLConfigurationRequestDTO();
		// The negative IDs are expected to match no stored business unit or workstation, so the
		// pair cannot fit.
		request.setBusinessUnitID(-5);
		request.setWorkstationID(-6);
		assertEquals("ERR_BU_WS", ServerTestSupport.remote(IMatShipmentListMgr.class).saveConfiguration(request).getErrorCode());
	}

	@Test
	void completedListsOfTheBusinessUnitWithTheirStatusText() throws Exception {
		// STATUS_ID is selected from the STATUS row of type SL and code 30 rather than written as
		// a fixed number, so the list gets whatever ID that status has in the test database.
		ServerTestSupport.exec("insert into SHIPMENTLISTMAT (SHIPMENTLISTMAT_ID, SHIPFROMBUSINESSUNIT_ID, SHIPMENTLISTNUMBER, STATUS_ID, SHIPTOBUSINESSUNIT_ID, CREATIONDATE, COMPLETIONDATE, REMARK)"
				+ " select 9501, 1, '9501', STATUS_ID, 1, current_date, current_date, 'MW8 list' from STATUS where STATUSTYPE = 'SL' and CODE = '30'");
		MatShipmentListRequestDTO request = new MatShipmentListRequestDTO();
		// Status 30, ship-from unit 1 and number 9501 together narrow the result to the one seeded
		// list, which is why a size of exactly 1 is expected.
		request.setStatus("30");
		request.setShipFromBusinessUnit(new MSLBusinessUnitDTO(1));
		request.setNumber(9501);

		List<MatShipmentListDTO> lists = ServerTestSupport.remote(IMatShipmentListMgr.class).getMatShipmentList(request).getMslList();

		assertEquals(1, lists.size());
		// SHIPMENTLISTNUMBER was stored as the string '9501' and comes back as the numeric note
		// number 9501.
		assertEquals(9501, lists.get(0).getNoteNumber());
		assertEquals("Completed", lists.get(0).getStatus().getDescription());
	}

	@Test
	void scanWithoutContainerIdConfigurationIsRefused() throws Exception {
		ScanMatCarryUnitRequestDTO request = new ScanMatCarryUnitRequestDTO();
		// The list DTO has no fields set, so the ID code alone reaches the scan and the answer
		// must be ERR_MSL_002.
		request.setShipmentListMat(new ShipmentListMatDTO());
		request.setIdCode("MAT-0001");
		assertEquals("ERR_MSL_002", ServerTestSupport.remote(IMatShipmentListMgr.class).scanMatCartyUnit(request).getErrorCode());
	}

	@Test
	void aNewListOfTheBusinessUnitTakesItsNextNumber() throws Exception {
		MSLBusinessUnitDTO bu1 = new MSLBusinessUnitDTO(1);
		bu1.setCode("BU1");
		ShipmentListMatDTO list = new ShipmentListMatDTO();
		list.setShipFromBusinessUnit(bu1);
		// The same business unit is both ship-from and ship-to; no list number is set, so the
		// server must assign it.
		list.setShipToBusinessUnit(bu1);
		list.setRemark("MW8 new list");
		AddShipmentListMatRequestDTO request = new AddShipmentListMatRequestDTO();
		request.setShipmentListMatDTO(list);

		AddShipmentListMatResponseDTO response = ServerTestSupport.remote(IMatShipmentListMgr.class).addMatShipmentList(request);

		// The server's error message is the assertion's failure text, so a non-OK answer shows its
		// reason.
		assertEquals("OK", response.getErrorCode(), response.getErrorMessage());
		// The query checks only that the stored list received some SHIPMENTLISTNUMBER above zero,
		// not a particular value.
		assertEquals(1, ServerTestSupport.number("select count(*) from SHIPMENTLISTMAT where REMARK = 'MW8 new list' and SHIPMENTLISTNUMBER > 0"));
	}
}
