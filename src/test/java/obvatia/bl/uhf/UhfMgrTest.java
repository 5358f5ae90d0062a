package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;

/**
 * The UHF monitor, called without a session, finds its plant by code, the workstations per
 * transaction type scanned by the plant's UHF readers (none here; named in the plant's language when none is
 * asked) and the plant's active production process buffers (an inactive buffer is left out), each in a nested
 * server session of its own.
 */
class UhfMgrTest {

	@Test
	void monitorReadsItsPlant() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE) values (7701, 'UHF-P')");
		ServerTestSupport.exec("insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, CODE, ACTIVE) values (7701, 7701, 'OFF', 'N')");
		IUhfMgr monitor = ServerTestSupport.remoteWithoutSession(IUhfMgr.class);

		assertEquals(7701L, monitor.getPlantByCode("UHF-P").getID());
		assertTrue(monitor.getWorkstationsForTransactionTypes(7701, 1).isEmpty());
		assertTrue(monitor.findProductionProcessBuffersPerPlant(7701, new FilterOptionsMonitorSelectionDTO()).isEmpty());
	}

	/** A workstation reading with its UHF reader's transaction type shows the items read in its multi-read batches. */
	@Test
	void monitorCountsTheReadsOfTheWorkstations() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE) values (7711, 'UHF-R')");
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('UHFMONITORGRAPHTIMEWINDOW', 7711, '2', 'I', 'Y')");
		obvatia.bl.session.AppServer.getInstance().buildSystemSettingsList();
		ServerTestSupport.exec("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE, DESCRIPTION) values (7711, 'UHF7711', 'Reads')");
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, MULTIREADTRANSACTIONTYPE_ID) values (7711, 'UHF-WS', 7711, 7711)");
		ServerTestSupport.exec("insert into UHFREADER (UHFREADER_ID, WORKSTATION_ID, TRANSACTIONTYPE_ID) values (7711, 7711, 7711)");
		ServerTestSupport.exec("insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, WORKSTATION_ID) values (7711, 7711)");
		for (long id = 7711; id <= 7712; id++)
			ServerTestSupport.exec("insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, IDCODE, TIMESTAMP)"
					+ " values (?, 7711, ?, CURRENT_TIMESTAMP)", id, "T" + id);

		java.util.List<obvatia.dto.uhf.MonitorWorkstationDTO> workstations = ServerTestSupport.remoteWithoutSession(IUhfMgr.class)
				.getWorkstationsForTransactionTypes(7711, 1).values().iterator().next();

		assertEquals(7711, workstations.get(0).getWorkstation().getID());
		assertEquals(2, workstations.get(0).getGraphValues().stream().mapToInt(v -> v.getValue()).sum());
		assertEquals(0, workstations.get(0).getMinutesSinceLastScan());
	}

	/** Asked without a language, the monitor names the transaction types in the plant's language. */
	@Test
	void monitorNamesTheTransactionTypesInThePlantsLanguage() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE, LANGUAGE_ID) values (109070, 'UHF-L', 1)");
		ServerTestSupport.exec("insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, CODE, DESCRIPTION) values (109070, 'UHF109070', 'Own')");
		ServerTestSupport.exec("insert into TRANSACTIONTYPE_DESC (TRANSACTIONTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (109070, 1, 'English')");
		ServerTestSupport.exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID) values (109070, 'UHF-WSL', 109070)");
		ServerTestSupport.exec("insert into UHFREADER (UHFREADER_ID, WORKSTATION_ID, TRANSACTIONTYPE_ID) values (109070, 109070, 109070)");

		obvatia.bl.scan.TransactionType tt = ServerTestSupport.remoteWithoutSession(IUhfMgr.class)
				.getWorkstationsForTransactionTypes(109070, 0).keySet().iterator().next();

		assertEquals("English", tt.getDescription());
	}

	/** The customers of the process buffers are those of the items in a buffer of the plant now; a customer whose items have left it is not listed. */
	@Test
	void processBufferListsTheCustomersOfTheItemsStillInIt() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE) values (119000, 'UHF-C')");
		ServerTestSupport.exec("insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, CODE, ACTIVE) values (119000, 119000, 'WASH', 'Y')");
		for (long id = 119000; id <= 119001; id++) {
			ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, 'Buffer')", id, id);
			ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, RELATEDCUSTOMER_ID) values (?, ?)", id, id);
			ServerTestSupport.exec("insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, UNIQUEITEM_ID, PRODUCTIONPROCESSBUFFER_ID, ENTRYTIMESTAMP, EXITTIMESTAMP)"
					+ " values (?, ?, 119000, CURRENT_TIMESTAMP, " + (id == 119000 ? "null" : "CURRENT_TIMESTAMP") + ")", id, id);
		}

		java.util.List<obvatia.dto.DTONumber> customers = ServerTestSupport.inTransaction(() -> obvatia.bl.Main.getBean(UhfService.class)
				.findAllCustomersForProcessBuffer(119000, new FilterOptionsMonitorSelectionDTO()));

		assertEquals(1, customers.size());
		assertEquals(119000L, customers.get(0).getID());
	}
}
