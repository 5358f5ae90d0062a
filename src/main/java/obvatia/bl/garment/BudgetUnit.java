/*
 * Holds nothing beyond the ID inherited from PersistentObject, which the second constructor sets
 * through setID.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a BudgetUnit.
 */
public class BudgetUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public BudgetUnit() {
	}

	public BudgetUnit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
