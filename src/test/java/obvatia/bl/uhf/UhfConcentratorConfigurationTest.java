/*
 * Fetching a UHF concentrator's configuration by code, through a proxy that carries no session.
 * The setup starts the server once and inserts concentrator GATE-9 (id 9001, plant 9071) and two
 * tag filters: 9101 is a container filter with a replacement and 9102 has none. The first test
 * asks with the code, a host and a port. It checks the returned record, the host and port written
 * back to the row, and both filters. The second test asks with an unknown code and expects
 * NoDataFoundException.
 */
package obvatia.bl.uhf;

import obvatia.ServerTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.TagFilterDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.NoDataFoundException;

/**
 * A UHF concentrator, calling without a session, fetches its configuration (its record and the
 * tag filters) by its code; its host and port are stored.
 */
class UhfConcentratorConfigurationTest {

	/**
	 * Created once in setUp and shared by both tests.
	 */
	private static IUHFConcentratorMgr concentratorMgr;

	@BeforeAll
	static void setUp() throws Exception {
		ServerTestSupport.start();
		concentratorMgr = ServerTestSupport.remoteWithoutSession(IUHFConcentratorMgr.class);
		ServerTestSupport.exec("insert into UHFCONCENTRATOR (UHFCONCENTRATOR_ID, CODE, DESCRIPTION, PLANT_ID, CONSOLEADDRESS) values (9001, 'GATE-9', 'Gate 9', 9071, 'http://localhost:8091')");
		ServerTestSupport.exec("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG) values (9101, 'E200', 'E2', 'XX', 3, 'Y')");
		// The null replacement columns are what the empty-text check below relies on.
		ServerTestSupport.exec("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG) values (9102, '3034', null, null, 0, 'N')");
	}

	@Test
	void concentratorGetsItsRecordAndTheTagFilters() throws Exception {
		ConcentratorRequestDTO request = new ConcentratorRequestDTO();
		request.setCode("GATE-9");
		request.setHostName("localhost");
		request.setPort(4712);
		UhfConcentratorConfigurationResponseDTO response = concentratorMgr.getUhfConcentratorConfiguration(request);

		assertEquals(9001L, response.getConcentratorID());
		assertEquals("http://localhost:8091", response.getConsoleAddress());
		assertEquals(9071L, response.getPlantID());
		// HOSTNAME, a space and PORT are joined in SQL: "localhost" and 4712 give "localhost
		// 4712", which shows that the request's host and port were stored.
		assertEquals("localhost 4712", obvatia.bl.garment.GarmentTestData.string("select HOSTNAME || ' ' || PORT from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = 9001"));
		List<TagFilterDTO> filters = response.getTagFilterList().getTagFilters();
		// At least two, not exactly two, which allows for other filter rows, so each filter is
		// found by its prefix and not by its position.
		assertTrue(filters.size() >= 2);
		TagFilterDTO container = filters.stream().filter(f -> "E200".equals(f.getScanPrefixFilter())).findFirst().get();
		assertTrue(container.isContainerTag());
		assertEquals("XX", container.getReplaceWith());
		assertEquals(3, container.getRssiOffset());
		// a filter without replacement reads as an empty replacement text
		assertEquals("", filters.stream().filter(f -> "3034".equals(f.getScanPrefixFilter())).findFirst().get().getReplaceWith());
	}

	@Test
	void unknownConcentratorIsRefused() {
		// Only a code is set; no host or port is sent with this request.
		ConcentratorRequestDTO request = new ConcentratorRequestDTO();
		request.setCode("NOT-THERE");
		assertThrows(NoDataFoundException.class, () -> concentratorMgr.getUhfConcentratorConfiguration(request));
	}
}
