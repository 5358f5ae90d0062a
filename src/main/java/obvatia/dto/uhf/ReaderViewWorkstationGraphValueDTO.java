/*
 * Serializable graph point pairing an int value with a long timestamp; both read 0 until set.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data of a ReaderViewWorkstationGraphValueDTO.
 */
public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Declared after the value accessors but an ordinary field just like value.
	 */
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
