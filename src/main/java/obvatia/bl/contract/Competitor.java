/*
 * Persistent competitor record with no fields of its own; the long constructor puts the given id
 * in place through setID.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a Competitor.
 */
public class Competitor extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Competitor() {
	}

	public Competitor(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
