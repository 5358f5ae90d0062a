/*
 * Persistent settings of one antenna within a reader configuration. It holds the antenna number,
 * an active flag, cable loss, receive sensitivity and its index, and three transmit power values.
 * It also links the antenna model and the owning UhfReaderConfiguration. The class is marked
 * IPOChild, and its parent link is uhfReaderConfiguration.
 */
package obvatia.bl.uhf;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a UhfAntennaConfiguration.
 */
public class UhfAntennaConfiguration extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int antennaNumber;
	/**
	 * All int settings accept any value; no setter checks a range.
	 */
	private int cableLoss;
	/**
	 * The sensitivity and its index are separate fields; each setter writes only its own field and
	 * derives nothing from the other.
	 */
	private int rxSensitivity;
	private int rxSensitivityIndex;
	/**
	 * The actual, calculated and index transmit power values are three independent ints; none of
	 * them is computed in this class.
	 */
	private int txPowerActual;
	private int txPowerCalculated;
	private int txPowerIndex;
	/**
	 * Optional reference to the antenna model; it is null until set.
	 */
	private UhfAntennaModel uhfAntennaModel;
	/**
	 * Back link to the owning reader configuration; it is null until set.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfAntennaConfiguration() {
	}

	public UhfAntennaConfiguration(long id) {
		setID(id);
	}

	/**
	 * Fills in nothing, so a new antenna is inactive and every int starts at 0.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getAntennaNumber() {
		return antennaNumber;
	}

	public void setAntennaNumber(int antennaNumber) {
		this.antennaNumber = antennaNumber;
	}

	public int getCableLoss() {
		return cableLoss;
	}

	public void setCableLoss(int cableLoss) {
		this.cableLoss = cableLoss;
	}

	public int getRxSensitivity() {
		return rxSensitivity;
	}

	public void setRxSensitivity(int rxSensitivity) {
		this.rxSensitivity = rxSensitivity;
	}

	public int getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public void setRxSensitivityIndex(int rxSensitivityIndex) {
		this.rxSensitivityIndex = rxSensitivityIndex;
	}

	public int getTxPowerActual() {
		return txPowerActual;
	}

	public void setTxPowerActual(int txPowerActual) {
		this.txPowerActual = txPowerActual;
	}

	public int getTxPowerCalculated() {
		return txPowerCalculated;
	}

	public void setTxPowerCalculated(int txPowerCalculated) {
		this.txPowerCalculated = txPowerCalculated;
	}

	public int getTxPowerIndex() {
		return txPowerIndex;
	}

	public void setTxPowerIndex(int txPowerIndex) {
		this.txPowerIndex = txPowerIndex;
	}

	public UhfAntennaModel getUhfAntennaModel() {
		return uhfAntennaModel;
	}

	public void setUhfAntennaModel(UhfAntennaModel uhfAntennaModel) {
		this.uhfAntennaModel = uhfAntennaModel;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

}
