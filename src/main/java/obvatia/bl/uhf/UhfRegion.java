/*
 * Persistent UHF region settings: a name, a maximum power, a maximum total power and a flag that
 * turns off fixed frequency mode.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Data of a UhfRegion.
 */
public class UhfRegion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so fixed frequency mode stays allowed unless the flag is set.
	 */
	private boolean disableFixedFreqMode;
	/**
	 * Both power limits are doubles set independently; nothing here checks one against the other.
	 */
	private double maxPower;
	private double maxTotalPower;
	private String name;

	public UhfRegion() {
	}

	public UhfRegion(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isDisableFixedFreqMode() {
		return disableFixedFreqMode;
	}

	public void setDisableFixedFreqMode(boolean disableFixedFreqMode) {
		this.disableFixedFreqMode = disableFixedFreqMode;
	}

	public double getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(double maxPower) {
		this.maxPower = maxPower;
	}

	public double getMaxTotalPower() {
		return maxTotalPower;
	}

	public void setMaxTotalPower(double maxTotalPower) {
		this.maxTotalPower = maxTotalPower;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
