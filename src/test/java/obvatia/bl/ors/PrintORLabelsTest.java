package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * OR2: printing the OR labels of a workstation creates a pack (unique item, OR pack, creation
 * scan) per label and queues its assembly label; the workstation's label row is used up.
 */
class PrintORLabelsTest {

	@Test
	void eachLabelCreatesAPackAndQueuesItsLabel() throws Exception {
		// no print folder: the label file is left out (see NEEDS: the queue's printer), the packs are made
		Path folder = Files.createTempDirectory("orlabels").resolve("missing");
		ServerTestSupport.exec("insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) values (9671, 'C71', 1)");
		ServerTestSupport.exec("insert into PLANT (PLANT_ID, CODE, NAME, LANGUAGE_ID, COUNTRY_ID, ACTIVE) values (9671, 'P71', 'OR plant', 1, 9671, 'Y')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9671, 'ORSET71')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9671, 'U')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR) values (9671, 'F71', 1)");
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE, DESCRIPTION) values (9671, 'OR71', 6, 'OR assembly label')");
		ServerTestSupport.exec("insert into LABELPRINTER (LABELPRINTER_ID, CODE, GENERATEPRINTFILE, LABELPRINTENGINE_ID, PRINTDIRECTORY) values (9671, 'LP71', 0, 9671, ?)",
				folder.toString());
		ServerTestSupport.exec("insert into LABELPRINTERPERWORKSTATION (WORKSTATION_ID, LABELPRINTER_ID, LABELLAYOUT_ID) values (9671, 9671, 9671)");
		ServerTestSupport.exec("insert into PRODUCTORPACK (PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, STERILE) values (9671, 9671, 0)");
		ServerTestSupport.exec("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY) values (9671, 9671, 9671, 9671, 1)");

		int labels = ServerTestSupport.inTransaction(() -> {
			// the client's session: business unit 1 of a plant in a country
			AppServer.getCurrentSession().getCurrentBusinessUnit().setID(1);
			AppServer.getCurrentSession().getCurrentBusinessUnit().setPlant(new Plant(9671));
			PrintLabelsExecutor executor = ServerTestSupport.bean(PrintLabelsExecutor.class);
			executor.initialize(null, new ArrayList<>(), 9671, 77, 1);
			return executor.printLabels().size();
		});

		assertEquals(1, labels);
		assertEquals(1, ServerTestSupport.number("select count(*) from PRINTQUEUE Q, UNIQUEITEM U where U.UNIQUEITEM_ID = Q.UNIQUEITEM_ID and U.PRODUCT_ID = 9671 and Q.LABELTYPE = 6"));
		assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEORPACK O, UNIQUEITEM U where U.UNIQUEITEM_ID = O.UNIQUEITEM_ID and U.PRODUCT_ID = 9671"
				+ " and U.STATUS_ID = 6004 and O.CREATIONEMPLOYEE_ID = 77"));
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN S, UNIQUEITEM U where U.UNIQUEITEM_ID = S.UNIQUEITEMLINK_ID and U.PRODUCT_ID = 9671 and S.TRANSACTIONTYPE_ID = 600"));
		assertEquals(0, ServerTestSupport.number("select count(*) from ORLABELSPERWORKSTATION where WORKSTATION_ID = 9671"));
	}
}
