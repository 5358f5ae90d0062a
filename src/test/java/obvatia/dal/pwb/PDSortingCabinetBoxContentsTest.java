/*
 * Checks the persistence bean for sorting cabinet box contents against rows seeded with plain SQL.
 * One test stores one item's row and then checks that a sibling row of the same box is still
 * there. The other test reads a seeded row back into the business object. Each test seeds its own
 * box id so the two cannot collide.
 */
package obvatia.dal.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.bl.pwb.UniqueResidentialItemProduct;

/** The contents rows of a sorting cabinet box: one per item. */
class PDSortingCabinetBoxContentsTest {

	/**
	 * Each call seeds one contents row, with the box id and then the item id bound to the
	 * placeholders and the user column fixed to 1.
	 */
	private static final String INSERT = "insert into SORTINGCABINETBOXCONTENTS (SORTINGCABINETBOX_ID, UNIQUERESIDENTIALITEM_ID, SYSTEMUSER_ID) values (?, ?, 1)";

	@Test
	void storingOneItemLeavesTheOtherItemsOfTheBox() throws Exception {
		ServerTestSupport.exec(INSERT, 101001, 101011);
		ServerTestSupport.exec(INSERT, 101001, 101012);
		// The helper expects the lambda to return a value, which is why each transactional block
		// ends with return null.
		ServerTestSupport.inTransaction(() -> {
			SortingCabinetBoxContents sbc = new SortingCabinetBoxContents(101001);
			sbc.setSortingCabinetBox(new SortingCabinetBox(101001));
			sbc.setUri(new UniqueResidentialItemProduct(101011));
			ServerTestSupport.bean(IPDSortingCabinetBoxContents.class).storeInfo(sbc);
			return null;
		});
		// Item 101012 was never passed to storeInfo, so a count of 1 shows that storing item
		// 101011 did not clear the box's other rows.
		assertEquals(1L, ServerTestSupport.number(
				"select count(*) from SORTINGCABINETBOXCONTENTS where SORTINGCABINETBOX_ID = 101001 and UNIQUERESIDENTIALITEM_ID = 101012"));
	}

	@Test
	void loadInfoReadsTheBoxAndItem() throws Exception {
		ServerTestSupport.exec(INSERT, 101002, 101021);
		SortingCabinetBoxContents sbc = new SortingCabinetBoxContents(101002);
		ServerTestSupport.inTransaction(() -> {
			ServerTestSupport.bean(IPDSortingCabinetBoxContents.class).loadInfo(sbc);
			return null;
		});
		// The contents object was built with only the number 101002, so these references can come
		// only from loadInfo reading the seeded row.
		assertEquals(101002L, sbc.getSortingCabinetBox().getID());
		assertEquals(101021L, sbc.getUri().getID());
	}
}
