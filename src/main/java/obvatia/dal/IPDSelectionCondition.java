package obvatia.dal;

import obvatia.util.SelectionCondition;

/**
 * Persistence of the stored conditions of a saved selection (SELECTIONCONDITION).
 */
public interface IPDSelectionCondition extends IPersistenceDelegate<SelectionCondition> {
}
