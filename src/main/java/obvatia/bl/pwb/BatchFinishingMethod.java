/*
 * Links a Batch to one finishing method and a workstation, with an integer outscan status. The
 * object only carries these four values between its callers and the persistence layer.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.product.FinishingMethod;

/**
 * Data of a BatchFinishingMethod.
 */
public class BatchFinishingMethod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingmethod;
	private int outscanStatus;
	private Workstation workstation;
	private Batch batch;

	public BatchFinishingMethod() {
	}

	public BatchFinishingMethod(long id) {
		// Sets the ID through setID rather than through a superclass constructor, so the object
		// can be built for an ID that is already known.
		setID(id);
	}

	/**
	 * Sets nothing: outscanStatus starts at 0 and all three references start at null until they
	 * are set.
	 */
	public void fillDefaultValues() {
	}

	public FinishingMethod getFinishingmethod() {
		return finishingmethod;
	}

	public void setFinishingmethod(FinishingMethod finishingmethod) {
		this.finishingmethod = finishingmethod;
	}

	public int getOutscanStatus() {
		return outscanStatus;
	}

	public void setOutscanStatus(int outscanStatus) {
		this.outscanStatus = outscanStatus;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

}
