/*
 * Inserts four PACKCONTENTS rows for pack product 9680 by plain SQL. It then asks PDPackContents
 * for the three list forms in one transaction and compares each as a text of product codes and
 * amounts.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.product.PackContents;
import obvatia.util.SelectionCriteria;

/**
 * OR label printing rests on the contents an OR pack label lists: in pack sequence, or compressed (the
 * same product, size and finishing method added up, by product code), or per product only.
 */
class PDPackContentsTest {

	@Test
	void contentsOfThePackAsTheLabelSettingWants() throws Exception {
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9681, 'ZSWAB')");
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9682, 'AGOWN')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9681, 'S')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9682, 'L')");
		// The placeholders are id, contents product, size, amount and pack sequence.
		String line = "insert into PACKCONTENTS (PACKCONTENTS_ID, PRODUCT_ID, CONTENTSPRODUCT_ID, SIZEDEFINITION_ID, AMOUNT, PACKSEQUENCE) values (?, 9680, ?, ?, ?, ?)";
		// The rows are: ZSWAB S 2 (seq 1), AGOWN S 1 (seq 2), ZSWAB S 3 (seq 3), AGOWN L 1 (seq
		// 4).
		ServerTestSupport.exec(line, 9681, 9681, 9681, 2, 1);
		ServerTestSupport.exec(line, 9682, 9682, 9681, 1, 2);
		ServerTestSupport.exec(line, 9683, 9681, 9681, 3, 3);
		ServerTestSupport.exec(line, 9684, 9682, 9682, 1, 4);
		SelectionCriteria sc = new SelectionCriteria();
		// Selects pack product 9680 and unique item -1; the arguments 1 and 9 are passed as they
		// stand.
		sc.addCondition("productID", 1, Long.valueOf(9680), 9);
		sc.addCondition("uniqueItemID", 1, Long.valueOf(-1), 9);

		String[] lists = ServerTestSupport.inTransaction(() -> {
			PDPackContents pd = ServerTestSupport.bean(PDPackContents.class);
			return new String[] { text(pd.getPackContentForLabelPrinting(sc, false)), text(pd.getPackContentForLabelPrinting(sc, true)),
					text(pd.getCollectionForAssembleOrPackGroupByProduct(sc)) };
		});

		// Uncompressed, the list follows pack sequence 1 to 4.
		assertEquals("ZSWAB 2, AGOWN 1, ZSWAB 3, AGOWN 1", lists[0]);
		// Compressed, ZSWAB S 2 + 3 = 5. The two AGOWN rows stay apart, since their sizes S and L
		// differ. AGOWN sorts before ZSWAB by code.
		assertEquals("AGOWN 1, AGOWN 1, ZSWAB 5", lists[1]);
		// Per product, sizes no longer matter: ZSWAB 2 + 3 = 5 and AGOWN 1 + 1 = 2, with ZSWAB
		// listed first.
		assertEquals("ZSWAB 5, AGOWN 2", lists[2]);
	}

	/**
	 * Joins "CODE amount" entries with ", "; an empty list gives an empty string.
	 */
	private static String text(ArrayList<PackContents> contents) {
		StringBuilder sb = new StringBuilder();
		for (PackContents pc : contents) {
			sb.append(sb.length() > 0 ? ", " : "").append(pc.getProduct().getCode()).append(' ').append(pc.getAmount());
		}
		return sb.toString();
	}
}
