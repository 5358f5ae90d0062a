/*
 * Builds a customer with two departments, one distribution point under the first and one unique
 * curtain on that point. It then counts what the curtain data bean selects for the curtain's
 * primary id.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.Test;

/** Unique curtains: the selection lists each curtain once, reached through its distribution point's department. */
class PDUniqueCurtainTest {

	@Test
	void aCurtainIsSelectedOnceWhateverTheNumberOfDepartments() throws Exception {
		// Both departments belong to customer 98504. If the selection joined through every
		// department of the customer, it would list the curtain twice.
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (98502, 98504)");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (98503, 98504)");
		// The distribution point hangs off department 98502 only.
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (98501, 98502)");
		ServerTestSupport.exec("insert into UNIQUECURTAIN (UNIQUECURTAIN_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, BUSINESSUNIT_ID) values (98500, 'UC98500', 98501, 1)");
		SelectionCriteria sc = new SelectionCriteria();
		// The condition narrows the selection to this one primary id, so a size above 1 can only
		// mean duplicates.
		sc.addCondition("PRIMARYID", SelectionCriteria.EQUAL, "UC98500", SelectionCriteria.AND);
		assertEquals(1, ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDUniqueCurtain.class).getCollection(sc).size()));
	}
}
