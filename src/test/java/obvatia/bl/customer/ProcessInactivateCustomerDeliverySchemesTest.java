/*
 * Inserts one weekly delivery scheme, an inactive and an active customer, and one scheme row for
 * each customer in plant 1. It then runs the process bean directly inside a transaction with a
 * hand-built plant process and counts the rows left per customer.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;

/**
 * The scheduled process deletes the delivery schemes of the plant's inactive customers and
 * leaves those of active customers.
 */
class ProcessInactivateCustomerDeliverySchemesTest {

	@Test
	void deletesTheSchemesOfInactiveCustomersOnly() throws Exception {
		// Frequency 1 with offset 0 makes a scheme that delivers every week.
		ServerTestSupport.exec("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (9600, 'W1', 1, 0)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9600, 9600, 'Gone', 'N')");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9601, 9601, 'Still here', 'Y')");
		// Each customer gets one scheme row keyed by its own id, on day 2 in plant 1.
		for (long id : new long[] { 9600, 9601 }) {
			ServerTestSupport.exec("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID)"
					+ " values (?, ?, 9600, 2, 1)", id, id);
		}

		// The plant process is built in memory rather than read from the database. Its plant 1
		// matches the PLANT_ID of the scheme rows.
		PlantProcess plantProcess = new PlantProcess(1);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(1);
		process.setLogFileName("InactivateCustomerDeliverySchemes");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		// The bean runs inside inTransaction, and the lambda returns null because the helper
		// expects a result.
		ServerTestSupport.inTransaction(() -> { ServerTestSupport.bean(ProcessInactivateCustomerDeliverySchemes.class).run(plantProcess); return null; });

		assertEquals(0, ServerTestSupport.number("select count(*) from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = 9600"));
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = 9601"));
	}
}
