package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a FinishingCode.
 */
public class FinishingCode extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public FinishingCode() {
	}

	public FinishingCode(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
