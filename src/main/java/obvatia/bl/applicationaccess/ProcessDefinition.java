/*
 * Describes a process by its code, description and log-file name. PlantProcess links to it:
 * ScheduledProcessLogFile names its log after logFileName, and requiresBusinessUnitInSession reads
 * businessUnitInSession.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ProcessDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * When this is null, ScheduledProcessLogFile falls back to the log name "process".
	 */
	private String logFileName;
	private boolean businessUnitInSession;

	public ProcessDefinition() {
	}

	public ProcessDefinition(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public boolean isBusinessUnitInSession() {
		return businessUnitInSession;
	}

	public void setBusinessUnitInSession(boolean businessUnitInSession) {
		this.businessUnitInSession = businessUnitInSession;
	}

}
