/*
 * A message record of a sorting device, collected in LTXSortingDevice's message list; it adds no
 * fields to PersistentObject.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingDeviceMessage.
 */
public class LTXSortingDeviceMessage extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LTXSortingDeviceMessage() {
	}

	public LTXSortingDeviceMessage(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
