/*
 * Holds one compartment of a Machine: code, description, an int maximum load and its list of
 * MachineCompartmentLimit children. The machine back-reference and the limit list are set
 * separately, so keeping them consistent with the machine's compartment list is up to the caller.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Data of a MachineCompartment.
 */
public class MachineCompartment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Machine machine;
	/**
	 * An int starting at 0; no unit or range is enforced here.
	 */
	private int maxLoad;
	/**
	 * Stored and returned as the caller's own list, or null when never set.
	 */
	private List<MachineCompartmentLimit> allMachineCompartmentLimit;

	public MachineCompartment() {
	}

	public MachineCompartment(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public int getMaxLoad() {
		return maxLoad;
	}

	public void setMaxLoad(int maxLoad) {
		this.maxLoad = maxLoad;
	}

	public List<MachineCompartmentLimit> getAllMachineCompartmentLimit() {
		return allMachineCompartmentLimit;
	}

	public void setAllMachineCompartmentLimit(List<MachineCompartmentLimit> allMachineCompartmentLimit) {
		this.allMachineCompartmentLimit = allMachineCompartmentLimit;
	}

}
