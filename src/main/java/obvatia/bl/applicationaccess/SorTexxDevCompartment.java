/*
 * One compartment row owned by a SorTexxDeviceConfig, placed by its rack, box and compartment
 * numbers. It carries the dbFlag that its IPOChild getter and setter expose.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SorTexxDevCompartment extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';

	private int boxNumber;
	private int compartmentNumber;
	private int rackNumber;
	/**
	 * Back-reference to the owning config. It is set apart from that config's compartments list,
	 * so the two can disagree.
	 */
	private SorTexxDeviceConfig sorTexxDeviceConfig;

	public SorTexxDevCompartment() {
	}

	public SorTexxDevCompartment(long id) {
		setID(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getCompartmentNumber() {
		return compartmentNumber;
	}

	public void setCompartmentNumber(int compartmentNumber) {
		this.compartmentNumber = compartmentNumber;
	}

	public int getRackNumber() {
		return rackNumber;
	}

	public void setRackNumber(int rackNumber) {
		this.rackNumber = rackNumber;
	}

	public SorTexxDeviceConfig getSorTexxDeviceConfig() {
		return sorTexxDeviceConfig;
	}

	public void setSorTexxDeviceConfig(SorTexxDeviceConfig sorTexxDeviceConfig) {
		this.sorTexxDeviceConfig = sorTexxDeviceConfig;
	}


	public char getDbFlag() {
		return dbFlag;
	}

	/**
	 * Any char is accepted, not only N, U, D or blank.
	 */
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
