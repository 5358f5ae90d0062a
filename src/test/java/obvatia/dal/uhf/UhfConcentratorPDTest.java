/*
 * Tests the UHF persistence classes directly, creating them with new rather than fetching them as
 * beans, after starting the server support once for the class. Concentrators are created and
 * looked up by code, and reader configurations are resolved from workstations. Reader status is
 * combined per production process buffer. The three plants seeded in setUp serve every test, and
 * each test uses its own codes and ids.
 */
package obvatia.dal.uhf;

import obvatia.ServerTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;

/**
 * The UHF concentrator and reader data that the concentrator jobs and the UHF monitor read and
 * write, on the database stand-in.
 */
class UhfConcentratorPDTest {

	/**
	 * Created once in setUp and reused by every test.
	 */
	private static PDUHFConcentrator pdConcentrator;
	private static PDUhfReaderConfiguration pdReaderConfiguration;
	private static PDUHFReaderStatus pdReaderStatus;

	@BeforeAll
	static void setUp() throws Exception {
		// Starts the server support before the persistence objects are created and the plants are
		// inserted.
		ServerTestSupport.start();
		pdConcentrator = new PDUHFConcentrator();
		pdReaderConfiguration = new PDUhfReaderConfiguration();
		pdReaderStatus = new PDUHFReaderStatus();
		// Plant 9073 gets a concentrator in the first test and 9072 gets none. Plant 9071 holds
		// the concentrator and reader configuration of the second test.
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE, NAME) values (9071, 'P9071', 'UHF plant')");
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE, NAME) values (9072, 'P9072', 'Other plant')");
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE, NAME) values (9073, 'P9073', 'Gate plant')");
	}

	@Test
	void concentratorRegistersHostAndPortByCode() throws Exception {
		long id = ServerTestSupport.inTransaction(() -> {
			UHFConcentrator c = new UHFConcentrator();
			c.setCode("CONC-1");
			c.setDescription("Soil room");
			c.setPlant(new Plant(9073));
			c.setConsoleAddress("http://localhost:8090");
			// create returns the new concentrator's id, which is compared with the lookup by code
			// below.
			return pdConcentrator.create(c);
		});
		ServerTestSupport.inTransaction(() -> {
			// Host name and port are set by code in a separate transaction.
			pdConcentrator.updateHostNameAndPort("CONC-1", "localhost", 4711);
			return null;
		});
		UHFConcentrator read = ServerTestSupport.inTransaction(() -> pdConcentrator.getUHFConcentratorByCode("CONC-1"));
		assertEquals(id, read.getID());
		assertEquals("localhost", read.getHostName());
		assertEquals(4711, read.getPort());
		assertEquals(9073L, read.getPlant().getID());
		// An unknown code yields null rather than an exception.
		assertNull(ServerTestSupport.inTransaction(() -> pdConcentrator.getUHFConcentratorByCode("NO-SUCH")));
		// The count is per plant code: P9073 has the one concentrator created above, and P9072 has
		// none.
		assertEquals(1, (int) ServerTestSupport.inTransaction(() -> pdConcentrator.getNumberOfConcentratorOnPlant("P9073")));
		assertEquals(0, (int) ServerTestSupport.inTransaction(() -> pdConcentrator.getNumberOfConcentratorOnPlant("P9072")));
	}

	@Test
	void readerConfigurationOfWorkstationAndItsConcentrator() throws Exception {
		long concentratorID = ServerTestSupport.inTransaction(() -> {
			UHFConcentrator c = new UHFConcentrator();
			c.setCode("CONC-2");
			c.setPlant(new Plant(9071));
			return pdConcentrator.create(c);
		});
		// The reader configuration points at the concentrator just created, whose id was captured
		// from the first transaction.
		long configID = ServerTestSupport.inTransaction(() -> {
			UhfReaderConfiguration rc = new UhfReaderConfiguration();
			rc.setDescription("Outscan gate");
			rc.setPlant(new Plant(9071));
			rc.setUhfConcentrator(new UHFConcentrator(concentratorID));
			return pdReaderConfiguration.create(rc);
		});
		// Links workstation 900 to the configuration with plain SQL, binding the configuration id
		// to the placeholder.
		ServerTestSupport.exec("insert into WORKSTATIONUHFREADER (WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID) values (1, 900, ?)", configID);

		UhfReaderConfiguration forWorkstation = ServerTestSupport.inTransaction(() -> pdReaderConfiguration.getUhfReaderConfigForWorkstation(900));
		assertNotNull(forWorkstation);
		assertEquals(configID, forWorkstation.getID());
		assertEquals("Outscan gate", forWorkstation.getDescription());
		// Workstation 901 has no reader link, so the lookup returns null.
		assertNull(ServerTestSupport.inTransaction(() -> pdReaderConfiguration.getUhfReaderConfigForWorkstation(901)));
		// Loads the workstation's reader links, each holding its configuration.
		List<WorkstationUHFReader> readers = ServerTestSupport.inTransaction(() -> new PDWorkstationUHFReader().loadAll(900));
		assertEquals(1, readers.size());
		assertEquals(configID, readers.get(0).getUhfReaderConfiguration().getID());

		// Resolves the configuration back to the concentrator it references.
		UHFConcentrator concentrator = ServerTestSupport.inTransaction(() -> pdConcentrator.findConcentratorForUhfReaderConfiguration(configID));
		assertEquals("CONC-2", concentrator.getCode());
	}

	@Test
	void bufferReaderStatusIsTheWorstOfItsReaders() throws Exception {
		// Buffer 55 gets two configurations, read at status 0 and status 2 below.
		ServerTestSupport.exec("insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, PRODUCTIONPROCESSBUFFER_ID) values (501, 'a', 55)");
		ServerTestSupport.exec("insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, PRODUCTIONPROCESSBUFFER_ID) values (502, 'b', 55)");
		ServerTestSupport.exec("insert into UHFREADERSTATUS (UHFREADERSTATUS_ID, UHFREADERCONFIGURATION_ID, STATUS) values (601, 501, 0)");
		ServerTestSupport.exec("insert into UHFREADERSTATUS (UHFREADERSTATUS_ID, UHFREADERCONFIGURATION_ID, STATUS) values (602, 502, 2)");
		// The buffer reports the highest status of its readers: 0 and 2 give 2.
		assertEquals(2, (int) ServerTestSupport.inTransaction(() -> pdReaderStatus.findUhfReaderStatusForProductionProcessBuffer(55)));
		// A buffer with no configurations yields 0.
		assertEquals(0, (int) ServerTestSupport.inTransaction(() -> pdReaderStatus.findUhfReaderStatusForProductionProcessBuffer(56)));
		// The single lookup goes by configuration id 502 and returns that reader's status row.
		assertEquals(2, ServerTestSupport.inTransaction(() -> pdReaderStatus.findUHFReaderStatus(502)).getStatus());
	}
}
