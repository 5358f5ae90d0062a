/*
 * Carries only the inherited ID and persistent data, declaring no fields of its own.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a URIScanInfo.
 */
public class URIScanInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public URIScanInfo() {
	}

	public URIScanInfo(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
