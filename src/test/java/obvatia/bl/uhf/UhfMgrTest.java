package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.PwbTestData;

/** UH2: the UHF monitor finds its plant by code in a nested server session of its own. */
class UhfMgrTest {

	@Test
	void monitorFindsItsPlantByCode() throws Exception {
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE) values (7701, 'UHF-P')");
		Plant[] plant = new Plant[1];
		ServerTestSupport.inTransaction(() -> { plant[0] = ServerTestSupport.bean(UhfMgr.class).getPlantByCode("UHF-P"); return null; });
		assertEquals(7701L, plant[0].getID());
	}
}
