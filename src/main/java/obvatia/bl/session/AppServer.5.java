package obvatia.bl.session;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private static final Logger log = Logger.getLogger(AppServer.class);

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	// The session associated to the server. It represents the execution context
	// for any scheduled process
	private static transient Session serverSession = null;
	private String hostName;
	private int serverPort;
	private ApplicationServer registeredDBObject;

	// Scheduled (DB) Processes

	/**
	 * Inner class used for process cluster "scheduling" purpose
	 */
	private static class ScheduledProcess {
		private TaskScheduledProcess process;
		private ScheduledExecutorService executor;

		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}

		public ScheduledExecutorService getScheduledExecutorService() {
			return executor;
		}

		public TaskScheduledProcess getTaskScheduledProcess() {
			return process;
		}
	}

	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
	private transient ILoadBalancerSlave loadBalancer;

	// Year and week of reference, for scheduled processes. When the value is not
	// positive the references from the database settings are used
	private int referenceYear = -1;
	private int referenceWeek = -1;

	// Synchronization flag for the methods which load schedules into the App
	// Server clusters
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	// The year and week of reference from the database settings
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;

	// locale and timezone from db
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;

	private Boolean isDaylightSavingTimePeriod;
	private int daylightSavingTimeHourOffset;
	private boolean isSystemClockDrifting;

	public int getReferenceYear() {
		doCheck();
		if (referenceYear > 0) {
			return referenceYear;
		}
		return databaseSettingsReferenceYear;
	}

	public int getReferenceWeek() {
		doCheck();
		if (referenceWeek > 0) {
			return referenceWeek;
		}
		return databaseSettingsReferenceWeek;
	}

	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
		doCheck();
		return callInServerSession(mgr -> mgr.getSequenceNextVal(seqName));
	}

	public void storeLicenses(long stl, long ftl) throws Exception {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			startNestedSession(serverSession);
			applicationAccessMgr.storeLicenses(stl, ftl);
		} finally {
			endNestedSession();
		}
	}

	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		log.info("Adding PeakUsers started");
		runInServerSession(mgr -> mgr.addPeakUsersTotalsRow());
		log.info("Adding PeakUsers completed");
	}

	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		runInServerSession(mgr -> mgr.storeUsers(singleUsers, fullUsers));
	}

	/**
	 * Register the application server in the database
	 */
	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {
		ApplicationServer as = new ApplicationServer(0L);
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverPort);

		try {
			registeredDBObject = callInServerSession(mgr -> mgr.registerApplicationServer(as, hardwareKey));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}
	}

	/**
	 * Register the application server in the database
	 */
	public void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException {
		try {
			startNestedSession(serverSession);
			ApplicationServer as = callInServerSession(mgr -> mgr.getRegisteredApplicationServer());
			if (as == null) {
				as = new ApplicationServer();
			}
			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);
			ApplicationServer asForLambda = as;
			registeredDBObject = callInServerSession( mgr -> mgr.registerApplicationServerNew(asForLambda, hardwareKey));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		} finally {
			endNestedSession();
		}
	}

	/**
	 * Retrieves the application server registered in the database
	 */
	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		try {
			startNestedSession(serverSession);
			return callInServerSession(mgr -> mgr.getRegisteredApplicationServer());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		} finally {
			endNestedSession();
		}
		return null;
	}

	/**
	 * returns the ID of the cluster to which the AS belongs
	 * 
	 * @return the ID of the AppServerCluster that contains this AS or -1 if it does
	 *         not exists
	 */
	public long getAppServerClusterID() {
		if (registeredDBObject != null && registeredDBObject instanceof AppServerClusterContent
				&& ((AppServerClusterContent) registeredDBObject).getAppServerCluster() != null)
			return ((AppServerClusterContent) registeredDBObject).getAppServerCluster().getID();
		else
			return -1L;
	}

	/**
	 * @return True if any process is in progress
	 */
	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.isAnyProcessInProgress());
	}

	/**
	 * Sets to status failed any process which is in progress for the current
	 * AppServerCluster.
	 */
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		log.info("setToFailedProcessesInProgress started");
		runInServerSession(mgr -> mgr.setToFailedProcessesInProgress());
		log.info("setToFailedProcessesInProgress completed");
	}

	/**
	 * Returns all scheduled processes in the database that are running in the
	 * current AS
	 * 
	 * @return List of all the processes scheduled (active)
	 */
	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getAllServerProcesses());
	}

	/**
	 * Updates the scheduling of a process in scheduledProcesses.
	 * 
	 * @param plantprocess
	 *            the process to refresh
	 * @param op
	 *            'U' update, 'I' insert, 'D' delete
	 */
	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {
		
		if (loadBalancer != null && !(loadBalancer instanceof IMasterAppServer)) {
			// on a slave node of the cluster the master is asked to refresh;
			// the existing scheduled process is not removed
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		synchronized (flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses == null)
				scheduledProcesses = new HashMap<Long, ScheduledProcess>();

			if (op == 'U' || op == 'D') {
				// Search the process in scheduledProcesses for update/delete
				if (!scheduledProcesses.isEmpty()) {
					ScheduledProcess v = scheduledProcesses.get(plantprocess.getID());
					ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
					
					if (oldExecutor != null) {
						ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000L);
						
						scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
					}

					if (op == 'D' ) {
						// log all deleted processes in process logs
						ExceptionHandlerServer
								.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess "
										+ plantprocess.getProcess().getDescription() + " " + plantprocess.toString()
										+ "  is deleted.", 5);
					}
				}
			}
			if ((op == 'I' || op == 'U') && plantprocess.isActive()
					&& plantprocess.getAppServerCluster().getID() == getAppServerClusterID()) {
				
				createAndScheduleProcess(plantprocess);
			}
		}
	}

	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException {
		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, loadBalancer);
		ScheduledExecutorService scheduledProcessExecutorService = Executors.newScheduledThreadPool(1);
		if (scheduledProcesses == null)
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...).");

		ScheduledProcess v = scheduledProcesses.get(plantprocess.getID());
		ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
		
		if (oldExecutor != null) { // restart process scheduling
			ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000L);
			scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
		}
		// run at the scheduled time if it is still ahead, otherwise let the
		// manager compute the first run
		Timestamp firstRun = null;
		if (plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			// log all newly scheduled processes with their first run in process logs
			ExceptionHandlerServer.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess "
					+ plantprocess.getProcess().getDescription() + " " + plantprocess.toString()
					+ "  is scheduled on " + firstRun + ".", 5);
		} else {
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> mgr.checkProcessScheduling(plantprocess, firstRunLambda));
		}
		scheduledProcessExecutorService.scheduleAtFixedRate(process,
				firstRun.getTime() - System.currentTimeMillis(),
				plantprocess.getMillisecondsScheduledProcessFrequency(), TimeUnit.MILLISECONDS);
		scheduledProcesses.put(plantprocess.getID(), new ScheduledProcess(process, scheduledProcessExecutorService));
	}

	/**
	 * Stores the data read from the license file.
	 * 
	 * @param licInfo
	 */
	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		log.info("storeAllFromLicFile started");
		runInServerSession(mgr -> mgr.storeAllFromLicFile(licInfo));
		log.info("storeAllFromLicFile completed");
	}

	/**
	 * returns the database code of the connection
	 * 
	 * @return the database code description
	 */
	public String getDatabaseCode() {
		return ServerMgr.getInstance().getDatabaseCode();
	}

	// flagSynchronizedScheduledProcesses guards adding and removing
	// processes in scheduledProcesses
	public void updateServerScheduledProcessesList() {
		String ERROR_MESSAGE = "Failed to updateServerScheduledProcessesList.";
		try {			
			Map<Long, PlantProcess> allServerClusterProcessesMap = getAllServerProcesses().stream()
					.collect(Collectors.toMap(PersistentObject::getID, process -> process));
			if (allServerClusterProcessesMap == null) {
				stopScheduledProcesses();
				return;
			}

			computeDaylightSaving();

			synchronized (flagSynchronizedScheduledProcesses) {
				// Delete, update existing processes
				if (scheduledProcesses != null && !scheduledProcesses.isEmpty()) {
					HashMap<Long, ScheduledProcess> copyOfScheduledProcesses = 
							(HashMap<Long, ScheduledProcess>) scheduledProcesses.clone();
					copyOfScheduledProcesses.forEach((k,v) -> {
						try {
							TaskScheduledProcess oldTimerScheduledProcess = v.getTaskScheduledProcess();
							PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();

							ExceptionHandlerServer.addToLogOnly(" Old process param: status: "
									+ oldPlantProcess.getStatus() + 
									", scheduled time:  "
									+  oldPlantProcess.getScheduledDateTime());

							// see if exists in DB or if it has been deleted
							if (!allServerClusterProcessesMap.containsKey(oldPlantProcess.getID())) {
								refreshServerProcess(oldPlantProcess, 'D'); // Delete
								return;
							}

							PlantProcess newPlantProcess = allServerClusterProcessesMap.get(oldPlantProcess.getID());
							if (newPlantProcess == null)
								return;

							// check if it is running and do not update the process
							if (oldPlantProcess.getStatus() == 1
									&& newPlantProcess.getStatus() == 1) {
								if (log.isDebugEnabled()) {
									log.debug(new Timestamp(System.currentTimeMillis()) + " Process in progress "
											+ oldPlantProcess.smallInfo());
								}
								return;
							}

							if (hasToRescheduleForDaylightSavingTime(newPlantProcess)) {
								ExceptionHandlerServer.addToLogOnly("\t" + "Reschedule Process "
										+ newPlantProcess.getProcess().getDescription()
										+ " " + " due to DST / [ " + newPlantProcess.smallInfo() + " ]."
										, 5);
							}
							if (isSystemClockDrifting()) {
								ExceptionHandlerServer.addToLogOnly("\t" + "Reschedule Process "
										+ newPlantProcess.getProcess().getDescription()
										+ " " + " due to system clock synchronisation / [ " + newPlantProcess.smallInfo() + " ]."
										, 5);
							}

							// Same frequency and same scheduling means no change
							// in the process
							if (oldPlantProcess.getFrequency() == newPlantProcess.getFrequency()
									&& (
											// both start times null
											(oldPlantProcess.getStartTime() == null
											&& newPlantProcess.getStartTime() == null
											&& ABSDateUtils.compareTimestamps(
													oldPlantProcess.getScheduledDateTime(),
													newPlantProcess.getScheduledDateTime(), false) == 0)
											// both start times set, with equal date and time
											|| (oldPlantProcess.getStartTime() != null
											&& newPlantProcess.getStartTime() != null
											&& ABSDateUtils.compareTimestamps(
													oldPlantProcess.getScheduledDateTime(),
													newPlantProcess.getScheduledDateTime(), false) == 0
											&& ABSDateUtils.compareTimes(
													oldPlantProcess.getStartTime(),
													newPlantProcess.getStartTime()) == 0))
											) {
								if(hasToRescheduleForDaylightSavingTime(newPlantProcess) || isSystemClockDrifting()) {
									refreshServerProcess(newPlantProcess, 'U'); // Update
								}
							} else {
								refreshServerProcess(newPlantProcess, 'U'); // Update
							}

							// debug only: only if the scheduled time of the process has been modified
							if (log.isDebugEnabled() && ABSDateUtils.compareTimestamps(
									oldPlantProcess.getScheduledDateTime(),
									newPlantProcess.getScheduledDateTime(), false) != 0) {
								log.debug(new Timestamp(System.currentTimeMillis()) 
										+ " Old process info" + " - " + 
										"\t" + "Process " +
										oldPlantProcess.getProcess().getDescription() 
										+ " " + oldPlantProcess.toString());
								log.debug(new Timestamp(System.currentTimeMillis())
										+ " New process info" + " - " + 
										"\t" + "Process " +
										newPlantProcess.getProcess().getDescription() 
										+ " " + newPlantProcess.toString());
							}
						} catch (ServerArchipelException exc1) {
							ExceptionHandlerServer.handleWithLogOnly(exc1, ERROR_MESSAGE);
						}
					});
					copyOfScheduledProcesses.clear();
					copyOfScheduledProcesses = null;

					setSystemClockDrifting(false);
				}

				if (scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();
				// Insert processes in DB that are running in this AS, but not in the
				// scheduledProcesses
				allServerClusterProcessesMap.forEach((k,v) -> {
					try {
						if (!scheduledProcesses.containsKey(k)) {
							refreshServerProcess(v, 'I');
						}
					} catch (ServerArchipelException exc1) {
						ExceptionHandlerServer.handleWithLogOnly(exc1, ERROR_MESSAGE);
					}

				});
			}
		} catch (ServerArchipelException exc) {
			ExceptionHandlerServer.handleWithLogOnly(exc, ERROR_MESSAGE);
		}
	}

	private void computeDaylightSaving() {
		try
		{
			// check status daylight saving and store for the second execution run onwards
			if (isDaylightSavingTimePeriod == null)
				isDaylightSavingTimePeriod = TimeZone.getDefault().inDaylightTime(new java.util.Date());

			// compute daylight saving transition hour
			daylightSavingTimeHourOffset = 0;
			// check if daylight saving time has changed
			boolean currDaylightSavingTime = TimeZone.getDefault().inDaylightTime(new java.util.Date());
			if (currDaylightSavingTime != isDaylightSavingTimePeriod) {
				if (!isDaylightSavingTimePeriod && currDaylightSavingTime) { // normal period to summer period
					daylightSavingTimeHourOffset = +1;
				}
				if (isDaylightSavingTimePeriod && !currDaylightSavingTime) { // summer period to normal period
					daylightSavingTimeHourOffset = -1;
				}
				isDaylightSavingTimePeriod = currDaylightSavingTime;

				ExceptionHandlerServer.addToLogOnly("\t" + "!!!Detected DST transition to "
						+ ((daylightSavingTimeHourOffset > 0) ? "Summer" : "Normal") + " hour.", 
						5);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "FAILED for DST transition within updateServerScheduledProcessesList().");
		}
	}

	private boolean hasToRescheduleForDaylightSavingTime(PlantProcess rescheduledPlantProcess) {	
		// after a DST transition only processes with a frequency of at least 20
		// are rescheduled
		if (daylightSavingTimeHourOffset != 0 && rescheduledPlantProcess.getFrequency()  >= 20)
			return true;
		else return false; 
	}

	@Override
	public Map<String, Map<String, String>> retrieveModuleLists() {
		return ServerMgr.getInstance().cacheModuleLists();
	}

	@Override
	public boolean hasModule(ABSModules module) {
		try {
			BusinessUnit businessUnit = getCurrentSession().getCurrentBusinessUnit();
			if (businessUnit == null) {
				return false;
			}
			Plant plant = businessUnit.getPlant();
			return hasModuleForPlant(plant.getCode(), module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}

	@Override
	public boolean hasModuleForPlant(String plantCode, ABSModules module) {
		try {
			switch (ServerMgr.getInstance().checkForModuleAvailability(plantCode, module)) {
			case 0:
				return true;
			case 1:
				ExceptionHandlerServer.addToLogOnly("Module " + module + " for plant " + plantCode + " is expired!");
			default:
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}

	@Override
	public boolean hasOneOfModules(ABSModules... modules) {
		try {
			String plantCode = getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
			switch (ServerMgr.getInstance().checkOneOfTheModulesAvailability(plantCode, modules)) {
			case 0:
				return true;
			case 1:
				ExceptionHandlerServer.addToLogOnly("Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
			default:
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return false;
	}

	@Override
	public int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException {
		int result = ServerMgr.getInstance().checkForModuleAvailability(plantCode, module);
		if (result >= 0)
			return result;
		return -1;
	}

	@Override
	public String getModuleValue(ABSModules module) {
		try {
			BusinessUnit businessUnit = getCurrentSession().getCurrentBusinessUnit();
			if (businessUnit == null) {
				return "";
			}
			return ServerMgr.getInstance().getModuleValue(businessUnit.getPlant().getCode(), module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return "";
	}

	@Override
	public String getModuleValueForPlant(String plantCode, ABSModules module) {
		try {
			return ServerMgr.getInstance().getModuleValue(plantCode, module);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return "";
	}

	/**
	 * @param id
	 *            the id of the sound configuration
	 * @return object of SoundConfiguration class
	 */
	public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
		doCheck();
		return callInServerSession(mgr -> mgr.getSoundConfiguration(id));
	}

	/**
	 * Set fixed informations for predefined report
	 */
	public void storeFixedInfoPredefinedReport() throws ServerArchipelException {
		log.info("storeFixedInfoPredefinedReport started");
		runInServerSession(mgr -> mgr.storeFixedInfoPredefinedReport());
		log.info("storeFixedInfoPredefinedReport completed");
	}

	/**
	 * returns the count of records based on the sql count statement
	 * 
	 * @return the count of records
	 */
	public long getResultSqlCount(final String sqlCountStatement) throws ServerArchipelException {
		doCheck();
		return callInServerSession(mgr -> mgr.getResultSqlCount(sqlCountStatement));
	}	

	// locale and timezone from db
	public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() {
		final ArrayList<String> result = new ArrayList<>(2);
		result.add(databaseSettingsLocale);
		result.add(databaseSettingsTimeZone);
		return result;
	}
}
