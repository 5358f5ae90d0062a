/*
 * Persistent detail row with no fields of its own; a TreatmentCheckScheme holds these in its
 * checkSchemeDetails list.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a TreatmentCheckSchemeDetail.
 */
public class TreatmentCheckSchemeDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public TreatmentCheckSchemeDetail() {
	}

	public TreatmentCheckSchemeDetail(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
