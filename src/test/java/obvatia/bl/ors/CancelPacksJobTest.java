/*
 * Tests cancelling OR packs through the remote manager and through the pack data bean inside a
 * transaction. The manager takes rows, each holding a unique item id and a batch number, and
 * cancels each pack with a timestamp, the given reason code and the row's batch number. A single
 * cancel on the bean returns a status code: not found, already cancelled, in use on a cart, or
 * cancelled.
 */
package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.PwbTestData;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.PDUniqueORPack;

/** Cancelling OR packs with a reason code, and the rules of a cancel. */
class CancelPacksJobTest {

	@Test
	void cancelPacksCancelsEachPackWithReasonAndCharge() throws Exception {
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, BATCHNUMBER) values (7101, 'C-1')");
		// The row [7101, "C-9"] pairs the pack with its new batch number, which overwrites C-1; 55
		// is stored as the reason code.
		ServerTestSupport.remote(IOrsMgr.class).cancelPacks(null, new java.util.ArrayList<>(List.of(new java.util.ArrayList<>(List.of(7101L, "C-9")))), 55, 66, 1);
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUEORPACK where UNIQUEITEM_ID = 7101 and CANCELTIMESTAMP is not null"));
		assertEquals(55L, ServerTestSupport.number("select REASONCODE_ID from UNIQUEORPACK where UNIQUEITEM_ID = 7101"));
		assertEquals(1L, ServerTestSupport.number("select count(*) from UNIQUEORPACK where UNIQUEITEM_ID = 7101 and BATCHNUMBER = 'C-9'"));
	}

	@Test
	void cancelRefusesMissingCancelledAndInUsePacks() throws Exception {
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, CANCELTIMESTAMP) values (7102, current_timestamp)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, CART_ID) values (7103, 12)");
		// The lambda cannot assign local variables, so each call's result goes into its own slot
		// of this array.
		int[] results = new int[4];
		ServerTestSupport.inTransaction(() -> {
			IPDUniqueORPack pd = ServerTestSupport.bean(IPDUniqueORPack.class);
			// No pack has id 7199, so this cancel reports NOT_FOUND.
			results[0] = pd.cancelPack(7199, 1, 1, null, 1);
			results[1] = pd.cancelPack(7102, 1, 1, null, 1);
			results[2] = pd.cancelPack(7103, 1, 1, null, 1);
			// a rejected charge (type 2) cancels a pack on a cart and takes it off
			results[3] = pd.cancelPack(7103, 1, 1, null, 2);
			return null;
		});
		assertEquals(PDUniqueORPack.NOT_FOUND, results[0]);
		assertEquals(PDUniqueORPack.ALREADY_CANCELLED, results[1]);
		assertEquals(PDUniqueORPack.IN_USE, results[2]);
		assertEquals(PDUniqueORPack.CANCELLED, results[3]);
		// The cancel with charge type 2 also takes the pack off its cart, which leaves CART_ID at
		// -1.
		assertEquals(-1L, ServerTestSupport.number("select CART_ID from UNIQUEORPACK where UNIQUEITEM_ID = 7103"));
	}
}
