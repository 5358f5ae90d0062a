package obvatia.bl.uhf;

import obvatia.ServerTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.dal.uhf.PDUHFConcentrator;
import obvatia.dal.uhf.PDUHFTagFilter;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.TagFilterDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.NoDataFoundException;

/**
 * UH1: a UHF concentrator fetches its configuration (its record and the tag filters) by its code.
 */
class UhfConcentratorConfigurationTest {

	private static UHFConcetratorService service;

	@BeforeAll
	static void setUp() throws Exception {
		ServerTestSupport.start();
		service = new UHFConcetratorService();
		// the two delegates that Spring's DependencyInjector sets in the server
		inject(service, "pdUhfConcentrator", new PDUHFConcentrator());
		inject(service, "pdUhfTagFilter", new PDUHFTagFilter());
		ServerTestSupport.exec("insert into UHFCONCENTRATOR (UHFCONCENTRATOR_ID, CODE, DESCRIPTION, PLANT_ID, CONSOLEADDRESS) values (9001, 'GATE-9', 'Gate 9', 9071, 'http://localhost:8091')");
		ServerTestSupport.exec("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG) values (9101, 'E200', 'E2', 'XX', 3, 'Y')");
		ServerTestSupport.exec("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG) values (9102, '3034', null, null, 0, 'N')");
	}

	private static void inject(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void concentratorGetsItsRecordAndTheTagFilters() throws Exception {
		ConcentratorRequestDTO request = new ConcentratorRequestDTO();
		request.setCode("GATE-9");
		request.setHostName("localhost");
		request.setPort(4712);
		UhfConcentratorConfigurationResponseDTO response = ServerTestSupport.inTransaction(() -> service.getUhfConcentratorConfiguration(request));

		assertEquals(9001L, response.getConcentratorID());
		assertEquals("http://localhost:8091", response.getConsoleAddress());
		assertEquals(9071L, response.getPlantID());
		List<TagFilterDTO> filters = response.getTagFilterList().getTagFilters();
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
		ConcentratorRequestDTO request = new ConcentratorRequestDTO();
		request.setCode("NOT-THERE");
		assertThrows(NoDataFoundException.class, () -> ServerTestSupport.inTransaction(() -> service.getUhfConcentratorConfiguration(request)));
	}
}
