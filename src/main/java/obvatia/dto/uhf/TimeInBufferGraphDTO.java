package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * A bar of the time-in-buffer graph of a production-process buffer: the number of items now in the
 * buffer that have been in it for the number of whole hours.
 */
public class TimeInBufferGraphDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts whole hours, so an item in the buffer for 2 h 59 min falls in the bar for 2.
	 */
	private int hoursInBuffer;
	private int numberOfItems;

	public TimeInBufferGraphDTO() {
	}

	public TimeInBufferGraphDTO(int hoursInBuffer, int numberOfItems) {
		this.hoursInBuffer = hoursInBuffer;
		this.numberOfItems = numberOfItems;
	}

	public int getHoursInBuffer() {
		return hoursInBuffer;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
