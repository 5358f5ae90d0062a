/*
 * Persistent record that links one Machine, held by reference; the id constructor assigns the
 * inherited ID, and the machine stays null until setMachine is called.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a MachineWashingProcess.
 */
public class MachineWashingProcess extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Machine machine;

	public MachineWashingProcess() {
	}

	public MachineWashingProcess(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

}
