package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.dal.IPDPOChild;

import org.junit.jupiter.api.Test;

/** Children of a pick list: loadAll of the pick list gives its own rows. */
class PDPickListChildrenTest {

	/**
	 * Calls loadAll through the IPDPOChild view of the bean, so every child DAO is checked by the
	 * same contract; the result is the row count.
	 */
	private static int loadAll(Class<?> pd, long pickListID) throws Exception {
		return ServerTestSupport.inTransaction(() -> ((IPDPOChild<?>) ServerTestSupport.bean(pd)).loadAll(pickListID).size());
	}

	@Test
	void pickingSequencesOfThePickList() throws Exception {
		ServerTestSupport.exec("insert into PICKLISTPICKINGSEQUENCE (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER) values (98540, 98541, 1)");
		// This row belongs to another pick list and must not be counted.
		ServerTestSupport.exec("insert into PICKLISTPICKINGSEQUENCE (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER) values (98542, 98543, 1)");
		assertEquals(1, loadAll(IPDPickListPickingSequence.class, 98541));
	}

	@Test
	void asLinesOfThePickList() throws Exception {
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (98544, 98545)");
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (98546, 98545)");
		// Both rows belong to pick list 98545, so both count.
		assertEquals(2, loadAll(IPDPickListLineAS.class, 98545));
	}
}
