/*
 * One named part of a process log job, linking the AbsLogProcessJob above it to the message lines
 * below it.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class AbsLogProcessJobPart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJob absLogProcessJob;
	/**
	 * Starts empty, so the getter returns a list even before any line is added. The setter keeps
	 * the caller's list object itself rather than a copy.
	 */
	private ArrayList<AbsLogProcessJobLine> allAbsLogProcessJobLines = new ArrayList<>();
	private String processName;

	public AbsLogProcessJobPart() {
	}

	public AbsLogProcessJobPart(long id) {
		setID(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public ArrayList<AbsLogProcessJobLine> getAllAbsLogProcessJobLines() {
		return allAbsLogProcessJobLines;
	}

	public void setAllAbsLogProcessJobLines(ArrayList<AbsLogProcessJobLine> allAbsLogProcessJobLines) {
		this.allAbsLogProcessJobLines = allAbsLogProcessJobLines;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

}
