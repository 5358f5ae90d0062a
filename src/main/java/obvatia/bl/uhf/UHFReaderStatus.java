/*
 * Persistent status row for a UHF reader: an int status code, the time it was last seen and the
 * reader configuration it belongs to.
 */
package obvatia.bl.uhf;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Data of a UHFReaderStatus.
 */
public class UHFReaderStatus extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until set; the codes this int can hold are not defined in this class.
	 */
	private int status;
	/**
	 * Stays null until setTimeStampLastSeen is called.
	 */
	private Timestamp timeStampLastSeen;

	public UHFReaderStatus() {
	}

	public UHFReaderStatus(long id) {
		setID(id);
	}

	/**
	 * Fills in nothing, so a new status has status 0 and null time and configuration.
	 */
	public void fillDefaultValues() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getTimeStampLastSeen() {
		return timeStampLastSeen;
	}

	public void setTimeStampLastSeen(Timestamp timeStampLastSeen) {
		this.timeStampLastSeen = timeStampLastSeen;
	}

	/**
	 * Links this status to its reader configuration; it is null until set.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
