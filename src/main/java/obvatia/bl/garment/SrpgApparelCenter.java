/*
 * A persistent record with no fields of its own, so it holds only what PersistentObject supplies,
 * such as the id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a SrpgApparelCenter.
 */
public class SrpgApparelCenter extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SrpgApparelCenter() {
	}

	public SrpgApparelCenter(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
