package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: plpcextra info record, with the fields its persistence delegate reads and writes.
 */
public class PLPCExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked int code; 0 until set, and fillDefaultValues leaves it so.
	 */
	private int specificBulkPackingType;

	public PLPCExtraInfo() {
		super();
	}

	public PLPCExtraInfo(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getSpecificBulkPackingType() {
		return specificBulkPackingType;
	}

	public void setSpecificBulkPackingType(int specificBulkPackingType) {
		this.specificBulkPackingType = specificBulkPackingType;
	}
}
