/*
 * A persistent record with no fields of its own that implements IPOChild, so it carries only what
 * PersistentObject supplies, such as the id.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a StandardLocationPerSize.
 */
public class StandardLocationPerSize extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public StandardLocationPerSize() {
	}

	public StandardLocationPerSize(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
