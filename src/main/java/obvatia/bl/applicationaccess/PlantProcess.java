/*
 * Holds the schedule and run state of one process for a plant, and turns the frequency code into a
 * millisecond interval between runs. The load balancer package's IPlantProcess is implemented
 * here. ScheduledProcessLogFile reads the process's log-file name, the last run time, the
 * process-log job and the plant to open a run log. Status and frequency are plain ints, so any
 * value can be stored; a frequency code outside the constants falls back to one day.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * A process scheduled for a plant (table PLANTPROCESS): which process (PROCESS row: code,
 * description, log-file name), on which application-server cluster, how often (frequency code)
 * from which start time and date, with optional pre-, post- and scheduled database scripts and a
 * process-log job. Status: 0 idle, 1 running, 2 ended OK, 3 failed, 6 ended with errors.
 */
public class PlantProcess extends PersistentObject implements obvatia.loadbalancer.IPlantProcess {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the status values. setStatus does not check them, and smallInfo prints the raw
	 * number.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_OK = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_ENDED_WITH_ERRORS = 6;

	/** Frequency codes; from FREQUENCY_DAILY on, a run is bound to a time of day (DST matters). */
	public static final int FREQUENCY_1_MINUTE = 1;
	public static final int FREQUENCY_5_MINUTES = 2;
	public static final int FREQUENCY_10_MINUTES = 3;
	public static final int FREQUENCY_15_MINUTES = 4;
	public static final int FREQUENCY_30_MINUTES = 5;
	/**
	 * Hour codes start at 10 and day codes at 20, so a code is a key, not a count: code 12 means 4
	 * hours.
	 */
	public static final int FREQUENCY_1_HOUR = 10;
	public static final int FREQUENCY_2_HOURS = 11;
	public static final int FREQUENCY_4_HOURS = 12;
	public static final int FREQUENCY_6_HOURS = 13;
	public static final int FREQUENCY_12_HOURS = 14;
	public static final int FREQUENCY_DAILY = 20;
	public static final int FREQUENCY_WEEKLY = 21;
	public static final int FREQUENCY_4_WEEKS = 22;

	/**
	 * MINUTE is a long, so the products below are computed in long. For example, 28 * 1440 *
	 * MINUTE = 40,320 * 60,000 = 2,419,200,000 ms, which is above Integer.MAX_VALUE.
	 */
	private static final long MINUTE = 60_000L;

	private Plant plant;
	private ProcessDefinition process;
	private AppServerCluster appServerCluster;
	/**
	 * Null until set; no method here reads or changes it.
	 */
	private ApplicationServer processedByAppSrv;
	private AbsLogProcessJob absLogProcessJob;
	private DatabaseScript preScript;
	private DatabaseScript postScript;
	private DatabaseScript scheduledScript;
	/**
	 * New objects default to daily, which is also the interval used for any unknown code.
	 */
	private int frequency = FREQUENCY_DAILY;
	private Time startTime;
	private Timestamp scheduledDateTime;
	/**
	 * ScheduledProcessLogFile builds the log file's timestamp from this value, and uses the
	 * current time when it is null.
	 */
	private Timestamp lastRun;
	private int status;
	/**
	 * New processes start active, and status starts at 0, which is STATUS_IDLE.
	 */
	private boolean active = true;

	public PlantProcess() {
	}

	public PlantProcess(long id) {
		setID(id);
	}

	/** The interval between two runs, from the frequency code. */
	public long getMillisecondsScheduledProcessFrequency() {
		// Example: frequency 12 (FREQUENCY_4_HOURS) returns 240 * 60,000 = 14,400,000 ms. The
		// result is a fixed length that ignores startTime and DST shifts.
		switch (frequency) {
		case FREQUENCY_1_MINUTE: return MINUTE;
		case FREQUENCY_5_MINUTES: return 5 * MINUTE;
		case FREQUENCY_10_MINUTES: return 10 * MINUTE;
		case FREQUENCY_15_MINUTES: return 15 * MINUTE;
		case FREQUENCY_30_MINUTES: return 30 * MINUTE;
		case FREQUENCY_1_HOUR: return 60 * MINUTE;
		case FREQUENCY_2_HOURS: return 120 * MINUTE;
		case FREQUENCY_4_HOURS: return 240 * MINUTE;
		case FREQUENCY_6_HOURS: return 360 * MINUTE;
		case FREQUENCY_12_HOURS: return 720 * MINUTE;
		case FREQUENCY_WEEKLY: return 7 * 1440 * MINUTE;
		case FREQUENCY_4_WEEKS: return 28 * 1440 * MINUTE;
		// Daily and every unknown code, such as 0 or 99, give 1440 * 60,000 = 86,400,000 ms.
		case FREQUENCY_DAILY:
		default:
			return 1440 * MINUTE;
		}
	}

	/** Whether the process needs a business unit in its session (a flag of its PROCESS row). */
	public boolean requiresBusinessUnitInSession() {
		// Returns false when no ProcessDefinition is linked, so a process without a definition
		// never asks for a business unit.
		return process != null && process.isBusinessUnitInSession();
	}

	/** Short description for the server logs: id, process code, frequency, next run and status. */
	public String smallInfo() {
		// A null process prints "?". A null startTime or scheduledDateTime prints as "null"
		// through string concatenation.
		return "id=" + getID() + ", process=" + (process != null ? process.getCode() : "?") + ", frequency=" + frequency
				+ ", startTime=" + startTime + ", scheduled=" + scheduledDateTime + ", status=" + status;
	}

	@Override
	public String toString() {
		// A missing plant shows as -1 instead of throwing.
		return "[plant " + (plant != null ? plant.getID() : -1) + ", " + smallInfo() + "]";
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ProcessDefinition getProcess() {
		return process;
	}

	public void setProcess(ProcessDefinition process) {
		this.process = process;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public ApplicationServer getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(ApplicationServer processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public DatabaseScript getPreScript() {
		return preScript;
	}

	public void setPreScript(DatabaseScript preScript) {
		this.preScript = preScript;
	}

	public DatabaseScript getPostScript() {
		return postScript;
	}

	public void setPostScript(DatabaseScript postScript) {
		this.postScript = postScript;
	}

	public DatabaseScript getScheduledScript() {
		return scheduledScript;
	}

	public void setScheduledScript(DatabaseScript scheduledScript) {
		this.scheduledScript = scheduledScript;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Timestamp getScheduledDateTime() {
		return scheduledDateTime;
	}

	public void setScheduledDateTime(Timestamp scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
