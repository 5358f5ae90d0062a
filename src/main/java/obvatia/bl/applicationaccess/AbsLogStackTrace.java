/*
 * The stack trace text of one AbsLog, kept in its own object. Its absLog field points back to the
 * entry, and setting it does not update the entry's own link.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogStackTrace extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String stackTrace;
	private AbsLog absLog;

	public AbsLogStackTrace() {
	}

	public AbsLogStackTrace(long id) {
		setID(id);
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public AbsLog getAbsLog() {
		return absLog;
	}

	public void setAbsLog(AbsLog absLog) {
		this.absLog = absLog;
	}

}
