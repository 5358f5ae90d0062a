/*
 * Persistent record with no fields beyond those of PersistentObject; both constructors leave
 * everything except the id at its default.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a OrderedUsedORPack.
 */
public class OrderedUsedORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public OrderedUsedORPack() {
	}

	public OrderedUsedORPack(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
