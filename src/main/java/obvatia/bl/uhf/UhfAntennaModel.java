/*
 * Persistent antenna model that holds only its ID; UhfAntennaConfiguration refers to it.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Data of a UhfAntennaModel.
 */
public class UhfAntennaModel extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public UhfAntennaModel() {
	}

	public UhfAntennaModel(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
