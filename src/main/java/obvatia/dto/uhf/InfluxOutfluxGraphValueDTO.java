package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * A point of the influx/outflux graph of a production-process buffer: the items that entered and
 * the items that left the buffer in the hour starting at the time (in milliseconds).
 */
public class InfluxOutfluxGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long timestamp;
	private int influx;
	private int outflux;

	public InfluxOutfluxGraphValueDTO() {
	}

	/**
	 * Example: 12 items in and 5 out during the hour grows the buffer by 7. With no setters, this
	 * constructor is the only way to set the values.
	 */
	public InfluxOutfluxGraphValueDTO(long timestamp, int influx, int outflux) {
		this.timestamp = timestamp;
		this.influx = influx;
		this.outflux = outflux;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getInflux() {
		return influx;
	}

	public int getOutflux() {
		return outflux;
	}
}
