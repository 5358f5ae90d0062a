/*
 * Links a workstation to a relais number, a sound, a depot and a business unit as one IPOChild
 * row, and dbFlag carries its pending change as described on the field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;

public class WorkstationPLCConfig extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';

	private BusinessUnit businessUnit;
	private Depot depot;
	/**
	 * Stored as given with no range check, and zero until set.
	 */
	private int relaisNumber;
	private Sound sound;
	/**
	 * The owning workstation. This class does not set it; the code that builds the configuration
	 * does.
	 */
	private Workstation workstation;

	public WorkstationPLCConfig() {
	}

	public WorkstationPLCConfig(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public int getRelaisNumber() {
		return relaisNumber;
	}

	public void setRelaisNumber(int relaisNumber) {
		this.relaisNumber = relaisNumber;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}


	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
