/*
 * Child record (IPOChild) that pairs a washing process with an alternative one, both held as
 * WashingProcess objects. The setters accept any pair, including the same process on both sides,
 * and both references start null.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a WashingProcessAlternative.
 */
public class WashingProcessAlternative extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private WashingProcess alternativeWashingProcess;
	private WashingProcess washingProcess;

	public WashingProcessAlternative() {
	}

	public WashingProcessAlternative(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WashingProcess getAlternativeWashingProcess() {
		return alternativeWashingProcess;
	}

	public void setAlternativeWashingProcess(WashingProcess alternativeWashingProcess) {
		this.alternativeWashingProcess = alternativeWashingProcess;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

}
