/*
 * Persistent object with no fields beyond the inherited ID. fillDefaultValues does nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a EmblemTemplatePrepCharge.
 */
public class EmblemTemplatePrepCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public EmblemTemplatePrepCharge() {
	}

	public EmblemTemplatePrepCharge(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
