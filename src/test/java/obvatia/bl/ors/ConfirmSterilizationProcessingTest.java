/*
 * Drives the sterilisation flow through the remote IOrsMgr and through the run's persistence bean,
 * then checks the outcome with SQL counts and values. Rejection is called with cart infos, a
 * charge number and employee ids; it returns the new run's id, which the queries use to find the
 * run, its link rows and its timestamp. The charge-type test loads and stores one run in a single
 * transaction. The confirm test follows a chosen characteristic from a treatment scan to the scan
 * of the pack.
 */
package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.pwb.PwbTestData;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.dal.ors.IPDSterilizationRun;

/**
 * Rejecting the sterilisation of a cart cancels its packs and frees the cart; confirming it records the
 * characteristics chosen for the treatment; a run keeps its charge type.
 */
class ConfirmSterilizationProcessingTest {

	@Test
	void rejectCancelsThePacksOfTheCartAndFreesIt() throws Exception {
		// A cart holding one pack, which the rejection should cancel.
		ServerTestSupport.exec("insert into CART (CART_ID) values (7201)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, CART_ID) values (7202, 7201)");
		long[] run = new long[1];
		// The 88 passed here is checked as the run's REJECTEMPLOYEE_ID below.
		run[0] = ServerTestSupport.remote(IOrsMgr.class).rejectSterilizationCancelPacks(new ArrayList<>(List.of(new CartInfo(7201))), -1, "CH-1", -1, 88, 77);
		assertTrue(run[0] > 0);
		// The new run gets status 2 and records who rejected it.
		assertEquals(2L, ServerTestSupport.number("select STATUS from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?", run[0]));
		assertEquals(88L, ServerTestSupport.number("select REJECTEMPLOYEE_ID from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?", run[0]));
		// The pack is cancelled, it is linked to the new run through UNIQUEORPACKSTERILE, and the
		// cart's status becomes 6008.
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUEORPACK where UNIQUEITEM_ID = 7202 and CANCELTIMESTAMP is not null"));
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = 7202 and STERILIZATIONRUN_ID = ?", run[0]));
		assertEquals(6008L, ServerTestSupport.number("select STATUS_ID from CART where CART_ID = 7201"));
	}

	/** The rejection keeps its time of day, not only its day. */
	@Test
	void rejectRecordsTheTimeOfTheRejection() throws Exception {
		// A cart without packs is enough here, since only the run's timestamp is checked.
		ServerTestSupport.exec("insert into CART (CART_ID) values (116301)");
		long run = ServerTestSupport.remote(IOrsMgr.class).rejectSterilizationCancelPacks(new ArrayList<>(List.of(new CartInfo(116301))), -1, "CH-116301", -1, 88, 77);
		// If only the day were stored, the age would be the seconds since midnight, which is far
		// above 120 except just after midnight.
		long age = ServerTestSupport.number("select datediff('SECOND', REJECTTIMESTAMP, localtimestamp) from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?", run);
		assertTrue(age >= 0 && age < 120, "seconds since the rejection: " + age);
	}

	/** A clean-room run (charge type 1) read and stored again stays a clean-room run. */
	@Test
	void aStoredCleanRoomRunKeepsItsChargeType() throws Exception {
		ServerTestSupport.exec("insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, STATUS, CHARGETYPE) values (64058, 'CH-64058', 1, 1)");
		// A one-element array holds the value read inside the lambda, which can only capture
		// effectively final locals.
		int[] read = new int[1];
		ServerTestSupport.inTransaction(() -> {
			IPDSterilizationRun pd = ServerTestSupport.bean(IPDSterilizationRun.class);
			SterilizationRun run = new SterilizationRun(64058);
			// Loading and storing the same run in one transaction tests both ways: a charge type
			// lost on load fails the first assertion, and one lost on store fails the second.
			pd.load(run);
			read[0] = run.getChargeType();
			pd.store(run);
			return null;
		});
		assertEquals(1, read[0]);
		assertEquals(1L, ServerTestSupport.number("select CHARGETYPE from STERILIZATIONRUN where STERILIZATIONRUN_ID = 64058"));
	}

	/** Confirming the sterilisation records the characteristic chosen for the treatment scan of the pack. */
	@Test
	void confirmRecordsTheChosenCharacteristicOfTheTreatmentScan() throws Exception {
		ServerTestSupport.exec("insert into CART (CART_ID) values (64065)");
		// The unique item 64066 is also the pack placed on cart 64065.
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM) values (64066, 'OR64066', 6005, 6001, 3)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, CART_ID) values (64066, 64065)");
		ServerTestSupport.exec("insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE) values (64067, 'T134')");
		TreatmentScanCharacteristic chosen = new TreatmentScanCharacteristic();
		chosen.setCharacteristic(new Characteristic(64067));
		// One treatment scan carrying the single chosen characteristic 64067.
		TreatmentScan treatment = new TreatmentScan();
		treatment.setAllTreatmentScanCharacteristics(new ArrayList<>(List.of(chosen)));

		ServerTestSupport.remote(IOrsMgr.class).confirmSterilization(new ArrayList<>(List.of(new CartInfo(64065))),
				new ArrayList<>(List.of(treatment)), -1, "CH-64065", 5, 77);

		// The join goes from the stored characteristic to its treatment scan, then to the scan
		// whose UNIQUEITEMLINK_ID is the pack.
		assertEquals(64067L, ServerTestSupport.number("select C.CHARACTERISTIC_ID from TREATMENTSCANCHARACTERISTIC C"
				+ " join TREATMENTSCAN T on T.TREATMENTSCAN_ID = C.TREATMENTSCAN_ID join SCAN S on S.SCAN_ID = T.SCAN_ID where S.UNIQUEITEMLINK_ID = 64066"));
	}
}
