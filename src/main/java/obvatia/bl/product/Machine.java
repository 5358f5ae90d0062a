/*
 * Holds a machine of a plant: code, description, active flag, MachineType and owning Plant, plus
 * its lists of MachineCompartment and MachineWashingProcess children. The lists are stored and
 * returned as given, so callers share them, and null and an empty list both pass through. Each
 * MachineCompartment has its own machine reference, which this class does not set when a list is
 * assigned.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * Data of a Machine.
 */
public class Machine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String description;
	private MachineType machinetype;
	private Plant plant;
	/**
	 * Starts null, not empty; check for null before iterating.
	 */
	private List<MachineCompartment> allMachineCompartment;
	private List<MachineWashingProcess> allMachineWashingProcess;

	public Machine() {
	}

	public Machine(long id) {
		setID(id);
	}

	/**
	 * Leaves active false and both lists null.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public MachineType getMachinetype() {
		return machinetype;
	}

	public void setMachinetype(MachineType machinetype) {
		this.machinetype = machinetype;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public List<MachineCompartment> getAllMachineCompartment() {
		return allMachineCompartment;
	}

	public void setAllMachineCompartment(List<MachineCompartment> allMachineCompartment) {
		this.allMachineCompartment = allMachineCompartment;
	}

	public List<MachineWashingProcess> getAllMachineWashingProcess() {
		return allMachineWashingProcess;
	}

	public void setAllMachineWashingProcess(List<MachineWashingProcess> allMachineWashingProcess) {
		this.allMachineWashingProcess = allMachineWashingProcess;
	}

}
