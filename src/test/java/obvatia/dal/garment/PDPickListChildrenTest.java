/*
 * Checks the child delegates of a pick list. loadAll returns only the rows of the given
 * PICKLIST_ID, getCollection applies a criteria, and storeAll on a line flagged for update with no
 * row behind it throws ServerArchipelException. The helper looks up any delegate class as an
 * IPDPOChild and returns its row count inside a transaction.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLineAS;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Children of a pick list: loadAll of the pick list gives its own rows. */
class PDPickListChildrenTest {

	/**
	 * pd must name a bean that implements IPDPOChild, or the cast throws a ClassCastException.
	 */
	private static int loadAll(Class<?> pd, long pickListID) throws Exception {
		return ServerTestSupport.inTransaction(() -> ((IPDPOChild<?>) ServerTestSupport.bean(pd)).loadAll(pickListID).size());
	}

	@Test
	void pickingSequencesOfThePickList() throws Exception {
		ServerTestSupport.exec("insert into PICKLISTPICKINGSEQUENCE (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER) values (98540, 98541, 1)");
		// This second sequence belongs to another pick list and must not be counted.
		ServerTestSupport.exec("insert into PICKLISTPICKINGSEQUENCE (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER) values (98542, 98543, 1)");
		assertEquals(1, loadAll(IPDPickListPickingSequence.class, 98541));
	}

	@Test
	void asLinesOfThePickList() throws Exception {
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (98544, 98545)");
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (98546, 98545)");
		// Both lines belong to pick list 98545, so the count is 2.
		assertEquals(2, loadAll(IPDPickListLineAS.class, 98545));
	}

	@Test
	void asLinesOfTheCriteria() throws Exception {
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (115010, 115011)");
		ServerTestSupport.exec("insert into PICKLISTLINEAS (PICKLISTLINEAS_ID, PICKLIST_ID) values (115012, 115013)");
		SelectionCriteria sc = new SelectionCriteria();
		// The id is passed as a Long, and the other line, under pick list 115013, must be left
		// out.
		sc.addCondition("PICKLIST_ID", SelectionCriteria.EQUAL, 115011L, SelectionCriteria.AND);
		ArrayList<?> lines = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDPickListLineAS.class).getCollection(sc));
		assertEquals(1, lines.size());
		assertEquals(115010, ((PickListLineAS) lines.get(0)).getID());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aMissingAsLineFailsAsNoDataFound() throws Exception {
		PickListLineAS line = new PickListLineAS(115014);
		line.setPickList(new PickList(115015));
		line.setProduct(new Product(115016));
		line.setSizeDefinition(new SizeDefinition(115017));
		// Flag 'U' asks storeAll to update row 115014, but no such row exists, so storeAll must
		// fail.
		line.setDbFlag('U');
		IPDPOChild<PickListLineAS> pd = (IPDPOChild<PickListLineAS>) ServerTestSupport.bean(IPDPickListLineAS.class);
		// assertThrows runs inside the transaction lambda, and the line list is a mutable
		// ArrayList made from List.of.
		ServerTestSupport.inTransaction(() -> assertThrows(ServerArchipelException.class, () -> pd.storeAll(115015, new ArrayList<>(List.of(line)))));
	}
}
