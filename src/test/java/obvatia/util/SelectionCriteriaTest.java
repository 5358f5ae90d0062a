/*
 * Adds two conditions and finds one by field name in another case. It removes that one by object
 * and the other by field, codes and value, then checks two operator texts.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Pseudo-conditions that persistence delegates read and remove before building their WHERE. */
class SelectionCriteriaTest {

    @Test
    void pseudoConditionIsFoundIgnoringCaseAndRemoved() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(7), SelectionCriteria.AND);
        sc.addCondition("SHOW_EXTRACOL", SelectionCriteria.EQUAL, Boolean.TRUE, SelectionCriteria.AND);
        // The field is looked up in lower case, though it was added in upper case.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("show_extracol");
        assertTrue((Boolean) co.value);
        sc.removeCondition(co);
        assertEquals(1, sc.getNoConditions());
        assertNull(sc.getConditionForField("SHOW_EXTRACOL"));
        // Removal by field name also ignores case, and it returns true here because a condition
        // matched.
        assertTrue(sc.removeCondition("customer_id", 1, Long.valueOf(7), 9));
        assertEquals(0, sc.getNoConditions());
        assertEquals(">=", SelectionCriteria.getSQLOperator(4));
        assertEquals("IN", SelectionCriteria.getSQLOperator(17));
    }
}
