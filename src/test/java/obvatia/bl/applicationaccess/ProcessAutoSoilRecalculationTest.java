package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The auto-soil recalculation sets the daily AUTOSOIL quantity of each product line of a
 * plant-1 customer to circulating inventory x percentage, spread over its auto-soil days
 * (100 garments x 10% over 2 days = 5 a day).
 */
class ProcessAutoSoilRecalculationTest {

	@Test
	void recalculatesTheDailyQuantityFromTheCirculatingInventory() throws Exception {
		// The business unit of plant 1 makes customer 9401 a plant-1 customer, through
		// DEFAULTBUSINESSUNIT_ID.
		ServerTestSupport.exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9401, 'BU94', 1)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9401, 9401, 'Autosoil customer', 9401)");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9401, 9401, 9401, 9401, 9401)");
		// QUANTITY starts at 99, so a 5 can only come from the recalculation. Each day row holds
		// 10%.
		ServerTestSupport.exec("insert into AUTOSOIL (AUTOSOIL_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY, PERCENTAGE) values (9401, 9401, 1, 99, 10)");
		ServerTestSupport.exec("insert into AUTOSOIL (AUTOSOIL_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY, PERCENTAGE) values (9402, 9401, 2, 99, 10)");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (9401, 9401)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (9401, 9401)");
		ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9401, 9401, 9401, 9401, 9401)");
		// 100 garments are circulating at the customer's distribution point. The product, size and
		// finishing IDs (9401) match the customer's product line.
		ServerTestSupport.exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY) values (9401, 9401, 100)");

		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setCode("AUTOSOILRECALCULATION");
		process.setLogFileName("AutoSoilRecalculation");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			// doProcess runs inside the plant-1 session and PlantProcessTransaction, as a server
			// process does.
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() ->
					ServerTestSupport.bean(ProcessAutoSoilRecalculation.class).doProcess(plantProcess));
			return null;
		});

		// 100 × 10% = 10, spread over 2 days gives 5 a day, so both day rows must hold 5.
		assertEquals(2, ServerTestSupport.number("select count(*) from AUTOSOIL where PRODUCTLISTPERCUSTOMER_ID = 9401 and QUANTITY = 5"));
	}
}
