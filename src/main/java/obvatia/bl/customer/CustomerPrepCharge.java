package obvatia.bl.customer;

import obvatia.bl.garment.ReasonCode;

/**
 * Persistent object: customer prep charge record, with the fields its persistence delegate reads and writes.
 */
public class CustomerPrepCharge extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field added to GenericPrice. It stays null until set, because fillDefaultValues
	 * sets nothing.
	 */
	private ReasonCode reasonCode;

	public CustomerPrepCharge() {
		super();
	}

	public CustomerPrepCharge(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}
}
