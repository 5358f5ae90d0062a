/*
 * Seeds stockroom 8901 of plant 1 with two stock definitions and their reservations by plain SQL.
 * It then runs generateWorkOrderReplenishment for plant 1 in one transaction and reads back the
 * work order lines it wrote.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;

/**
 * A stockroom whose new stock (less reservations) is below its minimum gets a replenishment
 * order line for the missing quantity; items at their minimum get none.
 */
class WorkOrderReplenismentProcessingTest {

	@Test
	void ordersTheQuantityMissingUpToTheMinimum() throws Exception {
		// Plant 1 here is the plant of the process passed below, so the run picks up this
		// stockroom.
		ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (8901, 'RS1', 1, 1)");
		// Item for product 8901 has a minimum new quantity of 5.
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW) "
				+ "values (8901, 8901, 8901, 8901, 5)");
		// 2 are reserved for grade 1, so the expected order below is 5 - 2 = 3.
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (8901, 8901, 1, 2)");
		// at its minimum: nothing to order
		ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW) "
				+ "values (8902, 8901, 8902, 8901, 4)");
		// The reservation of 4 equals the minimum of 4, so 4 - 4 = 0 is missing and no line may be
		// made.
		ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) "
				+ "values (8902, 8902, 1, 4)");

		// The process needs only its plant here; no process definition is set.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(WorkOrderReplenismentProcessing.class).generateWorkOrderReplenishment(plantProcess);
			return null;
		});

		// The line is found through its order's processing stockroom 8901 and ORIGIN 11; the
		// quantity comes back as the string "3".
		assertEquals("3", GarmentTestData.string("select WOL.QUANTITYORDERED from WORKORDER WO, WORKORDERLINE WOL where WO.PROCESSINGSTOCKROOM_ID = 8901 "
				+ "and WO.ORIGIN = 11 and WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_ID = 8901"));
		// The count spans all lines for product 8902, so 0 means no line was made for it anywhere.
		assertEquals("0", GarmentTestData.string("select count(*) from WORKORDERLINE where PRODUCT_ID = 8902"));
	}
}
