package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * A point of the trend graph of a production-process buffer: the number of items in the buffer at
 * the end of an hour (time in milliseconds).
 */
public class BufferSizeTrendGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long timestamp;
	private int value;

	/**
	 * There are no setters, so values come only from the two-argument constructor. This
	 * constructor leaves both at 0.
	 */
	public BufferSizeTrendGraphValueDTO() {
	}

	public BufferSizeTrendGraphValueDTO(long timestamp, int value) {
		this.timestamp = timestamp;
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getValue() {
		return value;
	}
}
