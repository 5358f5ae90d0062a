/*
 * Checks the delivery-scanning services for residential items against one seeded resident and item
 * per test. The services covered are the inscan total and per-product outscan counts of a list of
 * client delivery note ids, the flags returned with an item looked up by its id code, and the note
 * line kept for outscans. The first two go through the remote IPWBMgr; the last calls the
 * PWBProcedures bean directly inside ServerTestSupport.inTransaction.
 */
package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.product.Product;
import obvatia.dto.ra.ProductCountsDTO;

/** The counts that the residential delivery scanning shows for the client delivery notes scanned. */
class ResidentialDeliveryScanningProcessTest {

	@Test
	void countsOfTheScannedNotesPerProduct() throws Exception {
		PwbTestData.residentWithItem(7501, 7502, 7503, "R-7503", 7504, 6001);
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, CLIENT_LINK_ID, TYPE) values (7505, 1, 7502, 4)");
		// One line of product 7504 with 3 scanned in and 2 scanned out; the column name
		// CLIENTDELIVERINOTE_ID is spelled as the table has it.
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID, PRODUCT_ID, QTYSCANNEDIN,"
				+ " QTYSCANNEDOUT) values (7506, 7505, 7504, 3, 2)");
		int[] inscans = new int[1];
		List<?>[] counts = new List<?>[1];
		IPWBMgr mgr = ServerTestSupport.remote(IPWBMgr.class);
		// 3 is the QTYSCANNEDIN of the note's only line.
		inscans[0] = mgr.getResidentialInscans(new java.util.ArrayList<>(List.of(7505L)));
		counts[0] = mgr.getResidentialScansForCdnList(new java.util.ArrayList<>(List.of(7505L)), 1);
		assertEquals(3, inscans[0]);
		assertEquals(1, counts[0].size());
		ProductCountsDTO c = (ProductCountsDTO) counts[0].get(0);
		assertEquals(7504L, c.getProductID());
		assertEquals(2, c.getQuantity());
		// The code P7504 shows that residentWithItem names its product P followed by the product
		// id; the quantity 2 checked above is the line's QTYSCANNEDOUT.
		assertEquals("P7504", c.getProductCode());
	}

	/** The scanned item comes with the flags that the scanning dialog (20) shows, the others left out. */
	@Test
	void scannedItemCarriesTheFlagsItsDialogShows() throws Exception {
		PwbTestData.residentWithItem(7511, 7512, 7513, "R-7513", 7514, 6001);
		// the item of the session's business unit, its id code of a configured residential format (id type 5)
		ServerTestSupport.exec("update UNIQUERESIDENTIALITEM set BUSINESSUNIT_ID = 1 where UNIQUERESIDENTIALITEM_ID = 7513");
		ServerTestSupport.exec("insert into COLOR (COLOR_ID, CODE) values (7518, 'WHITE')");
		ServerTestSupport.exec("update PRODUCT set COLOR_ID = 7518 where PRODUCT_ID = 7514");
		ServerTestSupport.exec("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, FORMAT, BUSINESSUNIT_ID, IDTYPE) values (7517, 'R-NNNN', 1, 5)");
		// merge rather than insert, so dialog 20 exists whether or not the database already holds
		// it.
		ServerTestSupport.exec("merge into DIALOGS (DIALOG_ID, CODE) key (DIALOG_ID) values (20, 'ResidentialDeliveryScanning')");
		ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, PRIORITY) values (7515, 'REWASH', 1)");
		ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, PRIORITY) values (7516, 'REPAIR', 2)");
		// Only REWASH has options for dialog 20 (SHOW 'Y'). REPAIR has none, so of the two flags
		// set on the item just 7515 comes back.
		ServerTestSupport.exec("insert into FLAGOPTIONS (FLAG_ID, DIALOG_ID, SHOW, REMOVE, SELECTABLE, CONFIRM, ASKACCEPT) values (7515, 20, 'Y', 'N', 'N', 'N', 'N')");
		ServerTestSupport.exec("insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, FLAG_ID, STARTDATE) values (7513, 7515, DATE '2025-01-01')");
		ServerTestSupport.exec("insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, FLAG_ID, STARTDATE) values (7513, 7516, DATE '2025-01-01')");

		UniqueResidentialItem uri = ServerTestSupport.remote(IPWBMgr.class).getURIForScan("R-7513", new java.util.ArrayList<>());

		assertEquals(1, uri.getAllUniqueResidentialItemFlags().size());
		assertEquals(7515L, uri.getAllUniqueResidentialItemFlags().get(0).getID());
	}

	/** Items without a size scanned out are counted on the one line of their product on the note. */
	@Test
	void itemsWithoutASizeAreCountedOnTheNoteLineOfTheirProduct() throws Exception {
		PwbTestData.residentWithItem(7521, 7522, 7523, "R-7523", 7524, 6001);
		ServerTestSupport.exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, CLIENT_LINK_ID, TYPE) values (7525, 2, 7522, 4)");
		// Only product 7524 is set on the item's product record, no size.
		UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(7523);
		urip.setProduct(new Product(7524));
		// Two outscans, each in its own transaction: the second must find the line the first made
		// and raise its quantity, giving one line with QTYSCANNEDOUT 2.
		for (int i = 0; i < 2; i++) {
			ServerTestSupport.inTransaction(() -> Main.getBean(PWBProcedures.class).createUpdateClientDeliveryNoteLineForOutscan(
					new ClientDeliveryNote(7525), null, urip));
		}
		assertEquals(1, ServerTestSupport.number("select count(*) from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = 7525"));
		assertEquals(2, ServerTestSupport.number("select QTYSCANNEDOUT from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID = 7525"));
	}
}
