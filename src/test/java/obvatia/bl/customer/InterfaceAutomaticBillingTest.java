/*
 * Seeds two reason codes, a customer with a distribution-point line and two sample-period
 * adjustments, one dated yesterday and one ten days ahead. It runs the AUTOMATICBILLING process
 * twice and then counts the adjustments booked with reason code 20.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * A plant process (AUTOMATICBILLING) of plant 1: automatic billing books, for each sample-period adjustment that has run out, an adjustment
 * with the automatic-billing reason code (settings REASONCODESAMPLEPERIOD / REASONCODEFORAUTOBILLING
 * of plant 1), once.
 */
class InterfaceAutomaticBillingTest {

	@Test
	void billsEachExpiredSamplePeriodOnce() throws Exception {
		// Ids 20 ('AB') and 21 ('SP') are the ones the assertions and adjustments use. Both rows
		// exist before any adjustment refers to 21.
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, DESCRIPTION, LINENREASON, SAMPLEISSUE) values (20, 'AB', 'Automatic billing', 'Y', 'N')");
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, DESCRIPTION, LINENREASON, SAMPLEISSUE) values (21, 'SP', 'Sample period', 'Y', 'N')");
		CustomerTestData.customerWithPoint(9150);
		// Dated yesterday, so this period has run out and its quantity 5 is the one to bill.
		ServerTestSupport.exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ORIGIN, ADJUSTMENTDATE, REASONCODE_ID)"
				+ " values (9150, 9150, 5, 1, ?, 21)", CustomerTestData.daysFromToday(-1));
		// Dated ten days ahead, so this period has not run out and keeps AUTOBILLED 0.
		ServerTestSupport.exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ORIGIN, ADJUSTMENTDATE, REASONCODE_ID)"
				+ " values (9151, 9150, 3, 1, ?, 21)", CustomerTestData.daysFromToday(10));

		// Two runs show that the AUTOBILLED mark stops a second booking. The result is one row
		// with code 20 summing to 5, not two rows summing to 10.
		for (int run = 0; run < 2; run++) {
			assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9150, "AUTOMATICBILLING"));
		}

		assertEquals(1, ServerTestSupport.number("select count(*) from RENTALQTYADJUSTMENT where REASONCODE_ID = 20"));
		assertEquals(5, ServerTestSupport.number("select sum(QUANTITY) from RENTALQTYADJUSTMENT where REASONCODE_ID = 20 and PRODUCTLISTPERDISTRIBPOINT_ID = 9150"));
		assertEquals(1, ServerTestSupport.number("select AUTOBILLED from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = 9150"));
		assertEquals(0, ServerTestSupport.number("select AUTOBILLED from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = 9151"));
	}
}
