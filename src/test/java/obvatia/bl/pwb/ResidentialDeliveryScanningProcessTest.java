package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.dto.ra.ProductCountsDTO;

/** PW2: the counts that the residential delivery scanning shows for the client delivery notes scanned. */
class ResidentialDeliveryScanningProcessTest {

	@Test
	void countsOfTheScannedNotesPerProduct() throws Exception {
		PwbTestData.residentWithItem(7501, 7502, 7503, "R-7503", 7504, 6001);
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, CLIENT_LINK_ID, TYPE) values (7505, 1, 7502, 4)");
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID, PRODUCT_ID, QTYSCANNEDIN,"
				+ " QTYSCANNEDOUT) values (7506, 7505, 7504, 3, 2)");
		int[] inscans = new int[1];
		List<?>[] counts = new List<?>[1];
		ServerTestSupport.inTransaction(() -> {
			ResidentialDeliveryScanningProcess p = ServerTestSupport.bean(ResidentialDeliveryScanningProcess.class);
			inscans[0] = p.getResidentialInscans(List.of(7505L));
			counts[0] = p.getResidentialScansForCdnList(List.of(7505L), 1);
			return null;
		});
		assertEquals(3, inscans[0]);
		assertEquals(1, counts[0].size());
		ProductCountsDTO c = (ProductCountsDTO) counts[0].get(0);
		assertEquals(7504L, c.getProductID());
		assertEquals(2, c.getQuantity());
		assertEquals("P7504", c.getProductCode());
	}
}
