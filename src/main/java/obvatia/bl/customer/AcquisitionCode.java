package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: acquisition code record, with the fields its persistence delegate reads and writes.
 */
public class AcquisitionCode extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private String code;


	public AcquisitionCode() {
		super();
	}

	public AcquisitionCode(long id) {
		super(id);
	}

	/**
	 * Nothing to default: code stays null until setCode is called, and constructors set only the
	 * ID.
	 */
	public void fillDefaultValues() {
	}
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
