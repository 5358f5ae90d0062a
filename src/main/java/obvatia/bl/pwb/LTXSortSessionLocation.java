package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * A location of a sort session of an LTX sorting device (table LTXSORTSESSIONLOCATION).
 */
public class LTXSortSessionLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public LTXSortSessionLocation() {
	}

	public LTXSortSessionLocation(long id) {
		// The ID goes through PersistentObject's constructor rather than setID.
		super(id);
	}
}
