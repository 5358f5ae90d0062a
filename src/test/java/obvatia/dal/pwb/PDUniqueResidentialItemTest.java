/*
 * Exercises the ID-code lookups and the import check of the residential item persistence bean, on
 * data built by the shared test helper. A code matches an item's primary ID and also its secondary
 * ID, unless the four-argument form is limited to primary codes. A miss gives -1 from the forms
 * that take flags and throws from the one-argument form. The import check returns ERROR for a
 * foreign customer and a product warning for the owner.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.PwbTestData;
import obvatia.exceptions.NoDataFoundException;

/** The ID-code rules that the residential scanning and the product-assignment import rest on. */
class PDUniqueResidentialItemTest {

	@Test
	void idCodeIsFoundAsPrimaryThenSecondaryCode() throws Exception {
		// Builds a resident whose item 7603 has primary code R-7603. The fifth argument is the
		// product whose id the import check echoes in the second test.
		PwbTestData.residentWithItem(7601, 7602, 7603, "R-7603", 7604, 6001);
		// A secondary code is added directly in SQL so the same item can be found by either code.
		ServerTestSupport.exec("update UNIQUERESIDENTIALITEM set SECONDARYID = 'S-7603' where UNIQUERESIDENTIALITEM_ID = 7603");
		// Results go through an array because the lambda can only capture effectively final
		// locals.
		long[] ids = new long[4];
		ServerTestSupport.inTransaction(() -> {
			IPDUniqueResidentialItem pd = ServerTestSupport.bean(IPDUniqueResidentialItem.class);
			ids[0] = pd.getUniqueResidentialItemID("R-7603", false);
			ids[1] = pd.getUniqueResidentialItemID("S-7603", false);
			// the import of product assignments takes primary codes only
			ids[2] = pd.getUniqueResidentialItemID("S-7603", false, true, false);
			// An unknown code makes the two-argument form return -1 instead of throwing.
			ids[3] = pd.getUniqueResidentialItemID("NONE", false);
			return null;
		});
		assertEquals(7603L, ids[0]);
		assertEquals(7603L, ids[1]);
		assertEquals(-1L, ids[2]);
		assertEquals(-1L, ids[3]);
		// The one-argument form reports a miss by throwing NoDataFoundException, which passes out
		// through the transaction helper.
		assertThrows(NoDataFoundException.class, () -> ServerTestSupport.inTransaction(
				() -> { ServerTestSupport.bean(IPDUniqueResidentialItem.class).getUniqueResidentialItemID("NONE"); return null; }));
	}

	@Test
	void importCheckRejectsAnItemOfAnotherCustomer() throws Exception {
		PwbTestData.residentWithItem(7611, 7612, 7613, "R-7613", 7614, 6001);
		String[] results = new String[2];
		ServerTestSupport.inTransaction(() -> {
			IPDUniqueResidentialItem pd = ServerTestSupport.bean(IPDUniqueResidentialItem.class);
			// Customer 9999 does not own item R-7613, so the check answers ERROR.
			results[0] = pd.checksForImportProdAssign("R-7613", 9999);
			// 7611 is the first id given to the helper, which is the customer this test treats as
			// the item's owner.
			results[1] = pd.checksForImportProdAssign("R-7613", 7611);
			return null;
		});
		assertEquals("ERROR", results[0]);
		// the same customer gets the product already assigned as a warning
		assertEquals("P7614", results[1]);
	}
}
