/*
 * Declares PickListLine as a field-less persistent object implementing IPOChild;
 * PickListPickingSequence refers to it.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a PickListLine.
 */
public class PickListLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;


	public PickListLine() {
	}

	public PickListLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
