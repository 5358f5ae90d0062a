/*
 * One message line of a process log, with its priority, belonging to one AbsLogProcessJobPart.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AbsLogProcessJobLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String message;
	private int priority;
	/**
	 * Setting this does not add the line to the part's list of lines, so the two links are set
	 * separately.
	 */
	private AbsLogProcessJobPart absLogProcessJobPart;

	public AbsLogProcessJobLine() {
	}

	public AbsLogProcessJobLine(long id) {
		setID(id);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

}
