/*
 * One frequency entry of a reader configuration: channel index, frequency, hop table ID and an
 * active flag, tied to its parent UhfReaderConfiguration. The class is marked IPOChild.
 */
package obvatia.bl.uhf;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a UhfReaderFrequency.
 */
public class UhfReaderFrequency extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * The channel index, frequency and hop table ID are plain ints that start at 0, and their
	 * setters accept any value.
	 */
	private int channelIndex;
	private int frequency;
	private int hopTableId;
	/**
	 * Parent link to the reader configuration that owns this entry.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfReaderFrequency() {
	}

	public UhfReaderFrequency(long id) {
		setID(id);
	}

	/**
	 * Sets no defaults, so a new entry is inactive.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getHopTableId() {
		return hopTableId;
	}

	public void setHopTableId(int hopTableId) {
		this.hopTableId = hopTableId;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

}
