/*
 * Persistent reader configuration with a description, the plant it belongs to and the
 * UHFConcentrator that serves it. The antenna, frequency, status and workstation-reader records
 * all refer back to it.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * Data of a UhfReaderConfiguration.
 */
public class UhfReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private Plant plant;

	public UhfReaderConfiguration() {
	}

	public UhfReaderConfiguration(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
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

	/**
	 * Link to the serving concentrator; it is null until set.
	 */
	private UHFConcentrator uhfConcentrator;

	public UHFConcentrator getUhfConcentrator() {
		return uhfConcentrator;
	}

	public void setUhfConcentrator(UHFConcentrator uhfConcentrator) {
		this.uhfConcentrator = uhfConcentrator;
	}
}
