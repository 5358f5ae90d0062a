package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;

/**
 * UH2: the UHF monitor, called without a session, finds its plant by code, the workstations per
 * transaction type scanned by the plant's UHF readers (none here) and the plant's active production
 * process buffers (an inactive buffer is left out), each in a nested server session of its own.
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
}
