package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MasterAgreement;

/**
 * Data of a Contract.
 */
public class Contract extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private MasterAgreement masterAgreement;

	public Contract() {
	}

	public Contract(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public MasterAgreement getMasterAgreement() {
		return masterAgreement;
	}

	public void setMasterAgreement(MasterAgreement masterAgreement) {
		this.masterAgreement = masterAgreement;
	}

}
