package obvatia.callback.server;

import java.io.Serializable;

/**
 * One line of the server log window, numbered in the order it was written.
 */
public class LogEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Position in the order the lines were written, so lines can be put back in sequence.
	 */
	private final long id;
	private final String logEntry;

	public LogEntry(long id, String logEntry) {
		this.id = id;
		this.logEntry = logEntry;
	}

	public long getId() {
		return id;
	}

	public String getLogEntry() {
		return logEntry;
	}
}
