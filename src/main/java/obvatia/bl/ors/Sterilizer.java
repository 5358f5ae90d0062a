/*
 * Persistent master data of a sterilizer. It holds a code, a description and an active flag, the
 * plant, business unit and workstation it belongs to, its SterilizerProcess entries and a running
 * charge-number counter. All references start null.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

/**
 * Data of a Sterilizer.
 */
public class Sterilizer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private BusinessUnit businessUnit;
	/**
	 * The counter is kept on the sterilizer itself. Nothing in this class increments or checks it,
	 * so it changes only through setChargeNumberCounter.
	 */
	private long chargeNumberCounter;
	private String code;
	private String description;
	private Plant plant;
	private Workstation workstation;
	/**
	 * Null until set, since neither constructor nor fillDefaultValues creates the list. The getter
	 * returns the stored list itself, so any change made through it shows on this sterilizer.
	 */
	private ArrayList<SterilizerProcess> allSterilizerProcesses;

	public Sterilizer() {
	}

	public Sterilizer(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getChargeNumberCounter() {
		return chargeNumberCounter;
	}

	public void setChargeNumberCounter(long chargeNumberCounter) {
		this.chargeNumberCounter = chargeNumberCounter;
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

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public ArrayList<SterilizerProcess> getAllSterilizerProcesses() {
		return allSterilizerProcesses;
	}

	public void setAllSterilizerProcesses(ArrayList<SterilizerProcess> allSterilizerProcesses) {
		this.allSterilizerProcesses = allSterilizerProcesses;
	}

}
