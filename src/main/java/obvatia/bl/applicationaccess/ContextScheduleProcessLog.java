package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;

/**
 * The settings of one process log file, for callers that know their session, plant and device:
 * the log name and time mask, a name suffix, the default line priority, the folder, a sub file
 * name, whether a process-log job is opened in the database and the mobile device code.
 */
public class ContextScheduleProcessLog {

	/**
	 * All fields are final and set once in the constructor, and there are no setters. A changed
	 * setting needs a new instance.
	 */
	private final String logName;
	private final String timeStamp;
	private final String suffix;
	private final int priority;
	private final String folder;
	private final Session session;
	private final Plant plant;
	private final String subFileName;
	private final boolean createLogProcessJob;
	private final String mobileDeviceCode;

	/**
	 * Arguments are stored as given, with no null or range check. Several parameters are Strings,
	 * so a swapped argument still compiles; keep the call order matched to the parameters.
	 */
	public ContextScheduleProcessLog(String logName, String timeStamp, String suffix, int priority, String folder,
			Session session, Plant plant, String subFileName, boolean createLogProcessJob, String mobileDeviceCode) {
		this.logName = logName;
		this.timeStamp = timeStamp;
		this.suffix = suffix;
		this.priority = priority;
		this.folder = folder;
		this.session = session;
		this.plant = plant;
		this.subFileName = subFileName;
		this.createLogProcessJob = createLogProcessJob;
		this.mobileDeviceCode = mobileDeviceCode;
	}

	public String getLogName() { return logName; }
	public String getTimeStamp() { return timeStamp; }
	public String getSuffix() { return suffix; }
	public int getPriority() { return priority; }
	public String getFolder() { return folder; }
	public Session getSession() { return session; }
	public Plant getPlant() { return plant; }
	public String getSubFileName() { return subFileName; }
	public boolean isCreateLogProcessJob() { return createLogProcessJob; }
	public String getMobileDeviceCode() { return mobileDeviceCode; }
}
