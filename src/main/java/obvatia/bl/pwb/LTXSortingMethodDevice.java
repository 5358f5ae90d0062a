/*
 * A link record that joins one LTXSortingDevice to a sorting method and appears in
 * LTXSortingMethod's device list; the device is null until set.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingMethodDevice.
 */
public class LTXSortingMethodDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private LTXSortingDevice ltxSortingDevice;

	public LTXSortingMethodDevice() {
	}

	public LTXSortingMethodDevice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public LTXSortingDevice getLtxSortingDevice() {
		return ltxSortingDevice;
	}

	public void setLtxSortingDevice(LTXSortingDevice ltxSortingDevice) {
		this.ltxSortingDevice = ltxSortingDevice;
	}

}
