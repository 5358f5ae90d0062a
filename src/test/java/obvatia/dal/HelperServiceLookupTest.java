/*
 * Creates one SELECTIONCONDITION row through PDSelectionCondition inside a transaction and looks
 * it up by its VALUE code through HelperService. A known code yields the created id. An unknown
 * code makes the id look-up throw ExhaustedResultSetException and makes the object look-up return
 * null.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.HelperService;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.SelectionCondition;

import org.junit.jupiter.api.Test;

/**
 * The look-ups by code of HelperService that many jobs use: a missing id is an
 * ExhaustedResultSetException, a missing value null.
 */
class HelperServiceLookupTest {

	@Test
	void idByCodeFoundOrExhausted() throws Exception {
		PDSelectionCondition pd = CoreTestSupport.start().getBean(PDSelectionCondition.class);
		CoreTestSupport.inTransaction(() -> {
			SelectionCondition c = new SelectionCondition();
			c.setField("LOOKUP");
			c.setValue("K1");
			long id = pd.create(c);
			// No commit happens before this look-up, so it finds row K1 while it is still
			// uncommitted; inTransaction rolls the row back on release.
			assertEquals(id, HelperService.getIDByCode("SELECTIONCONDITION", "VALUE", "SELECTIONCONDITION_ID", "K1"));
			assertThrows(ExhaustedResultSetException.class,
					() -> HelperService.getIDByCode("SELECTIONCONDITION", "VALUE", "SELECTIONCONDITION_ID", "none"));
			assertNull(HelperService.getObjectByCode("SELECTIONCONDITION", "FIELD", 1, new String[] { "VALUE" }, new Object[] { "none" }));
			return null;
		});
	}
}
