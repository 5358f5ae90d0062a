package obvatia.bl.session;
import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DialogUseLogKey;
import obvatia.bl.applicationaccess.DialogUseLogValue;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.uhf.IUHFConcentratorMgr;
import obvatia.bl.uhf.IUhfMgr;
import obvatia.bl.webservices.mua.IMyUniformAssistantMgr;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.LoadBalancerMaster;
import obvatia.loadbalancer.LoadBalancerSlave;
import obvatia.loadbalancer.UpdateFailoverProcesses;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;
import obvatia.util.Holder;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Application Server
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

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

	/** Log4j: the static logger for this class. */
	private static final Logger log;

	private int serverLogLevel;

	private static final String SPACE = " ";

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/** single instance of application server. */
	private static AppServer appServer;

	private static final long MAX_SESSION_NUMBER = 10000;

	private transient Context context;

	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());

	/** Server session for internal usage. */
	private static transient Session serverSession;

	/** Host name. */
	private String hostName;

	/** Port where server accepts connections. */
	private int serverPort;

	private int appConnTimeoutMin;

	private ApplicationServer registeredDBObject;

	// Scheduled upateServerCache service
	private transient ScheduledExecutorService updateServerCacheExecutor;

	// Scheduled cleanUpReportParamProcess service
	private transient ScheduledExecutorService cleanUpReportParamExecutor;

	// Scheduled updateDBLoggingSettings service
	private transient ScheduledExecutorService updateDbLoggingInfoExecutor;

	// Scheduled updateServerShutDownTime service
	private transient ScheduledExecutorService updateServerShutDownTimeExecutor;

	// Scheduled processes by ID
	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;

	/** transaction object used in database logging. */
	private transient Transaction transactionForDBLogging;

	private transient ILoadBalancerSlave loadBalancer;

	private long previousMasterApplicationServerId;

	private transient UpdateFailoverProcesses updateFailoverProcesses;
	private transient Thread updateFailoverProcessesThread;

	private Timestamp serverShutDownTime;

	// Properties
	private VersionDto dbVersion;
	private VersionDto serverApiVersion;
	private VersionDto patchServerApiVersion;
	private VersionDto serverCommonVersion;
	private VersionDto patchServerCommonVersion;
	private VersionDto serverImplVersion;
	private VersionDto patchServerImplVersion;
	private VersionDto resourcesVersion;
	private ArrayList<VersionDto> snmpVersion;
	private VersionDto oracleVersion;

	// reference year and week, -1 while not set
	private int referenceYear = -1;
	private int referenceWeek = -1;

	private transient ConcurrentMap<Long, String> sysUsersInfo;

	// Server Cache
	private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT; // <plant, <category, SystemSettingMin>>
	private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT; // <category, <statusDesc,ID>>
	private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT; // <stayType, <picID,ID>>
	private transient Map<Long, ModificationGroup> modificationGroupsHT;
	private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();

	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private final transient Object flagSynchronizedAutomaticFlags = new Object();
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	// Database settings 
	private String databaseSettingsCode;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsMenuLanCode;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	private String databaseSettingsABSHomePage = "www.homepage.example";
	private boolean databaseSettingsOverAllUniqueGarmentID;
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;
	private String databaseSettingsEnvironmentName;
	private String databaseSettingsTablespaceName;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentStage;

	// Scan logs will be created
	private boolean scansLoggingEnabled;

	// Locale of the customer
	private Locale customerLocale;

	private transient IPDLanguage pdLanguage;
	private transient IPDSystemSetting pdSystemSetting;

	// Variables for packingNote operation
	private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>();

	// Invalid login counter per user
	private Map<Long, Integer> invalidLoginCounter;
	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	// Daylight saving time parameter (related to server clock is out of sync)
	private Boolean isDaylightSavingTimePeriod;
	private int daylightSavingTimeHourOffset;
	private boolean isSystemClockDrifting;

	// Dialogs cached from the database
	private List<Dialogs> dbCachedDialogs = Collections.emptyList();

	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};

	private static final ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>() {
		@Override
		protected LinkedList<Holder<Transaction>> initialValue() {
			return new LinkedList<>();
		}
	};

	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());

	static {
		log = Logger.getLogger(AppServer.class);
		CURRENT_SESSION.set(new LinkedList<>());
		TRANS_MGR.set(new LinkedList<>());
	}

	/**
	 * Constructor, calls super class with port number for server.
	 *
	 * @param hostName          host name of this host.
	 * @param portNumber        port where where to accept connections.
	 * @param dataSourceCreated whether the data source exists; if not, only the
	 *                          basic fields are set.
	 * @throws RemoteException
	 * @throws ServerArchipelException
	 */
	public AppServer(String hostName, int portNumber, int appConnTimeoutMin, boolean dataSourceCreated)
		throws RemoteException, ServerArchipelException {
		super();
		try {
			AppServer.appServer = this;
			this.hostName = hostName;
			this.serverPort = portNumber;
			this.appConnTimeoutMin = appConnTimeoutMin;

			if (!dataSourceCreated) {
				return;
			}
			DependencyInjector.injectDependencies(this);

			synchronized (AppServer.class) {
				AppServer.serverSession = createServerSession();
			}
			allSessions.add(serverSession);

			try {
				loadDatabaseSettings();
				updateDBLoggingSettings();
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			try {
				if (ServerMgr.isDatabaseLogging()) {
					this.transactionForDBLogging = Main.getBean(TransactionHelper.class).getTransMgrInstance().getTransactionForDBLogging(serverSession.getSysUserProfile().getID(),
						this.getClass().getSimpleName(), "init");
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		} catch (Exception t) {
			ExceptionHandlerServer.handle(t, "", SPACE, false, true);
		}
	}

	/**
	 * Get current session.
	 *
	 * @return the session associated with the current thread.
	 */
	public static Session getCurrentSession() {
		return CURRENT_SESSION.get().getFirst().value;
	}

	/**
	 * Get current session user
	 *
	 * @return id of user who currently performes an operation
	 */
	public static long getCurrentSysUserID() {
		return CURRENT_SESSION.get().getFirst().value.getSysUserProfile().getID();
	}

	/**
	 * Starts a session, bind it to the current thread. May only be called if the
	 * current thread doesn't have an associated session.
	 *
	 * @param session the session to bind to the current thread and make accessible
	 *                via {@link #getCurrentSession()}.
	 *
	 * @throws IllegalStateException if a session is already bound to the current
	 *                               thread.
	 */
	public static void startSession(Session session) {
		if (!CURRENT_SESSION.get().isEmpty()) {
			throw new IllegalStateException("Session already bound to current thread");
		}
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	/**
	 * Ends a session. The thread's session must be bound to the session in the
	 * first place and there may not be any nested sessions.
	 *
	 * @throws IllegalStateException if no session is bound to the current thread,
	 *                               or if a nested session remains bound.
	 */
	public static void endSession() {
		if (CURRENT_SESSION.get().size() != 1) {
			throw new IllegalStateException("No unique session bound to current thread");
		}
		CURRENT_SESSION.get().pop();
	}

	/**
	 * Starts a new session, nested within a current session.
	 *
	 * @param session the session to bind to the current thread.
	 *
	 * @see #startSession(Session)
	 * @see #getCurrentSession()
	 */
	public static void startNestedSession(Session session) {
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	/**
	 * Ends a nested session.
	 *
	 * @see #endSession()
	 */
	public static void endNestedSession() {
		CURRENT_SESSION.get().pop();
	}

	/**
	 * Start a new (empty) transaction for the current thread.
	 */
	public static void startNestedTransaction() {
		TRANS_MGR.get().push(new Holder<>());
	}

	/**
	 * Start a new transaction for the current thread.
	 *
	 * @param transaction the transaction to start and associate with the current
	 *                    thread.
	 */
	public static void startNestedTransaction(Transaction transaction) {
		TRANS_MGR.get().push(new Holder<>(transaction));
	}

	/**
	 * Finish the current nested transaction without committing/rolling back
	 * transactional writes.
	 *
	 * The current transaction must be the one most recently started (or initiated).
	 */
	public static void endNestedTransaction() {
		TRANS_MGR.get().pop();
	}

	/** Return the Transaction Manager associated with the current thread. */
	public static Transaction getCurrentTransaction() {
		return TRANS_MGR.get().getFirst().value;
	}

	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	/**
	 * Creates a dummy session based on the server session, bound to the given
	 * plant, for code that has no session at hand.
	 */
	public Session createDummySession(Plant plant) {
		try {
			Session dummy = new Session(-1L, AppServer.serverSession.getSysUserProfile(), false, AppServer.serverSession.getWorkstation(), AppServer.serverSession.getIPAddress(),
				AppServer.serverSession.getPortClient());
			dummy.setBusinessUnit(new BusinessUnit());
			dummy.setCurrentLanguage(AppServer.serverSession.getCurrentLanguage());
			dummy.getCurrentBusinessUnit().setPlant(plant);
			return dummy;
		} catch (SessionLockedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a dummy session holding the same user, workstation, business unit
	 * and language as the given session.
	 *
	 * @param session the session to copy from.
	 * @return the dummy session
	 * @throws SessionLockedException
	 */
	public Session createNewDummySessionFromSession(obvatia.bl.session.Session session) throws SessionLockedException {
		Session dummy = new Session(-1L, session.getSysUserProfile(), false, session.getWorkstation(), session.getIPAddress(), session.getPortClient());
		dummy.setBusinessUnit(session.getCurrentBusinessUnit());
		dummy.setCurrentLanguage(session.getCurrentLanguage());
		return dummy;
	}

	/**
	 * Method to provide a Session instance which can be used for JUnit-tests.
	 * Attention: shall NOT be used in productive code!
	 */
	public static Session createTestSession() {
		return new Session();
	}

	public String getHostName() {
		return this.hostName.toUpperCase();
	}

	/**
	 * @return Returns the portNumber.
	 */
	public int getPortNumber() {
		return this.serverPort;
	}

	/**
	 * @return String - the application server name
	 */
	public String getApplicationServerName() {
		return this.hostName;
	}

	public int getApplicationServerPort() {
		return this.serverPort;
	}

	public ApplicationServer getRegisteredDBObject() {
		return this.registeredDBObject;
	}

	/**
	 * @return The application server instance.
	 */
	public static AppServer getInstance() {
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception {
		final Session session;
		if (remoteInvocation.getSessionUUID() != null) {
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		}
		// should not occur, but for test purpose
		else {
			session = AppServer.serverSession;

		}
		if (log.isDebugEnabled()) {
			log.debug(String.format(Thread.currentThread().getName() + " - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s",
				remoteInvocation.getLocalMethod().getDeclaringClass().getSimpleName(), remoteInvocation.getLocalMethod().getName(), remoteInvocation.getSessionUUID(),
				session == null ? -123L : session.getObjectID(), getArguementsAsString(remoteInvocation.getArguments())));
		}

		Object target = null;
		if (remoteInvocation.getSessionUUID() != null) {
			target = getTarget(remoteInvocation.getTargetInterface(), session);
		} else {
			target = getTarget(remoteInvocation.getTargetInterface());
		}

		CURRENT_SESSION.set(new LinkedList<>());
		CURRENT_SESSION.get().push(new Holder<>(session));
		try {
			return tryInvokeTargetMethod(target, remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		} finally {
			CURRENT_SESSION.remove();
		}
	}

	public static String getArguementsAsString(List<Object> args) {
		if (args == null) {
			return "!NULL!";
		}
		if (args.isEmpty()) {
			return "!EMPTY LIST!";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(args);
			return sb.toString();
		}
	}

	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod, List<Object> arguments) throws Exception {
		try {
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				if (log.isDebugEnabled()) {
					log.debug("Call ended with exception: " + cause);
				}
				return new RemoteInvocationResult(cause);
			} else {
				throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getTarget(Class<T> targetClass) {
		if (IAppServerMgr.class.equals(targetClass)) {
			return (T) this;
		}
		if (IAppServer.class.equals(targetClass)) {
			return (T) this;
		}
		if (IServerMgr.class.equals(targetClass)) {
			return (T) ServerMgr.getInstance();
		}
		if (IUhfMgr.class.equals(targetClass) || IUHFConcentratorMgr.class.equals(targetClass) || IMyUniformAssistantMgr.class.equals(targetClass)) {
			return Main.getBean(targetClass);
		}
		// Without a session only the mgrs above are available to external calls.
		throw new UserDisconnectedException("Could not locate target instance! "
			+ "Your Mgr/class should not be available to external calls. " + targetClass);
	}

	public <T> T getTarget(Class<T> targetClass, Session session) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Get target4session; " + targetClass);
			}
			session.checkLogin();
			return Main.getBean(targetClass);
		} catch (NoSuchBeanDefinitionException t) {
			throw t;
		}
	}

	public void setContext(Context context) throws NamingException {
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	private Session getSessionByUUID(String uuid) {
		if (uuid == null) {
			return null;
		}
		for (Session session : allSessions) {
			if (uuid.equals(session.getSessionUUID())) {
				return session;
			}
		}
		throw new UserDisconnectedException("No Session found for UUID: " + uuid);
	}

	private void stopLoadBalancer() {
		if (log.isDebugEnabled()) {
			log.debug("Stop loadbalancer");
		}
		if (loadBalancer != null) {
			loadBalancer.killAllRunningProcesses();
			loadBalancer.stopService();
			loadBalancer = null;
		}
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(null);
		}
		this.previousMasterApplicationServerId = -1;
	}

	private void refreshLoadBalancerService() {
		long clusterId = getAppServerClusterID();

		if (clusterId > 0) {
			// Do we already have a ApplicationServer Service?
			if (loadBalancer != null) {
				// Has the Application Servir clusterId changed?
				if (loadBalancer.getAppServerClusterId() != clusterId) {
					// Stop old Application Server for the cluster
					stopLoadBalancer();

					// Start Loadbalancer service
					reStartLoadBalancerService(true);
				}

			} else { // starts the load balancer as slave
				reStartLoadBalancerService(true);
			}
		} else { // kill current load balancer if exist
			stopLoadBalancer();
		}
	}

	/**
	 * Rereads the Information stored in the database about the AppServerEntry for
	 * the AppServer We then can decide if we need to stop/replace a service with
	 * another one.
	 */
	public void reStartLoadBalancerService(boolean asSlave) {
		log.info("reStartLoadBalancerService started");
		// No Load balancer If the server is down or there is no clusterId
		getServerShutDownTime();
		if (serverShutDownTime != null) {
			return;
		}

		refreshAppicationServerInfo();
		long clusterId = getAppServerClusterID();

		if (loadBalancer != null) {
			loadBalancer.stopService();
			loadBalancer = null;
		} else if (clusterId > 0) {
			startUpdateFailoverProcesses();
		}

		if (clusterId > 0) {
			if (asSlave || !tryToBecomeMaster(clusterId)) {// Start as LoadBalancerSlave
				loadBalancer = Main.getBean(LoadBalancerSlave.class);
				if (log.isDebugEnabled()) {
					log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as slave");
				}
				loadBalancer.initialize(clusterId);
				loadBalancer.startService();
				IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
				this.previousMasterApplicationServerId = applicationServer == null ? -1 : applicationServer.getID();
			} else { // Application server ID becomes master
				loadBalancer = Main.getBean(LoadBalancerMaster.class);
				if (log.isDebugEnabled()) {
					log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as master");
				}
				loadBalancer.initialize(clusterId);
				loadBalancer.startService();
				previousMasterApplicationServerId = -1;
			}
		} else {
			stopLoadBalancer();
		}

		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(loadBalancer);
		}
		log.info("reStartLoadBalancerService completed");
	}

	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcessesThread = new AbsThreadFactory("LoadBalancer-UpdateFailoverProcesses").newThread(updateFailoverProcesses);
		updateFailoverProcessesThread.start();
	}

	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.stopUpdate();

			try {
				updateFailoverProcessesThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			} finally {
				updateFailoverProcessesThread = null;
			}
		}
	}

	public void addProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.addService(pp);
	}

	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

	public synchronized void startUp() throws ServerArchipelException {
		log.info("startup started");
		setToFailedProcessesInProgress();

		refreshServerCacheFromDatabase();
		reStartLoadBalancerService(true);
		storeFixedInfoPredefinedReport();
		startTimers();
		setPlantsTimezoneHrsDiff();
		log.info("startup completed");
	}

	public List<Dialogs> getDbCachedDialogs() throws ServerArchipelException {
		if (dbCachedDialogs == null || dbCachedDialogs.isEmpty()) {
			dbCachedDialogs = callInServerSession(mgr -> ((ApplicationAccessMgr) mgr).getAllDialogsMinimalInfo());
		}
		return dbCachedDialogs;
	}
}
