/*
 * Persistent pairing of one workstation with one UHF reader configuration; both ends are null
 * until set.
 */
package obvatia.bl.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.PersistentObject;

/**
 * Data of a WorkstationUHFReader.
 */
public class WorkstationUHFReader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The reader side of the pairing.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public WorkstationUHFReader() {
	}

	public WorkstationUHFReader(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	/**
	 * The workstation side of the pairing.
	 */
	private Workstation workstation;

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
