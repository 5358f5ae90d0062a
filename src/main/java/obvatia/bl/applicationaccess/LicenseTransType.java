/*
 * Declares no fields; LicenseInfoAdjustment refers to it through licenseTransType.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LicenseTransType extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LicenseTransType() {
	}

	public LicenseTransType(long id) {
		setID(id);
	}

}
