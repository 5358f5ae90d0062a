package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One use of a dialog in the dialog-use log: when it was opened and closed, from which
 * workstation.
 */
public class DialogUseLogValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Timestamp opened;
	/**
	 * The only mutable field. It stays null until setClosed is called, and setClosed does not
	 * check that the time is after opened.
	 */
	private Timestamp closed;
	private final String workstationCode;

	public DialogUseLogValue(Timestamp opened, String workstationCode) {
		this.opened = opened;
		this.workstationCode = workstationCode;
	}

	public Timestamp getOpened() { return opened; }
	public Timestamp getClosed() { return closed; }
	public void setClosed(Timestamp closed) { this.closed = closed; }
	public String getWorkstationCode() { return workstationCode; }
}
