/*
 * Keeps the one application-server instance that remote clients call into. It holds every live
 * session, a per-thread stack of the current session and transaction, in-memory caches of
 * settings, statuses, stays, modification groups and automatic flags, and the timers and scheduled
 * plant processes. invoke finds the caller's session by UUID, resolves a target manager, binds the
 * session to the thread for one reflective call, and wraps the return value or thrown exception in
 * a RemoteInvocationResult. Most database work goes to the ApplicationAccessMgr bean while the
 * internal server session is pushed as a nested session, through runInServerSession and
 * callInServerSession. Calls run in this order: the constructor, then startUp (caches, load
 * balancer, timers), then the periodic timer tasks, then shutDown, which disconnects sessions,
 * stops timers and the balancer and clears the caches; doCheck fails once setContext(null) has
 * unbound the server.
 */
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
import obvatia.dal.AbsTransactional;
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
import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import obvatia.api.ManifestApiDummy;
import obvatia.bl.ABSModules;
import obvatia.bl.HelperMgr;
import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.Version;
import obvatia.bl.VersionEnum;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.tls.SecurityCertificate;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.WebServicesException;
import obvatia.license.LicInfo;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

/**
 * Application Server
 */
public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	/**
	 * Pairs a scheduled plant-process task with the executor that runs it. refreshServerProcess,
	 * createAndScheduleProcess and stopScheduledProcesses look entries up by process ID, so they
	 * can both read the task's plant process and shut down its executor, which is how a schedule
	 * is cancelled.
	 */
	private static class ScheduledProcess {

		/**
		 * Task whose plant process updateServerScheduledProcessesList compares with the copy
		 * freshly read from the database on each cache cycle.
		 */
		private TaskScheduledProcess process;
		/**
		 * Executor that owns the task's schedule. Shutting it down, with up to 30 s of waiting, is
		 * the only way the code cancels or replaces a process schedule.
		 */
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

	/**
	 * When set to 1, logout and the web-mobile and REST session creators print time and memory
	 * through displayTimeAndMemory. Any other value turns that output off.
	 */
	private int serverLogLevel;

	private static final String SPACE = " ";

	/**
	 * Server message bundle in the default locale, used for errors about system settings,
	 * versions, batch-job locks and server registration. Methods that report in a caller's locale
	 * load their own bundle instead.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/** single instance of application server. */
	private static AppServer appServer;

	private static final long MAX_SESSION_NUMBER = 10000;

	/**
	 * Naming context under which this object is bound as RemoteBridge. doCheck treats a non-null
	 * value as the server running, so setContext(null) in shutDown makes every guarded public call
	 * throw AppServerStoppedException.
	 */
	private transient Context context;

	/**
	 * Every session the server knows, the server session included. Single calls on this
	 * synchronized list are atomic. The count methods hold its lock while looping, and
	 * cleanUpSessions loops over a copy, because logouts remove entries.
	 */
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());

	/** Server session for internal usage. */
	private static transient Session serverSession;

	/** Host name. */
	private String hostName;

	/** Port where server accepts connections. */
	private int serverPort;

	/**
	 * Idle timeout in minutes that cleanUpSessions applies; 0 turns clean-up off. For example, 30
	 * becomes 30 * 60 * 1000 = 1,800,000 ms of allowed inactivity.
	 */
	private int appConnTimeoutMin;

	/**
	 * Database row for this server, set by registerApplicationServer or
	 * registerApplicationServerNew and replaced by refreshAppicationServerInfo. Its ID keys the
	 * heartbeat and shutdown-time queries, and its cluster link gives getAppServerClusterID.
	 */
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

	/**
	 * Null when the server belongs to no cluster or the balancer has been stopped; otherwise a
	 * LoadBalancerSlave or LoadBalancerMaster bean. Whether it is an IMasterAppServer decides
	 * whether scheduled processes are started here or forwarded.
	 */
	private transient ILoadBalancerSlave loadBalancer;

	/**
	 * ID of the master found when this server last started as a slave. It is -1 when this server
	 * started as master, when no master was found, or after stopLoadBalancer.
	 */
	private long previousMasterApplicationServerId;

	/**
	 * Runnable bean started on its own thread when a cluster balancer is first started. It gets
	 * the current balancer after each restart and null when the balancer stops.
	 */
	private transient UpdateFailoverProcesses updateFailoverProcesses;
	/**
	 * Thread running updateFailoverProcesses. stopUpdateFailoverProcesses joins it and then clears
	 * the reference.
	 */
	private transient Thread updateFailoverProcessesThread;

	/**
	 * Shutdown time read from the database. A non-null value makes reStartLoadBalancerService
	 * return at once and makes the shutdown timer task stop the running balancer.
	 */
	private Timestamp serverShutDownTime;

	// Properties
	private VersionDto dbVersion;
	/**
	 * Base and patch versions of the API, common and implementation jars, filled by
	 * retrieveVersions and cross-checked by checkVersion. A patch field stays null when the
	 * version list read for that jar has only one entry.
	 */
	private VersionDto serverApiVersion;
	private VersionDto patchServerApiVersion;
	private VersionDto serverCommonVersion;
	private VersionDto patchServerCommonVersion;
	private VersionDto serverImplVersion;
	private VersionDto patchServerImplVersion;
	private VersionDto resourcesVersion;
	/**
	 * Base and optional patch version of the SNMP agent; checkVersion reads index 0 as the base
	 * and index 1 as the patch.
	 */
	private ArrayList<VersionDto> snmpVersion;
	/**
	 * Database engine version; isOracleVersionGreaterOrEqualWith parses its major and minor parts
	 * as integers.
	 */
	private VersionDto oracleVersion;

	// reference year and week, -1 while not set
	private int referenceYear = -1;
	/**
	 * getReferenceWeek returns this only when it is above 0, otherwise
	 * databaseSettingsReferenceWeek; the initial -1 therefore means the database value is used.
	 */
	private int referenceWeek = -1;

	/**
	 * User ID to user name map, loaded by buildSysUsersInfoList. updateSysUsersInfo keeps it in
	 * step with user edits, and getSysUserName reads it without a database call.
	 */
	private transient ConcurrentMap<Long, String> sysUsersInfo;

	// Server Cache
	private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT; // <plant, <category, SystemSettingMin>>
	/**
	 * Replaced as a whole by buildStatusesList on each refresh; getStatusID reads it without a
	 * lock.
	 */
	private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT; // <category, <statusDesc,ID>>
	/**
	 * Replaced as a whole by buildStaysList; a failed load puts an empty map here, so getStayID
	 * then reports every stay as undefined.
	 */
	private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT; // <stayType, <picID,ID>>
	/**
	 * Modification group by ID, rebuilt by buildModificationGroupList; an empty map after a failed
	 * load and null after shutDown.
	 */
	private transient Map<Long, ModificationGroup> modificationGroupsHT;
	/**
	 * Automatic flags grouped by plant ID. The list under key -1 is the fallback that
	 * getAutomaticFlagFromCache searches when a plant has no matching flag. Guarded by
	 * flagSynchronizedAutomaticFlags.
	 */
	private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();

	/**
	 * Lock for editing or swapping systemSettingsHT in updateSystemSettingsList and
	 * buildDebugSystemSettingsList, also held by isSettingUsedAsDefault(Plant, String).
	 * getSystemSetting and buildSystemSettingsList do not take it.
	 */
	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	/**
	 * Lock for reads and writes of automaticFlags in getAutoFlag, updateAutoFlag,
	 * buildAutoFlagsList and resetAppServerLists.
	 */
	private final transient Object flagSynchronizedAutomaticFlags = new Object();
	/**
	 * Lock for scheduledProcesses, held by the start, stop, refresh and update methods, so that
	 * two threads never create or shut down executors for the same process ID at the same time.
	 */
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	// Database settings 
	private String databaseSettingsCode;
	/**
	 * Values copied from the loaded DatabaseSettings object by loadDatabaseSettings, which the
	 * constructor calls. A failed load leaves each of them at its initial value.
	 */
	private String databaseSettingsServerLanCode;
	private String databaseSettingsMenuLanCode;
	/**
	 * 0 until loaded; getReferenceYear falls back to it when referenceYear is not positive.
	 */
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	/**
	 * Kept at this initial value until loadDatabaseSettings replaces it; getABSHomePage returns
	 * it.
	 */
	private String databaseSettingsABSHomePage = "www.homepage.example";
	/**
	 * When true and the plant has the INTERNALCALC module, checkForInternalProcessingBU returns
	 * true.
	 */
	private boolean databaseSettingsOverAllUniqueGarmentID;
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;
	private String databaseSettingsEnvironmentName;
	/**
	 * Index tablespace name; setTablespaceName can override it at run time without touching the
	 * database.
	 */
	private String databaseSettingsTablespaceName;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentStage;

	// Scan logs will be created
	private boolean scansLoggingEnabled;

	// Locale of the customer
	private Locale customerLocale;

	/**
	 * Used only by resetAppServerLists, which calls reset() on it during shutDown.
	 */
	private transient IPDLanguage pdLanguage;
	/**
	 * Data access object that getSSNextVal uses to load and store the counter setting inside the
	 * running transaction.
	 */
	private transient IPDSystemSetting pdSystemSetting;

	// Variables for packingNote operation
	private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>();

	// Invalid login counter per user
	private Map<Long, Integer> invalidLoginCounter;
	/**
	 * Read/write lock around invalidLoginCounter. incrementInvalidLoginCounter and
	 * getInvalidLoginCounter are also synchronized on this object; clearInvalidLoginCounter relies
	 * on the lock alone.
	 */
	private final ReentrantReadWriteLock invalidLoginCounterLock = new ReentrantReadWriteLock();

	// Daylight saving time parameter (related to server clock is out of sync)
	private Boolean isDaylightSavingTimePeriod;
	/**
	 * +1 after a switch to summer time, -1 after a switch back, 0 otherwise. Each
	 * computeDaylightSaving call resets it, so it is non-zero only in the one update pass that
	 * sees the switch.
	 */
	private int daylightSavingTimeHourOffset;
	/**
	 * When true, updateServerScheduledProcessesList reschedules even unchanged processes; that
	 * pass clears it afterwards, as does startScheduledProcesses.
	 */
	private boolean isSystemClockDrifting;

	// Dialogs cached from the database
	private List<Dialogs> dbCachedDialogs = Collections.emptyList();

	/**
	 * Per-thread stack of sessions. The head (getFirst, the same end that push adds to) is the
	 * current session. startSession needs an empty stack, nested work pushes and pops around it,
	 * and endSession needs exactly one entry.
	 */
	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};

	/**
	 * Per-thread stack of transactions whose head is the current transaction; a Holder created
	 * without a transaction can stand for a nested level.
	 */
	private static final ThreadLocal<LinkedList<Holder<Transaction>>> TRANS_MGR = new ThreadLocal<LinkedList<Holder<Transaction>>>() {
		@Override
		protected LinkedList<Holder<Transaction>> initialValue() {
			return new LinkedList<>();
		}
	};

	/**
	 * Dialog use log keyed by DialogUseLogKey. The initial map is synchronized, but setDialogUse
	 * can replace it with any map.
	 */
	private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());

	static {
		log = Logger.getLogger(AppServer.class);
		// Gives the thread that loads the class its own empty stacks; every other thread gets a
		// new list from initialValue on first access.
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
		// Exports this object through the remote base class before any field is set; a
		// RemoteException from the export propagates to the caller, since it happens outside the
		// try.
		super();
		try {
			// Published as the singleton first, so getInstance works even when the data source is
			// missing and the constructor returns early below.
			AppServer.appServer = this;
			this.hostName = hostName;
			this.serverPort = portNumber;
			this.appConnTimeoutMin = appConnTimeoutMin;

			// Without a data source only host name, port and timeout are kept; there is then no
			// server session, no cache, and no logging transaction.
			if (!dataSourceCreated) {
				return;
			}
			// Injects this object's dependencies before anything below uses them.
			DependencyInjector.injectDependencies(this);

			// Class-level lock because serverSession is static and is shared by every piece of
			// code that runs work as the server.
			synchronized (AppServer.class) {
				AppServer.serverSession = createServerSession();
			}
			// The server session becomes an entry of allSessions; shutDown, cleanUpSessions and
			// showSessionsToUI single it out by equality or object ID.
			allSessions.add(serverSession);

			try {
				// Settings and logging configuration are loaded together; a failure is only
				// logged, so the server still starts with the fields at their initial values.
				loadDatabaseSettings();
				updateDBLoggingSettings();
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			try {
				// With database logging on, a dedicated logging transaction is opened for the
				// server user; shutDown releases it again.
				if (ServerMgr.isDatabaseLogging()) {
					this.transactionForDBLogging = Main.getBean(TransactionHelper.class).getTransMgrInstance().getTransactionForDBLogging(serverSession.getSysUserProfile().getID(),
						this.getClass().getSimpleName(), "init");
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		} catch (Exception t) {
			// Any other failure goes to ExceptionHandlerServer.handle; the constructor itself does
			// not rethrow it.
			ExceptionHandlerServer.handle(t, "", SPACE, false, true);
		}
	}

	/**
	 * Get current session.
	 *
	 * @return the session associated with the current thread.
	 */
	public static Session getCurrentSession() {
		// Head of the thread's stack, that is the innermost session pushed. An empty stack makes
		// getFirst throw NoSuchElementException, so code running on a thread with no session bound
		// fails here.
		return CURRENT_SESSION.get().getFirst().value;
	}

	/**
	 * Get current session user
	 *
	 * @return id of user who currently performes an operation
	 */
	public static long getCurrentSysUserID() {
		// Same head lookup as getCurrentSession, returning that session's user ID; the server
		// session reports the first system user's ID set in createServerSession.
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
		// A thread that still holds any session, nested or not, is rejected, so a leaked binding
		// from an earlier task shows up here.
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
		// Exactly one entry is required: a stack that is empty or still holds a nested session is
		// rejected rather than popped.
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
		// No emptiness check: the session is pushed over whatever is bound, and callers pop it
		// with endNestedSession in a finally block so the outer session becomes current again.
		CURRENT_SESSION.get().push(new Holder<>(session));
	}

	/**
	 * Ends a nested session.
	 *
	 * @see #endSession()
	 */
	public static void endNestedSession() {
		// Popping an empty stack throws NoSuchElementException; each call must follow a matching
		// startNestedSession on the same thread.
		CURRENT_SESSION.get().pop();
	}

	/**
	 * Start a new (empty) transaction for the current thread.
	 */
	public static void startNestedTransaction() {
		// Pushes a Holder created without a transaction onto the thread's stack; it must be popped
		// with endNestedTransaction.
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
		// Pops the head whatever it is, so calls must be strictly nested with the start calls.
		TRANS_MGR.get().pop();
	}

	/** Return the Transaction Manager associated with the current thread. */
	public static Transaction getCurrentTransaction() {
		// Head of the transaction stack; an empty stack makes getFirst throw
		// NoSuchElementException.
		return TRANS_MGR.get().getFirst().value;
	}

	/**
	 * Depth of the thread's transaction stack, levels started without a transaction included.
	 */
	public static long getTransactionsNumber() {
		return TRANS_MGR.get().size();
	}

	/**
	 * Creates a dummy session based on the server session, bound to the given
	 * plant, for code that has no session at hand.
	 */
	public Session createDummySession(Plant plant) {
		// Session ID -1 keeps it apart from the positive IDs generateSessionID hands out, and it
		// is never added to allSessions. It borrows the server session's user, workstation,
		// address, port and language, but gets a new BusinessUnit whose plant is the one given.
		try {
			Session dummy = new Session(-1L, AppServer.serverSession.getSysUserProfile(), false, AppServer.serverSession.getWorkstation(), AppServer.serverSession.getIPAddress(),
				AppServer.serverSession.getPortClient());
			dummy.setBusinessUnit(new BusinessUnit());
			dummy.setCurrentLanguage(AppServer.serverSession.getCurrentLanguage());
			dummy.getCurrentBusinessUnit().setPlant(plant);
			return dummy;
		} catch (SessionLockedException e) {
			// SessionLockedException from the session setters is wrapped unchecked, so callers
			// need no throws clause.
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
		// Like createDummySession but built from the given session, taking its user, workstation,
		// address, port, language and its current business unit rather than a new one.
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
		// Upper-cased, the same form registerApplicationServer and refreshAppicationServerInfo
		// write into the database; getApplicationServerName returns the raw value.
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
		// Throws instead of returning null, so callers fail here before the constructor has run or
		// after shutDown has cleared the instance.
		if (appServer == null) {
			throw new NullPointerException("AppServer not created");
		}
		return appServer;
	}

	/**
	 * Entry point for remote calls: resolves the session and the target object, binds the session
	 * to this thread for the call only, and returns the method's result or business exception
	 * inside a RemoteInvocationResult.
	 */
	@Override
	public RemoteInvocationResult invoke(RemoteInvocation remoteInvocation) throws Exception {
		final Session session;
		// getSessionByUUID throws UserDisconnectedException when no session has this UUID, so an
		// expired client fails before any target is resolved.
		if (remoteInvocation.getSessionUUID() != null) {
			session = getSessionByUUID(remoteInvocation.getSessionUUID());
		}
		// should not occur, but for test purpose
		else {
			// A call without a UUID runs as the internal server session.
			session = AppServer.serverSession;

		}
		if (log.isDebugEnabled()) {
			log.debug(String.format(Thread.currentThread().getName() + " - invoking %s.%s [client sessionId: %s, matched sessionId: %s] with arguments: %s",
				remoteInvocation.getLocalMethod().getDeclaringClass().getSimpleName(), remoteInvocation.getLocalMethod().getName(), remoteInvocation.getSessionUUID(),
				session == null ? -123L : session.getObjectID(), getArguementsAsString(remoteInvocation.getArguments())));
		}

		Object target = null;
		// With a session, any bean can be the target once the login check passes; without one,
		// only the fixed list in getTarget(Class) can be reached.
		if (remoteInvocation.getSessionUUID() != null) {
			target = getTarget(remoteInvocation.getTargetInterface(), session);
		} else {
			target = getTarget(remoteInvocation.getTargetInterface());
		}

		// A fresh stack replaces whatever the pooled thread may hold, so the call sees exactly
		// this session as current, and nested pushes inside it start from one entry.
		CURRENT_SESSION.set(new LinkedList<>());
		CURRENT_SESSION.get().push(new Holder<>(session));
		try {
			return tryInvokeTargetMethod(target, remoteInvocation.getLocalMethod(), remoteInvocation.getArguments());
		} finally {
			// remove() drops the thread-local value; the next access on this thread builds a new
			// empty list through initialValue.
			CURRENT_SESSION.remove();
		}
	}

	/**
	 * Text for the debug log: "!NULL!" for a null list, "!EMPTY LIST!" for an empty one, otherwise
	 * the list's own toString, e.g. [5, abc].
	 */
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

	/**
	 * Calls the method reflectively. When the target throws, the cause arrives wrapped in
	 * InvocationTargetException; an Exception cause is returned inside the result rather than
	 * thrown, so the client receives the business error as data.
	 */
	public static RemoteInvocationResult tryInvokeTargetMethod(Object beanInstance, Method localMethod, List<Object> arguments) throws Exception {
		try {
			// A null argument list would throw NullPointerException here, which is not among the
			// caught types.
			Object returnValue = localMethod.invoke(beanInstance, arguments.toArray());
			return new RemoteInvocationResult(returnValue);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// An Error cause, e.g. OutOfMemoryError, is not sent back as a result but rethrown
			// wrapped in a RuntimeException.
			if (cause instanceof Exception) {
				if (log.isDebugEnabled()) {
					log.debug("Call ended with exception: " + cause);
				}
				return new RemoteInvocationResult(cause);
			} else {
				throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			// Wrong argument types or an inaccessible method become a RuntimeException naming the
			// method.
			throw new RuntimeException("Could not invoke target backend method: " + localMethod, e);
		}
	}

	/**
	 * Lookup for calls without a session: only this server, ServerMgr, ServerMgr's callback
	 * manager and three named manager beans are returned, matched by exact interface class; any
	 * other type throws.
	 */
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
		if (ICallbackManager.class.equals(targetClass)) { // the server GUI (MainUI) follows the console through it
			return (T) ServerMgr.getInstance().getCallbackManager();
		}
		if (IUhfMgr.class.equals(targetClass) || IUHFConcentratorMgr.class.equals(targetClass) || IMyUniformAssistantMgr.class.equals(targetClass)) {
			return Main.getBean(targetClass);
		}
		// Without a session only the mgrs above are available to external calls.
		throw new UserDisconnectedException("Could not locate target instance! "
			+ "Your Mgr/class should not be available to external calls. " + targetClass);
	}

	/**
	 * For a session-bound call, session.checkLogin runs before the bean is resolved. A missing
	 * bean definition is rethrown unchanged, so the client sees the Spring exception itself.
	 */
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

	/**
	 * A non-null context rebinds this object as RemoteBridge, replacing any earlier binding, and
	 * makes doCheck pass. Null unbinds from the stored context and clears it, so a second null
	 * call finds nothing stored and does nothing.
	 */
	public void setContext(Context context) throws NamingException {
		if (context != null) {
			this.context = context;
			context.rebind("RemoteBridge", this);
		} else if (this.context != null) {
			this.context.unbind("RemoteBridge");
			this.context = null;
		}
	}

	/**
	 * Linear search of allSessions by UUID: a null UUID gives null, and an unknown UUID throws
	 * UserDisconnectedException.
	 */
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

	/**
	 * Kills the running processes before stopping the service, then drops the reference and
	 * detaches the failover updater. The failover thread itself keeps running until
	 * stopUpdateFailoverProcesses.
	 */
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
		// -1 means no master is known.
		this.previousMasterApplicationServerId = -1;
	}

	/**
	 * Run on each cache cycle. It starts a slave balancer when the server has joined a cluster,
	 * restarts it when the cluster ID changed, stops it when the server left, and leaves a
	 * balancer on an unchanged cluster alone. Example: balancer on cluster 3, database now says 5,
	 * so it stops and restarts as slave on cluster 5.
	 */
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
		// Rebuilds the load balancer from the freshly read server row, as slave when asSlave is
		// true, otherwise as master if the election is won. A scheduled shutdown time stops it
		// from starting anything.
		log.info("reStartLoadBalancerService started");
		// No Load balancer If the server is down or there is no clusterId
		getServerShutDownTime();
		if (serverShutDownTime != null) {
			return;
		}

		// Rereads registeredDBObject so that the cluster ID taken next is current.
		refreshAppicationServerInfo();
		long clusterId = getAppServerClusterID();

		// An existing balancer is only stopped here, not killed, so its running processes are not
		// killed the way stopLoadBalancer kills them. When no balancer existed and a cluster is
		// set, the failover updater thread is started first.
		if (loadBalancer != null) {
			loadBalancer.stopService();
			loadBalancer = null;
		} else if (clusterId > 0) {
			startUpdateFailoverProcesses();
		}

		if (clusterId > 0) {
			// asSlave=true skips the election; otherwise tryToBecomeMaster decides, and a failed
			// election call returns false, which falls back to slave.
			if (asSlave || !tryToBecomeMaster(clusterId)) {// Start as LoadBalancerSlave
				loadBalancer = Main.getBean(LoadBalancerSlave.class);
				if (log.isDebugEnabled()) {
					log.debug("\n\t Application server ID " + loadBalancer.getActualApplicationServerId() + "  restart as slave");
				}
				loadBalancer.initialize(clusterId);
				loadBalancer.startService();
				IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
				// Remembers the master seen at start, -1 when the cluster has no master yet.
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

		// Hands the new balancer, or null after stopLoadBalancer, to the failover updater.
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.setLoadBalancer(loadBalancer);
		}
		log.info("reStartLoadBalancerService completed");
	}

	/**
	 * Gets the bean and runs it on a thread named after the task, created by AbsThreadFactory.
	 */
	private void startUpdateFailoverProcesses() {
		updateFailoverProcesses = Main.getBean(UpdateFailoverProcesses.class);
		updateFailoverProcessesThread = new AbsThreadFactory("LoadBalancer-UpdateFailoverProcesses").newThread(updateFailoverProcesses);
		updateFailoverProcessesThread.start();
	}

	/**
	 * Asks the updater to stop and waits for its thread to end. An interrupt while waiting
	 * restores the thread's interrupt flag, and the thread reference is cleared either way.
	 */
	private void stopUpdateFailoverProcesses() {
		if (updateFailoverProcesses != null) {
			updateFailoverProcesses.stopUpdate();

			try {
				updateFailoverProcessesThread.join();
			} catch (InterruptedException ex) {
				// Keeps the interrupt visible to callers instead of swallowing it.
				Thread.currentThread().interrupt();
			} finally {
				updateFailoverProcessesThread = null;
			}
		}
	}

	/**
	 * updateFailoverProcesses is only set once a cluster balancer has been started; before that
	 * this call throws NullPointerException.
	 */
	public void addProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.addService(pp);
	}

	public void removeProcessForUpdateFailover(IPlantProcess pp) {
		updateFailoverProcesses.removeService(pp);
	}

	/**
	 * Steps run in order: processes left in progress are set to failed before anything is
	 * scheduled, caches are filled before the balancer and timers read settings, the balancer
	 * starts as slave, and startTimers starts scheduled processes only when the balancer is an
	 * IMasterAppServer. Synchronized like shutDown, so the two never overlap.
	 */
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

	/**
	 * Loads once and then serves the cached list; an empty result counts as not loaded, so it is
	 * fetched again on the next call.
	 */
	public List<Dialogs> getDbCachedDialogs() throws ServerArchipelException {
		if (dbCachedDialogs == null || dbCachedDialogs.isEmpty()) {
			dbCachedDialogs = callInServerSession(mgr -> mgr.getAllDialogsMinimalInfo());
		}
		return dbCachedDialogs;
	}
    /**
     * Five-minute maintenance cycle run with the server session bound to the timer thread: it
     * writes this server's heartbeat timestamp, refreshes the UI, refreshes caches, server info,
     * balancer and scheduled processes, and finally checks the licence.
     */
    private class TaskUpdateServerCache implements Runnable {
        @Override
        public void run() {            
            try {
                log.info("TaskUpdateServerCache started");
                
                // startSession needs an empty stack on the timer thread; the endSession in finally
                // leaves it empty again for the next run.
                startSession(serverSession);
                
                try { // logged separately, so the cache refresh below still runs
                    updateServerTimestamp();
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in Server Maintenance Task That Update Server Timestamp ");
                }
                
                ServerMgr.getInstance().updateUI();
                updateServerCacheAndProcess();
                ServerMgr.getInstance().checkLicense();

                log.info("TaskUpdateServerCache completed");
                
            } catch (Exception ex) {
                // Catching every exception keeps the fixed-rate schedule alive, since an exception
                // escaping run would cancel all later runs of the task.
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            } finally {
                endSession();
            }
        }                
    }
    /**
     * Daily task. runInServerSession pushes the server session as nested and pops it again, so no
     * startSession/endSession pair is needed here.
     */
    private class TaskCleanUpReportParam implements Runnable {
        @Override
        public void run() {
            try {
                log.info("TaskCleanUpReportParam started");
                
                runInServerSession(mgr -> mgr.cleanUpReportParam());
                
                log.info("TaskCleanUpReportParam completed");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
        }                
    }
    /**
     * Reloads the database-logging settings every five minutes with the server session bound to
     * the timer thread.
     */
    private class TaskUpdateDatabaseLoggingInfo implements Runnable {
        @Override
        public void run() {            
            try {
                log.info("TaskUpdateDatabaseLoggingInfo started");
                
                startSession(serverSession);

                updateDBLoggingSettings();

                log.info("TaskUpdateDatabaseLoggingInfo completed");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            } finally {
                endSession();
            }
        }                
    } 

    /**
     * Unbinds from the naming context first, so doCheck-guarded calls fail while teardown runs.
     * With a cumulative licence, the stored user counts are set to 0 and 0.
     */
    public synchronized void shutDown() throws NamingException, ServerArchipelException {
        setContext(null);
        if (ServerMgr.isLicenseCummulative()) {
            storeUsers(0L, 0L);
        }
        // Disconnect every session except the server session, which is left for last
        int shouldRemain = 0;
        int sessionNoFromList = 0;
        // Relies on ServerMgr.disconnect removing each disconnected session from allSessions,
        // since the loop ends only as the list shrinks. Trace for [server, A, B]: index 0 is the
        // server, so shouldRemain becomes 1 and the index jumps to 2; B is disconnected and the
        // index resets to 0; the server sends it to index 1; A is disconnected; one entry remains
        // and the loop ends.
        while (allSessions.size() > shouldRemain) {
            Session session = allSessions.get(sessionNoFromList);
            if (session instanceof MobileUserSession) {
                log.info("Server shutdown. Mobile User Session disconnect. " + session.toString());
            } else if (session.getType() == SessionType.TRANSPARENT) {
                log.info("Server shutdown. User Session disconnect. " + session.toString());
            } else {
                log.info("Server shutdown. Session disconnect. " + session.toString());
            }
            // After a disconnect the scan restarts from the head, because removal shifts the
            // indexes.
            if (!session.equals(serverSession)) {
                ServerMgr.getInstance().disconnect(session.getObjectID());
                sessionNoFromList = 0;
                continue;
            }
            // Once the server session is met, one entry may remain and the scan continues from the
            // last element, skipping the server at the head.
            shouldRemain = 1;
            sessionNoFromList = allSessions.size() - 1;
        }
        // The server session is dropped last.
        allSessions.clear();
        // Timers and scheduled processes stop before the balancer, then the failover thread ends,
        // and only then are the caches cleared, so no running task reads a cleared cache.
        stopTimers();
        stopLoadBalancer();
        stopUpdateFailoverProcesses();
        resetAppServerLists();
        // Releasing the logging transaction is best effort; a failure is only logged and teardown
        // continues.
        try {
            if (transactionForDBLogging != null) {
                Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // From here on getInstance throws until a new AppServer is constructed.
        appServer = null;
    }

    public void startTimers() throws ServerArchipelException {
        log.info("startTimers started");
        boolean startProcesses = true;
        // Scheduled plant processes start here only when the balancer is an IMasterAppServer; on a
        // slave, refreshServerProcess forwards changes to the master instead.
        startProcesses = loadBalancer instanceof IMasterAppServer;
        if (startProcesses) {
            startScheduledProcesses();
        }
       
        startUpdateServerCacheTimer();
        startUpdateServerShutDownTimer();
        startCleanUpReportParamTimer();
        startUpdateDatabaseLoggingInfoTimer();
        log.info("startTimers completed");
    }
    /**
     * Every five minutes, reads this server's shutdown time by its registered ID. Once one is set,
     * the running balancer is stopped and dropped, and reStartLoadBalancerService will not start
     * another.
     */
    private class TaskUpdateServerShutDownTime implements Runnable {
        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerShutDownTime started");
                
                // The registered ID is passed here, unlike getServerShutDownTime(), which asks the
                // manager without one.
                serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime(registeredDBObject.getID()));
                if (serverShutDownTime != null && loadBalancer != null) {
                    loadBalancer.stopService();
                    loadBalancer = null;
                }
                
                log.info("TaskUpdateServerShutDownTime completed");
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }        
    }
        
    /**
     * Steps run in order: drop idle sessions, reload caches, reload this server's row for its
     * cluster membership, adjust the balancer to it, and then reconcile scheduled processes, which
     * depends on the balancer's role.
     */
    @SuppressWarnings("WeakerAccess")    
    public void updateServerCacheAndProcess() throws ServerArchipelException {        
        log.info("updateServerCacheAndProcess started");
        cleanUpSessions();
        refreshServerCacheFromDatabase();
        refreshAppicationServerInfo();
        refreshLoadBalancerService();
        updateServerScheduledProcessesList();
        log.info("updateServerCacheAndProcess completed");
    }  

    /**
     * Writes this server's heartbeat timestamp as the server user. Nothing is written before the
     * server is registered with a positive ID.
     */
    @SuppressWarnings("WeakerAccess")    
    public void updateServerTimestamp() throws ServerArchipelException {
        if (registeredDBObject == null || registeredDBObject.getID() <= 0) 
            return;
        // Throws AppServerStoppedException once the context is unbound, so a timer run during
        // shutdown stops here and its task only logs the error.
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // Nested push, because the timer thread already holds the server session from
            // startSession.
            startNestedSession(serverSession);
            applicationAccessMgr.updateServerTimestamp2(registeredDBObject.getID());
        } finally {
            endNestedSession();
        } 
    }
    
    private void startUpdateDatabaseLoggingInfoTimer() {
        AbsThreadFactory updateDbLoggingInfoThreadFactory = new AbsThreadFactory("TaskUpdateDatabaseLoggingInfo", true);
        updateDbLoggingInfoExecutor = Executors.newSingleThreadScheduledExecutor(updateDbLoggingInfoThreadFactory);
        Runnable updateDbLoggingInfoRunnable = new TaskUpdateDatabaseLoggingInfo();
        // Fixed rate: runs every 5 minutes counted from each start. With one thread per executor,
        // a run that overruns delays the next run rather than overlapping it.
        updateDbLoggingInfoExecutor.scheduleAtFixedRate(updateDbLoggingInfoRunnable, 
                                                            5, // first run 5 minutes after startup
                                                            5, // then every 5 minutes
                                                            TimeUnit.MINUTES);     
    }    
    
    private void startCleanUpReportParamTimer() {
        // Minutes from now until 01:00 tomorrow, truncated: at 22:30 that is 150; at 00:30 it is
        // 1470, so a server started just after midnight skips that night's 01:00 run.
        Long oneHourAfterMidnight = LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay().plusHours(1), ChronoUnit.MINUTES);
        AbsThreadFactory cleanUpReportParamThreadFactory = new AbsThreadFactory("TaskCleanUpReportParam", true);
        cleanUpReportParamExecutor = Executors.newSingleThreadScheduledExecutor(cleanUpReportParamThreadFactory);
        Runnable cleanUpReportParamRunnable = new TaskCleanUpReportParam();
        // The 1440-minute period counts elapsed time, so after a daylight-saving switch the runs
        // land an hour away from 01:00 local time.
        cleanUpReportParamExecutor.scheduleAtFixedRate(cleanUpReportParamRunnable, 
                                                           oneHourAfterMidnight, //run for first time at 1 AM
                                                           TimeUnit.DAYS.toMinutes(1), //run each day
                                                           TimeUnit.MINUTES);
    }    
    
    private void startUpdateServerShutDownTimer() {
        AbsThreadFactory updateServerShutDownThreadFactory = new AbsThreadFactory("TaskUpdateServerShutDownTime", true);
        updateServerShutDownTimeExecutor = Executors.newSingleThreadScheduledExecutor(updateServerShutDownThreadFactory);
        Runnable updateServerShutDownTimeRunnable = new TaskUpdateServerShutDownTime();
        updateServerShutDownTimeExecutor.scheduleAtFixedRate(updateServerShutDownTimeRunnable, 
                                                            5, // first run 5 minutes after startup
                                                            5, // then every 5 minutes
                                                            TimeUnit.MINUTES);    
    }
    
    private void startUpdateServerCacheTimer() {
        AbsThreadFactory updateServerCacheThreadFactory = new AbsThreadFactory("TaskUpdateServerCache", true);
        updateServerCacheExecutor = Executors.newSingleThreadScheduledExecutor(updateServerCacheThreadFactory);
        Runnable updateServerCacheRunnable = new TaskUpdateServerCache();
        updateServerCacheExecutor.scheduleAtFixedRate(updateServerCacheRunnable, 
                                                            5, // first run 5 minutes after startup
                                                            5, // then every 5 minutes
                                                            TimeUnit.MINUTES);    
    }
    
    /**
     * Last startup step; the manager computes each plant's time-zone hour difference while running
     * as the server session.
     */
    private void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
        log.info("setPlantsTimezoneHrsDiff started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);        
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.setPlantsTimezoneHrsDiff();
        } finally {
            endNestedSession();
        }
        log.info("setPlantsTimezoneHrsDiff completed");
    }
    
    /**
     * Stops any existing schedules and clears the clock-drift flag, then under the schedule lock
     * builds a fresh map and schedules every process returned for this server. With no processes
     * the map stays null, as stopScheduledProcesses left it.
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    private void startScheduledProcesses() throws ServerArchipelException {
        stopScheduledProcesses();
        setSystemClockDrifting(false);
        synchronized(flagSynchronizedScheduledProcesses) {                
            // <editor-fold defaultstate="collapsed" desc="Starting scheduled processes">
            try {
                List<PlantProcess> processes = getAllServerProcesses();
                if (processes != null && !processes.isEmpty()) {
                    scheduledProcesses = new HashMap<>();
                    for (Iterator<PlantProcess> it = processes.iterator(); it.hasNext();) {
                        PlantProcess plantprocess = it.next();
                        createAndScheduleProcess(plantprocess);
                    }
                }
            } 
            catch (Exception ex) {
                // A failure while scheduling goes to ExceptionHandlerServer.handle; processes
                // scheduled before the failure stay in the map.
                ExceptionHandlerServer.handle(ex, " ");
            }
            // </editor-fold>
        }
    }
    
    /**
     * On a master, running processes are killed through the balancer first. Each executor is then
     * shut down with up to 30 s of waiting, and the map is set to null, so later callers create a
     * new one.
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    public void stopScheduledProcesses() {
        synchronized(flagSynchronizedScheduledProcesses) {                
            if (scheduledProcesses != null) {
                if (loadBalancer instanceof IMasterAppServer) {
                    loadBalancer.killAllRunningProcesses();
                }                    
                scheduledProcesses.forEach((k, v) -> {
                    ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
                   
                    if (oldExecutor != null) {
                        // 30000 ms per executor, one after another, so three busy processes can
                        // hold the lock for up to 90 s.
                        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000L);
                    }
                });
                scheduledProcesses.clear();    
                scheduledProcesses = null;
                if (log.isDebugEnabled()) { 
                    log.debug("All scheduled processes terminated");
                }
            }
        }
    }

    /**
     * Each of the four timer executors gets up to 10 s (10,000 ms) to finish before scheduled
     * processes are stopped.
     */
    public void stopTimers() throws ServerArchipelException{
        log.info("stopTimers started");
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerCacheExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(cleanUpReportParamExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateDbLoggingInfoExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerShutDownTimeExecutor, TimeUnit.SECONDS.toMillis(10));
        stopScheduledProcesses();
        log.info("stopTimers completed");
    }

    /**
     * Debug settings are built after buildSystemSettingsList because they overwrite the per-plant
     * maps that call has just loaded.
     */
    private void refreshServerCacheFromDatabase() throws ServerArchipelException {
        log.info("refreshServerCacheFromDatabase started");
        buildLanguagesList();
        buildLicenseLanguagesList();
        buildSysUsersInfoList();
        buildSystemSettingsList();
        buildStatusesList();
        buildStaysList();
        buildAutoFlagsList();
        buildDebugSystemSettingsList();
        buildModificationGroupList();
        log.info("refreshServerCacheFromDatabase completed");
    }

    /**
     * The manager refreshes its own language cache; nothing is stored in this object.
     */
    private void buildLanguagesList() throws ServerArchipelException {
        log.info("buildLanguagesList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.refreshLanguagesCache();
        } finally {
            endNestedSession();
        }
        log.info("buildLanguagesList completed");
    }

    private void buildLicenseLanguagesList() throws ServerArchipelException {
        log.info("buildLicenseLanguagesList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.refreshLicenseLanguagesCache();
        } finally {
            endNestedSession();
        }
        log.info("buildLicenseLanguagesList completed");
    }

    /**
     * Runs the manager's price test as the server user and logs its start and end.
     */
    public void testAllPrices() throws ServerArchipelException {
        log.info("Test All prices started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.testAllPrices();
            log.info("Test All prices ended");
        } finally {
            endNestedSession();
        }
    }

    /**
     * Login-screen password helpers below run as the server session, since the person changing a
     * password has no user session yet.
     */
    public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.isUserAllowedToChangePassword(userName, forMenu);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Full name for a login name, looked up as the server user.
     */
    public String getSysUserFullName(String userName) {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.getSysUserFullName(userName);
        } finally {
            endNestedSession();
        }
    }

    public void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
            throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.changeSystemUserPassword(userName, oldPassword, newPassword, retypePassword);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Checks a candidate password against the user group's complexity level and minimum length;
     * the returned text comes from the manager.
     */
    public String validatePassword(String password, String loginName, int userGroupPasswordComplexity,
            int userGroupMinPasswordLength) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.validatePassword(password, loginName, userGroupPasswordComplexity,
                    userGroupMinPasswordLength);
        } finally {
            endNestedSession();
        }
    }
    
    /**
     * Replaces the user map as a whole with the manager's result.
     */
    private void buildSysUsersInfoList() throws ServerArchipelException {
        log.info("buildSysUsersInfoList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            sysUsersInfo = applicationAccessMgr.getSysUsersInfoList();
        } finally {
            endNestedSession();
        }
        log.info("buildSysUsersInfoList completed");
    }    
    
    /**
     * A null profile removes the user. Otherwise ConcurrentMap.replace only changes an existing
     * entry, so a user not yet in the map appears only after the next full rebuild.
     */
    public void updateSysUsersInfo(long sysUserID, SysUserProfile sysUserProfile) throws ServerArchipelException {        
        if (sysUserProfile == null) {
            sysUsersInfo.remove(sysUserID);
        } else {
            sysUsersInfo.replace(sysUserID, sysUserProfile.getName());
        }
    }
    
    /**
     * Swaps in the whole map without taking flagSynchronizedSystemSettingsHT; readers see either
     * the old map or the new one.
     */
    public void buildSystemSettingsList() throws ServerArchipelException {
        log.info("buildSystemSettingsList started");
        systemSettingsHT = getSystemSettingsListFromDB();
        log.info("buildSystemSettingsList completed");
    }    
    
    /**
     * Each failing case logs a message and returns null: no plant or a plant ID of 0 or less, map
     * not loaded, plant not in the map, a null per-plant map, or a missing setting name. Plant
     * keys are matched through Plant's equals and hashCode.
     */
    private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {
        try {
            if (plant == null || plant.getID() <= 0) {
                ExceptionHandlerServer.addToLog(res.getString("msgErrorNoAvailablePlant"));
                return null;
            }
            if (systemSettingsHT == null) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
                return null;
            }            
            if (!systemSettingsHT.containsKey(plant)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
                return null;
            }
            Map<String, SystemSettingMin> systemSettingsPerPlantHT = systemSettingsHT.get(plant);
            if (systemSettingsPerPlantHT == null) {
                String pattern = res.getString("msgErrorNoSystemSettingsAvailableForPlant");
                // MessageFormat puts the plant code into the resource pattern's placeholder.
                MessageFormat messageFormat = new MessageFormat("");
                messageFormat.applyPattern(pattern);
                ExceptionHandlerServer.addToLog(messageFormat.format(new String[] {plant.getCode()}));
                return null;
            }
            if (!systemSettingsPerPlantHT.containsKey(settingName)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_setting") + " " + settingName + " " + res.getString("msgfor_plant") + " " + plant.getCode() + " " + res.getString("msgdoesnotexist"));
                return null;
            }
            return systemSettingsPerPlantHT.get(settingName);
        } 
        catch (Exception e) {
            // Unexpected exceptions go to ExceptionHandlerServer.handle; if it returns, null is
            // the result.
            ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " " + res.getString("msgfor_plant") + " " + (plant!=null? plant.getCode() : ""));
        }
        return null;        
    }
    
    
    /**
     * Raw cached value; the typed getters below cast it and pick their own defaults for a missing
     * setting.
     */
    public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
        doCheck();
        SystemSettingMin ssMin = getSystemSetting(plant, settingName);
        if (ssMin != null) {
            return ssMin.getValue();
        }
        return null;
    }
    
    /**
     * Unlike getSystemSetting, a plant missing from the map is an exception; a null
     * systemSettingsHT throws NullPointerException.
     */
    public Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
        if (systemSettingsHT.containsKey(plant)) {
            return systemSettingsHT.get(plant);
        }
        throw new ServerArchipelException("System setting list for plant "+plant.getCode()+" not loaded !", "");
    }
    
    public Map<Plant, Map<String, SystemSettingMin>> getSystemSettingsListFromDB() throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            List<Plant> plantList;
            // With a manual version argument, the plant list comes from the latest licence info,
            // each plant rebuilt from its ID only, instead of from the database.
            if (ServerMgr.getManualAbsVersion() != null) 
                plantList = ServerMgr.getInstance().getLatestLicInfo().getPlants().stream().map(temp -> new Plant(temp.getID())).collect(Collectors.toList());
            else 
                plantList = applicationAccessMgr.getDistinctPlantList();
            return applicationAccessMgr.getSystemSettingsListFromDB(plantList);
        } finally {
            endNestedSession();
        }        
    }

    /**
     * Replaces one setting in the cache under the settings lock: the plant's map is taken out, or
     * a new one created, the named entry is replaced by a new SystemSettingMin, and the map is put
     * back. A plant not cached so far ends up with a map holding only this setting.
     */
    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();
        Map<String, SystemSettingMin> systemSettingsHTPerPlant;
        synchronized (this.flagSynchronizedSystemSettingsHT) {
            systemSettingsHTPerPlant = new HashMap<String, SystemSettingMin>();
            if (this.systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = this.systemSettingsHT.get(ss.getPlant());
                this.systemSettingsHT.remove(ss.getPlant());
            }
            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            this.systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    /**
     * Replaces the whole status map; other threads keep using the old one until they read the
     * field again.
     */
    private void buildStatusesList() throws ServerArchipelException {
        log.info("buildStatusesList started");
        this.statusesHT = this.callInServerSession(mgr -> mgr.buildStatusesList());
        log.info("buildStatusesList completed");
    }

    /**
     * Two-level lookup, category first and then status code. An unknown category (null inner map)
     * or unknown code (null unboxed to long) raises NullPointerException, which is reported with
     * the caller's locale; -1 is returned if the handler does not rethrow.
     */
    public long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException {
        this.doCheck();
        try {
            ConcurrentMap<String, Long> innerHT = this.statusesHT.get(statusType);
            Long id = innerHT.get(statusCode);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStatus_type") + " " + statusType + " " + resLocale.getString("_code") + " " + statusCode + " " + resLocale.getString("msgnot_defined_"));
            return -1L;
        }

    }

    /**
     * A failed load leaves an empty map rather than null, so getStayID keeps working and reports
     * each stay as undefined.
     */
    private void buildStaysList() throws ServerArchipelException {
        log.info("buildStaysList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            this.staysHT = applicationAccessMgr.buildStaysList();
        } catch (ServerArchipelException e) {
            this.staysHT = new ConcurrentHashMap<>();
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }
        log.info("buildStaysList completed");
    }

    /**
     * Same fallback as buildStaysList: an empty map when the manager throws.
     */
    private void buildModificationGroupList() throws ServerArchipelException {
        log.info("buildModificationGroupList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            this.modificationGroupsHT = applicationAccessMgr.buildModificationsGroupList();
        } catch (ServerArchipelException e) {
            this.modificationGroupsHT = new HashMap<>();
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }
        log.info("buildModificationGroupList completed");
    }

    /**
     * Same two-level lookup as getStatusID, by stay type and then stay number, with -1 when either
     * level is missing.
     */
    public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
        this.doCheck();
        try {
            ConcurrentMap<Integer, Long> innerHT = this.staysHT.get(stayType);
            Long id = innerHT.get(stayNr);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStay_type") + " " + stayType + " " + resLocale.getString("_code") + " " + stayNr + " " + resLocale.getString("msgnot_defined_"));
            return -1L;
        }

    }

    /**
     * Returns null for an unknown ID; the catch covers a map not built yet.
     */
    public ModificationGroup getModificationGroup(long mgID) throws ServerArchipelException {
        this.doCheck();
        try {
            return this.modificationGroupsHT.get(mgID);
        } catch (Exception e) {
            ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", this.getCustomerLocale());
            ExceptionHandlerServer.handle(e, resServerMessages.getString("msgModificationGroup") + " " + mgID + " " + resServerMessages.getString("msgnot_defined_"));
            return null;
        }

    }

    /**
     * Fetches outside the lock and swaps in a map grouped by plant ID. An empty or null result
     * leaves the old map in place and returns without logging completion.
     */
    private void buildAutoFlagsList() throws ServerArchipelException {
        log.info("buildAutoFlagsList started");
        List<AutomaticFlag> result = null;
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            result = applicationAccessMgr.getAutomaticFlagsList();
        } finally {
            endNestedSession();
        }
        synchronized (this.flagSynchronizedAutomaticFlags) {
            if (result == null || result.isEmpty()) {
                return;
            }
            // Example: flags with plant IDs -1, -1 and 7 give {-1: [two flags], 7: [one flag]}.
            automaticFlags = result.stream().collect(Collectors.groupingBy(AutomaticFlag::getPlantID));
        }
        log.info("buildAutoFlagsList completed");
    }

    /**
     * The login-time lookups below run as the server user, since the client has no session yet.
     */
    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        return this.callInServerSession(mgr -> mgr.getPlantInfoForLogin(plantID));
    }

    public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException {
        return this.callInServerSession(mgr -> mgr.addWorkstation(ws));
    }

    public void updateWorkstationForLogin(Workstation obj) throws ServerArchipelException {
        this.runInServerSession(mgr -> mgr.updateWorkstationForLogin(obj));
    }

    public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        return this.callInServerSession(mgr -> mgr.getWorkstation(code, searchSettingsByComputerName));
    }

    public Workstation getWsInfoForLogin(String code) throws ServerArchipelException {
        return this.callInServerSession(mgr -> mgr.getWorkstation(code));
    }

    /**
     * Types outside 1 to 42 are rejected, and a null cache gives null. The cache is searched
     * twice, both times under the lock, so both calls see the same map.
     */
    public Flag getAutoFlag(int autoFlagType, long plantID) {
        this.doCheck();
        synchronized (this.flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return null;
            } else if (autoFlagType < 1 || autoFlagType > 42) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            } else {
                return ((getAutomaticFlagFromCache(autoFlagType, plantID) != null) ? getAutomaticFlagFromCache(autoFlagType, plantID).getFlag() : null);
            }
        }
    }

    /**
     * Replaces the cached flag equal to the given one (List.indexOf uses equals), looking first in
     * the flag's plant list and otherwise in the -1 list. If the flag is in neither list, indexOf
     * returns -1 and set throws IndexOutOfBoundsException.
     */
    public void updateAutoFlag(AutomaticFlag automaticFlag) {
        synchronized (this.flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return;
            }
            List<AutomaticFlag> automaticFlagsForPlant = automaticFlags.get(automaticFlag.getPlantID());
            if (automaticFlagsForPlant == null || !automaticFlagsForPlant.contains(automaticFlag)) {
                automaticFlagsForPlant = automaticFlags.get(-1L);
            }
            // IDs below 1 are always rejected, IDs above 42 only for the -1 list. Example: ID 50
            // for plant 7 passes, ID 50 for plant -1 throws.
            if (automaticFlag.getID() < 1 || (automaticFlag.getID() > 42 && automaticFlag.getPlantID().equals(-1L))) {
                throw new IllegalArgumentException("Auto flag of type " + automaticFlag.getID() + " unknown !");
            } else {
                automaticFlagsForPlant.set(automaticFlagsForPlant.indexOf(automaticFlag), automaticFlag);
            }
        }
    }

    /**
     * Called from shutDown: the caches become null and the user map becomes empty, so a later
     * startUp rebuilds them all from the database.
     */
    private void resetAppServerLists() {
        this.pdLanguage.reset();
        sysUsersInfo = new ConcurrentHashMap<Long, String>();

        systemSettingsHT = null;
        statusesHT = null;
        staysHT = null;
        modificationGroupsHT = null;
        synchronized (this.flagSynchronizedAutomaticFlags) {
            automaticFlags = null;
        }
    }

    /**
     * Each overload fills its missing flags with false and the plant ID with -1, then forwards to
     * the next longer one. All of them are synchronized on this object, so logins run one at a
     * time.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin) throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword)
            throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, false);
    }

    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword,
            boolean touchScreen)
            throws RemoteException, ServerArchipelException {
        return login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, -1L, false);
    }

    /**
     * doCheck first, so a stopped server refuses logins. The manager then runs the login as the
     * server session and builds the returned UserSession.
     */
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword,
            boolean touchScreen, final long loginPlantId, boolean isReconnect)
            throws RemoteException, ServerArchipelException {
        this.doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, searchSettingsByComputerName, isAutoLogin, checkChangePassword, touchScreen, loginPlantId, isReconnect);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Removes the user's count; does nothing when no failure has ever been recorded.
     */
    public void clearInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            this.invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter != null) {
                invalidLoginCounter.remove(key);
            }
        } finally {
            this.invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * The map is created on the first failure. A user's first failure stores 1 and each later one
     * adds 1, so three failures give 3.
     */
    synchronized public void incrementInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            this.invalidLoginCounterLock.writeLock().lock();
            if (invalidLoginCounter == null) {
                invalidLoginCounter = new HashMap<Long, Integer>();
            }
            Integer actualCounter = invalidLoginCounter.get(key);
            if (actualCounter == null) {
                actualCounter = 1;
                invalidLoginCounter.put(key, actualCounter);
            } else {
                actualCounter = actualCounter + 1;
                invalidLoginCounter.put(key, actualCounter);
            }
        } finally {
            this.invalidLoginCounterLock.writeLock().unlock();
        }
    }

    /**
     * 0 for a user with no recorded failures, including when the map does not exist yet.
     */
    synchronized public int getInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        Integer actualCounter = null;
        try {
            this.invalidLoginCounterLock.readLock().lock();
            if (invalidLoginCounter != null) {
                actualCounter = invalidLoginCounter.get(key);
            }
        } finally {
            this.invalidLoginCounterLock.readLock().unlock();
        }
        if (actualCounter == null) {
            actualCounter = 0;
        }
        return actualCounter;
    }
    
    /**
     * the fail count of invalid logins will be increased for the user with the given user name,
     * if such a user exists
     * @param plantForSystemSetting
     * @param userName = the input of login form in field user name, could be empty
     * @throws ServerArchipelException 
     */
    private void invalidLogin(Plant plantForSystemSetting, String userName) throws ServerArchipelException {
        // Unknown user names are ignored, so no counter is kept for them.
        SysUserProfile sysUserProfile = this.callInServerSession(mgr -> mgr.getSysUserProfile(userName));
        if (sysUserProfile == null) {
            return;
        }
        this.invalidLogin(plantForSystemSetting, sysUserProfile);
    }
    
    /**
     * the fail count of invalid logins of the given user will be increased
     * @param plantForSystemSetting
     * @param sysUserProfile
     * @throws ServerArchipelException 
     */
    private void invalidLogin(Plant plantForSystemSetting, SysUserProfile sysUserProfile) throws ServerArchipelException {
        this.runInServerSession(mgr -> mgr.invalidLogin(plantForSystemSetting, sysUserProfile));
    }
    
    /**
     * Mobile device login, run as the server session after doCheck.
     */
    public synchronized UserSession loginMobileUser(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {
        this.doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginMobileUser(mobileDeviceInfo);
        } finally {
            endNestedSession();
        }
    }
    
    /**
     * Transparent login, run as the server session; the manager receives user, password, station
     * and address.
     */
    public synchronized UserSession loginTransparentUser(
            String userName, 
            String passwordDecrypted, 
            String stationNo,
            String ipAddress, 
            boolean reconnect) 
            throws Exception {
        this.doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginTransparentUser(userName, passwordDecrypted, stationNo, ipAddress);
        } finally {
            endNestedSession();
        }
    }
    
    /**
     * Unlike the other logins, the manager runs here in whatever session the calling thread holds,
     * without pushing the server session.
     */
    public synchronized UserSession loginWebMobileUser(
            String mobileUser,
            String password,            
            String stationNo) throws Exception {
        
        this.doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        return applicationAccessMgr.loginWebMobileUser(stationNo, mobileUser, password);
    }
    
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
            int portClient, String clientVersion, boolean isConversion)
            throws RemoteException, ServerArchipelException {
        return this.login(userName, password, onlySysAdmin, stationNumber, ipAddress, portClient, clientVersion, isConversion, false);
    }

    /**
     * Logs out the first session with this object ID; an unknown ID does nothing. Returning right
     * after the removal stops the iterator from continuing over the changed list.
     */
    public synchronized void logout(long sessionID) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getObjectID() == sessionID) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * Compares through each stored session's UUID, so a session without a UUID would throw
     * NullPointerException here.
     */
    public synchronized void logout(String sessionUUID) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            if (sessionNext.getSessionUUID().equals(sessionUUID)) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

    /**
     * Removed from allSessions before logout runs, so a failing logout still leaves the session
     * gone from the list.
     */
    private void removeSessionAndLogout(Session sessionNext) {
        log.info("Session logout " + sessionNext.toString());
        allSessions.remove(sessionNext);
        logout(sessionNext, true);
    }

    private void updateSystemUserOnLogOut(long sysUserID) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            applicationAccessMgr.updateSystemUserOnLogOut(sysUserID);
        } finally {
            endNestedSession();
        }
    }

    /**
     * Teardown with the session itself bound as nested: the user record is updated, the user is
     * removed from ServerMgr's list, counts are stored, locks and objects are released, the cache
     * is emptied and the session is flagged as logged out. Errors are only logged. allSessions is
     * not touched here.
     */
    public void logout(Session session, boolean writeInLog) {
        try {
            startNestedSession(session);
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());
            // 10001 is the object ID createServerSession gives the server session, which has no
            // entry in ServerMgr's user list.
            if (session.getObjectID() != 10001L) {
                ServerMgr.getInstance().removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }
            if (writeInLog && serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // Marked before storeUsers, so the count methods already leave this session out of the
            // stored totals.
            session.setPreparingForLogout(true);
            if (ServerMgr.isLicenseCummulative()) {
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }

            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            session = null;
            ABSSystemUtils.runGarbageCollector();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        } finally {
            endNestedSession();
        }
    }

    /**
     * Lighter logout for transparent sessions: removes the session and updates the user record,
     * without the ServerMgr removal or object releases that logout(Session, boolean) performs.
     */
    public void logoutTransparentUser(String sessionUUID) {
        try {
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session.getSessionUUID().equals(sessionUUID)) {
                    // The break right after the removal keeps the iterator from moving on over the
                    // changed list.
                    allSessions.remove(session);
                    updateSystemUserOnLogOut(session.getSysUserProfile().getID());
                    ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
                    session = null;
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout user session");
        }
    }

    /**
     * Workstation-bound objects are released only when the session has a workstation; the
     * packing-note registration is dropped in every case.
     */
    public void unblockOtherUsedObjects(Session session) throws ServerArchipelException {

        if (session.getWorkstation() != null) {
            ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
            try {
                startNestedSession(serverSession);
                applicationAccessMgr.unblockOtherUsedObjects(session.getWorkstation().getID());
            } finally {
                endNestedSession();
            }
        }
        unregisterPackingNoteLinePerSession(session);
    }

    /**
     * Looks up the workstation by number; an unknown number ends the call quietly. Otherwise it
     * assigns the workstation to the session with the given ID, runs the client check, and updates
     * the ServerMgr entry.
     */
    public void setStationName(long sessionID, String stationNumber)
            throws ServerArchipelException {
        this.doCheck();
        try {
            startNestedSession(serverSession);
            Workstation ws = this.callInServerSession(mgr -> mgr.getWorkstationFromDb(stationNumber, false));
            if (ws == null) {
                return;
            }
            Session session = null;
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                session = it.next();
                if (session.getObjectID() == sessionID) {
                    session.setWorkstation(ws);
                    log.info("Session workstation changed. " + session.toString());
                    break;
                }
            }
            if (session != null) {
                // The lambda needs an effectively final copy of the loop variable.
                Session sessionForLambda = session;
                this.runInServerSession(mgr -> mgr.checkIfClientIsValid(sessionForLambda));
            }
            ServerMgr.getInstance().updateUser(sessionID, stationNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        } finally {
            endNestedSession();
        }
    }

    /**
     * Adds every client session to ServerMgr's user list, leaving out the server session.
     */
    public void showSessionsToUI()
    {
        Iterator<Session> it = allSessions.iterator();

        while (it.hasNext())
        {
            Session session = it.next();
            if (session.getObjectID() == serverSession.getObjectID())
            {
                continue;//not display server's session on ui
            }

            SysUserProfile sup = session.getSysUserProfile();
            ServerMgr.getInstance().addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(), sup.isSingleTaskSysUser(), session.getWorkstationCode());
        }
    }

    public synchronized void cleanUpSessions()
    {
        //if appConnTimeoutMin==0 then dont cleanUp sessions
        if (appConnTimeoutMin == 0)
        {
            return;
        }
        try
        {
            // The loop runs over a copy (taken under the list's own lock), as logging a session
            // out removes it from allSessions.
            Iterator<Session> it = new ArrayList<>(allSessions).iterator();

            while (it.hasNext())
            {
                Session session = it.next();
                if (session.getObjectID() == serverSession.getObjectID())
                {
                    continue;//don't remove server's session
                }

                // Example: last use 40 minutes ago with a 30-minute timeout gives 2,400,000 >
                // 1,800,000 ms, so the session is logged out.
                long inactiveTimeMillis = System.currentTimeMillis()
                        - session.getLastUseTimeMillis();
                long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000L;

                if (inactiveTimeMillis > appConnTimeoutMinMilles)
                {
                    // Name is read before logout, for the log line that follows it.
                    String userName = session.getSysUserProfile().getName();
                    log.info("Clean up sessions " + session.toString());

                    // Transparent sessions go through logoutTransparentUser, which also removes
                    // them from the list; all others go through the full logout.
                    if (session.getType() == SessionType.TRANSPARENT)
                    {
                        logoutTransparentUser(session.getSessionUUID());
                    }
                    else
                    {
                        logout(session, true);
                    }
                    // The loop runs over a copy, so removing from the list here does not
                    // disturb it. It runs after logout, so if logout throws, the session stays
                    // in the list.
                    allSessions.remove(session);

                    ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID()
                            + " user name " + userName);
                }
            }
        }
        catch (Exception ex)
        {
            //just add to log without showing to UI
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }
    }

    /**
     * Refreshes ServerMgr's user view as the server session, logging any failure, then sums the
     * single-task and full-task counts.
     */
    public long getActiveConnectionsCount()
    {
        doCheck();

        //refresh user sessions
        try
        {
            startNestedSession(serverSession);
            ServerMgr.getInstance().refresh();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        finally
        {
            endNestedSession();
        }

        return getConnectionsSingleCount() + getConnectionsFullCount();
    }

    /**
     * Counts single-task sessions that are neither logged out nor preparing to log out, under the
     * list's lock so the list does not change mid-loop.
     */
    public long getConnectionsSingleCount()
    {
        long nSingleConnections = 0;

        synchronized (allSessions)
        {
            for (int i = 0; i < allSessions.size(); i++)
            {
                Session session = allSessions.get(i);
                if ( session.getType() == SessionType.SINGLE_TASK && !session.isLogout() && !session.isPreparingForLogout() )
                {
                    nSingleConnections++;
                }
            }
        }

        return nSingleConnections;
    }

    public long getConnectionsFullCount()
    {
        // Starts at -1 because the server session is FULL_TASK (createServerSession) and sits in
        // allSessions, so it cancels itself out. Example: server plus two full-task users gives -1
        // + 3 = 2.
        long fullTaskConnection = -1;

        synchronized (allSessions)
        {
            for (int i = 0; i < allSessions.size(); i++)
            {
                Session session = allSessions.get(i);//do not count server's session 

                if (session.getType() == SessionType.FULL_TASK && !session.isLogout() && !session.isPreparingForLogout() )
                {
                    fullTaskConnection++;
                }
            }

            // Clamp for a list without the server session, e.g. after shutDown has cleared it.
            if (fullTaskConnection < 0)
            {
                fullTaskConnection = 0;
            }
        }

        return fullTaskConnection;
    }

    public String getABSHomePage()
    {
        return databaseSettingsABSHomePage;
    }

    @Override
    public ConcurrentMap<Long, String> getAllSysUsersInfo() throws ServerArchipelException
    {
        doCheck();

        return sysUsersInfo;
    }

    /**
     * null before the user map has been built.
     */
    public String getSysUserName(long sysUserID)
    {
        if (sysUsersInfo == null)
        {
            return null;
        }
        else
        {
            return sysUsersInfo.get(sysUserID);
        }
    }

    public SysUserProfile getServerSysUserInfo()
    {
        return getServerSession().getSysUserProfile();
    }

    public Session getServerSession()
    {
        return serverSession;
    }

    /**
     * Smallest positive ID not used by any session in a snapshot of allSessions. Example: IDs
     * 10001, 1, 2 and 4 give 3; with IDs 1 to 5 in use it gives 6.
     */
    public long generateSessionID()
    {
        List<Session> clientAndMobileSessions = new ArrayList<>( allSessions );
        long candidateSessionID = 0;

        while (true)
        {
            candidateSessionID++;
            boolean found = false;

            for (Iterator<Session> it = clientAndMobileSessions.iterator(); !found && it.hasNext(); )
            {
                Session session = it.next();
                if (session.getObjectID() == candidateSessionID)
                {
                    found = true;
                    log.info("GenerateSessionID - Sesion found=" + found + ". " + session.toString());
                }
            }

            if (!found)
            {
                break;
            }
        }

        return candidateSessionID;
    }

    public String getCandidateWorkstationIdentifier()
    {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.getCandidateWorkstationIdentifier();
        }
        finally
        {
            endNestedSession();
        }
    }

    public void setServerVersion(VersionDto serverVers)
    {
        this.serverImplVersion = serverVers;
    }

    public void retrieveDBVersions() throws ServerArchipelException
    {
        dbVersion = fillDatabaseVersion();
        oracleVersion = fillOracleVersion();
    }

    /**
     * Without a manual version argument, reads the implementation, API and common versions, index
     * 0 being the base and an optional index 1 the patch. With one, only the implementation
     * version is set from it.
     */
    public void retrieveVersions() throws ServerArchipelException
    {
        VersionDto verImpl;
        ArrayList<VersionDto> verArray;

        if (Version.getInstance().getVersionManualArgument() == null)
        {
            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
            new ManifestApiDummy();
            new ManifestCommonDummy();
            verImpl = verArray.get(0);
            setServerVersion(verImpl);
            if (verArray.size() > 1)
            {
                patchServerImplVersion = verArray.get(1);
            }

            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
            serverApiVersion = verArray.get(0);
            if (verArray.size() > 1)
            {
                patchServerApiVersion = verArray.get(1);
            }
            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_COMMON);
            serverCommonVersion = verArray.get(0);
            if (verArray.size() > 1)
            {
                patchServerCommonVersion = verArray.get(1);
            }
        }
        else
        {
            setServerVersion(Version.getInstance().getVersionManualArgument());
        }

        // Resources and SNMP versions are read in both cases.
        resourcesVersion = Version.getInstance().fillResourcesVersion(ExceptionHandlerServer.getErrorLog());
        snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
    }

    /**
     * Throws InvalidVersionException at the first mismatch, in this order: database against
     * implementation, resources against implementation, implementation against API and common,
     * each patch against its base and against the other patches, and finally the SNMP agent.
     */
    public void checkVersion(boolean noRevision) throws InvalidVersionException
    {
        //check dbVersion,serverVersion & resouseVer
        if (!serverImplVersion.isVersionCompatibleTo(dbVersion))
        {
            throw new InvalidVersionException(res.getString("msgDatabase_version") + " " //NOI18N
                    + dbVersion.toString() + "\n " + res.getString("msgServer_version") + " " //NOI18N
                    + serverImplVersion.toString());
        }

        // The hash comparison is skipped when noRevision is true or when the resources version
        // carries no hash.
        if (!resourcesVersion.isVersionCompatibleTo(serverImplVersion) || (!noRevision && resourcesVersion.getHash() != null && !resourcesVersion.getHash().equals(serverImplVersion.getHash())))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N  
                    + res.getString("msgCheckVersion_3") + " " + resourcesVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverImplVersion.toString());
        }

        //check absapi/common with server jar
        if (!serverImplVersion.isVersionCompatibleTo(serverApiVersion))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N   
                    + res.getString("msgCheckVersion_3") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverApiVersion.toString());
        }

        if (!serverImplVersion.isVersionCompatibleTo(serverCommonVersion))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N        
                    + res.getString("msgCheckVersion_3") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverCommonVersion.toString());
        }

        // Come patch checking
        if (patchServerApiVersion != null)
        {
            //check patch server api with base server api
            if (!patchServerApiVersion.isVersionCompatibleTo(serverApiVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerApiVersion.toString());  //NOI18N
            }

            //check server api patch with server common patch
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerCommonVersion);

            //check server api patch with server impl patch
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerImplVersion);
        }

        if (patchServerCommonVersion != null)
        {
            //check patch server commom with base server common
            if (!patchServerCommonVersion.isVersionCompatibleTo(serverCommonVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerCommonVersion.toString());  //NOI18N
            }

            //check server common patch with server api patch
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerApiVersion);

            //check server common patch with server Impl patch
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerImplVersion);
        }

        if (patchServerImplVersion != null)
        {
            //check patch server impl with base server impl
            if (!patchServerImplVersion.isVersionCompatibleTo(serverImplVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerImplVersion.toString());  //NOI18N
            }

            //check server impl patch with server api patch
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerApiVersion);

            //check server impl patch with server common patch
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerCommonVersion);
        }

        //check ABSSnmpAgent with Server Version
        ArrayList<VersionDto> verArray = new ArrayList<>( 2 );
        // Implementation base and optional patch, in the same base-then-patch order as
        // snmpVersion, for compareVersions.
        verArray.add( serverImplVersion );
        if (patchServerImplVersion != null)
        {
            verArray.add( patchServerImplVersion );
        }

        boolean displayPatchInfo = false;
        if (snmpVersion != null)
        {
            if (!Version.compareBaseAndPatchVersions( snmpVersion ))
            {
                //Invalid patch beetween base and patch version of the SNMP agent
                throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" //NOI18N 
                        + res.getString("msgCheckVersion_4") + " " + snmpVersion.get( 0 ).toString() //NOI18N
                        + "\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get( 1 ).toString());  //NOI18N
            }

            if (!Version.compareVersions( verArray, snmpVersion, noRevision ))
            {
                //Invalid version between the current version and the SNMP version
                displayPatchInfo = (verArray.size() == 2 && snmpVersion.size() == 2);
                // Patch lines appear in the message only when both sides have two entries.
                throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" //NOI18N 
                        + res.getString("msgCheckVersion_4") + " " + snmpVersion.get( 0 ).toString() //NOI18N
                        + (displayPatchInfo ? "\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get( 1 ).toString() : "") //NOI18N
                        + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() //NOI18N
                        + (displayPatchInfo ? "\n" + res.getString("msgCheckVersion_2") + " " + patchServerImplVersion.toString() : "")); //NOI18N
            }
        }

        log.info("Check Versions of Jars completed");
    }

    /**
     * Once one patch is present, the others must be too: a null version2 throws
     * msgAllPatchesNeedsToBeAdded. Otherwise the two must be compatible and, unless noRevision,
     * share the hash whenever version2 has one.
     */
    private void checkBetweenPatchVersions(boolean noRevision, VersionDto version1, VersionDto version2) throws InvalidVersionException
    {
        if (version2 != null)
        {
            if (!version1.isVersionCompatibleTo(version2) || (!noRevision && version2.getHash() != null && !version2.getHash().equals(version1.getHash())))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + version1.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + version2.toString());  //NOI18N
            }
        }
        else
        {
            throw new InvalidVersionException( res.getString( "msgAllPatchesNeedsToBeAdded" ) );
        }
    }

    public String getDatabaseVersion()
    {
        return dbVersion.toString();
    }

    public String getServerVersion(boolean checkPatch, boolean addHash)
    {
        return getServerVersion( checkPatch, addHash, false );
    }

    /**
     * The patch version is returned when present and checkPatch is true, otherwise the base
     * implementation version.
     */
    public String getServerVersion(boolean checkPatch, boolean addHash, boolean shortHash)
    {
        if (patchServerImplVersion != null && checkPatch)
        {
            return patchServerImplVersion.toString( true, addHash, shortHash );
        }
        else
        {
            return serverImplVersion.toString( true, addHash, shortHash );
        }
    }

    public String getServerVersion()
    {
        return getServerVersion( true, true );
    }

    public String getResourcesVersion()
    {
        return resourcesVersion.toString();
    }

    public VersionDto getDatabaseVer()
    {
        return this.dbVersion;
    }

    public VersionDto getServerVer()
    {
        return this.serverImplVersion;
    }

    public VersionDto getPatchServerVer()
    {
        return this.patchServerImplVersion;
    }

    public VersionDto getResourcesVer()
    {
        return this.resourcesVersion;
    }

    public VersionDto getOracleVer()
    {
        return this.oracleVersion;
    }

    public String getOracleVersion()
    {
        return oracleVersion.toString();
    }

    private VersionDto fillDatabaseVersion() throws ServerArchipelException
    {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.fillDatabaseVersion();
        }
        finally
        {
            endNestedSession();
        }
    }

    private VersionDto fillOracleVersion() throws ServerArchipelException
    {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.fillOracleVersion();
        }
        finally
        {
            endNestedSession();
        }
    }

    /**
     * Database-backed counter: reads the setting, adds 1, rejects values above its maximum, stores
     * the new value and commits. Example: value 41 with maximum 100 stores and returns 42; value
     * 100 gives 101 > 100 and fails with msgMaxValueReached. Synchronized so two callers in this
     * server never read the same value.
     */
    @AbsTransactional
    public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale)
            throws ServerArchipelException
    {
        try
        {
            SystemSetting ss = new SystemSetting();
            ss.setPlant( plant );
            ss.setName( settingName );
            pdSystemSetting.loadInfo( ss );

            // A non-numeric stored value throws NumberFormatException, which the generic catch
            // reports and turns into -1.
            long val = Long.parseLong( ss.getValue() );

            val++;
            if (val > ss.getMaxValue())
            {
                ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle( "ServerMessages_Res", locale );
                throw new ServerArchipelException(settingName + ": "
                        + resServerMessages.getString("msgMaxValueReached"),
                        settingName + ": "
                        + resServerMessages.getString("msgMaxValueReached"));
            }

            ss.setValue( "" + val );
            pdSystemSetting.store( ss );

            Transaction.commit();

            return val;
        }
        catch (NoDataFoundException ndfe)
        {// rethrow with the message in the caller's locale
            ABSResourceBundle res1 = ABSResourceBundle.getBundle( "ServerMessages_Res", locale);
            throw new NoDataFoundException(settingName + " " + res1.getString("msgNotFound"),
                    settingName + " " + res1.getString("msgNotFound"));
        }
        catch (Exception ex)
        {
            // The max-value ServerArchipelException thrown above is caught here too and passed to
            // handle; -1 is returned if that handler returns.
            ExceptionHandlerServer.handle(ex, "SSNextVAL " + settingName);
            return -1;
        }
    }

    /**
     * Wraps the ID in a new Plant for the cache lookup; a missing setting counts as not used as
     * default.
     */
    public boolean isSettingUsedAsDefault(long plantID, String settingName) throws ServerArchipelException
    {
        doCheck();

        Plant plant = new Plant( plantID );
        SystemSettingMin ss = getSystemSetting( plant, settingName );
        if (ss != null)
        {
            return ss.isUsedAsDefault();
        }
        else
        {
            return false;
        }
    }

    /**
     * false when the setting is missing; a value of another type is reported and also gives false.
     */
    public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return false;
        }
        else
        {
            boolean b = false;
            try
            {
                b = (Boolean) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not boolean");
            }
            return b;
        }
    }

    /**
     * A blank character when the setting is missing or is not a Character.
     */
    public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return ' ';
        }
        else
        {
            try
            {
                return (Character) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not char");
                return ' ';
            }
        }
    }

    /**
     * -1 when the setting is missing or is not an Integer, so a stored -1 looks the same to
     * callers.
     */
    public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return -1;
        }
        else
        {
            try
            {
                return (Integer) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not integer");
                return -1;
            }
        }
    }

    /**
     * Any non-null value becomes its string form, so this getter never fails on type.
     */
    public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return null;
        }
        else
        {
            String s = null;
            try
            {
                s = "" + obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not string");
            }
            return s;
        }
    }

    /**
     * null when the setting is missing or is not a Float.
     */
    public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return null;
        }
        else
        {
            Float f = null;
            try
            {
                f = (Float) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not float");
            }
            return f;
        }
    }

    /**
     * Conversion sessions never settle; otherwise SETTLEMENTACTIVE for the business unit's plant
     * decides, and any error gives false.
     */
    public boolean isSettlementActive(Session session) throws ServerArchipelException
    {
        if (session.isConversion())
        {
            return false;
        }
        // get setting for current business unit
        try
        {
            return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");
            return false;
        }
    }

    /**
     * Gets the Tax Definition from system settings as a String and looks if this
     * value is US
     *
     * @param session
     * @return true if the Tax Definition is US
     */
    public boolean isTaxDefinitionUS(Session session)
    {
        if (session.isConversion())
        {
            return false;
        }
        if (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null)
        {
            try
            {
                // Constant first, so a missing setting (null) gives false.
                return "US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
                return false;
            }
        }
        return false;
    }

    public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException
    {
        doCheck();
        return Main.getBean( HelperMgr.class ).getDefaultForTable(table, locale);
    }

    /**
     * Same lookup as the plant-ID variant, but under the settings lock, with errors reported and
     * mapped to false.
     */
    public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException
    {
        synchronized (flagSynchronizedSystemSettingsHT)
        {
            try
            {
                SystemSettingMin ssMin = getSystemSetting(plant, settingName);
                return ssMin != null && ssMin.isUsedAsDefault();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + " " + settingName + " " + res.getString("msgfor_plant") + (plant != null ? plant.getCode() : ""));
                return false;
            }
        }
    }

    /**
     * Language of the server session, set in createServerSession.
     */
    public String getServerLanguageCode()
    {
        return serverSession.getCurrentLanguage().getCode();
    }

    public Language getServerLanguage()
    {
        return serverSession.getCurrentLanguage();
    }

	/**
	 * 0 when neither the in-memory year nor the database value is set.
	 */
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

	/**
	 * Stores the current single-task and full-task user counts; shutDown passes 0 and 0.
	 */
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		runInServerSession(mgr -> mgr.storeUsers(singleUsers, fullUsers));
	}

	/**
	 * Register the application server in the database
	 */
	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {
		// Always sends a new row with ID 0, upper-case host name and port; on failure
		// registeredDBObject keeps its earlier value.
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
		// Reuses the row the manager reports as this server's, if any, updating name and port
		// before registering it with the hardware key. The outer push and each callInServerSession
		// push are all popped again.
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
		// null when the lookup fails and the handler returns.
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
		// Cluster ID only when the row is an AppServerClusterContent linked to a cluster; -1 in
		// every other case.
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
		// First step of startUp, run before anything is scheduled again.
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
		// Active processes the database lists for this server; startScheduledProcesses and
		// updateServerScheduledProcessesList build their schedules from it.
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
		
		// On a slave the change is sent to the master and nothing is scheduled here. Otherwise,
		// under the schedule lock, 'U' and 'D' cancel the existing executor and 'D' logs the
		// deletion; 'I' and 'U' then schedule the process again if it is active and belongs to
		// this cluster. Example: 'U' for an inactive process only cancels it.
		if (loadBalancer != null && !(loadBalancer instanceof IMasterAppServer)) {
			// on a slave node of the cluster the master is asked to refresh;
			// the existing scheduled process is not removed
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}
		synchronized (flagSynchronizedScheduledProcesses) {
			// Created on demand, e.g. after stopScheduledProcesses has set it to null.
			if (scheduledProcesses == null)
				scheduledProcesses = new HashMap<Long, ScheduledProcess>();

			if (op == 'U' || op == 'D') {
				// Search the process in scheduledProcesses for update/delete
				if (!scheduledProcesses.isEmpty()) {
					ScheduledProcess v = scheduledProcesses.get(plantprocess.getID());
					ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
					
					if (oldExecutor != null) {
						ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000L);
						
						// The entry is removed only when it had an executor to shut down.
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

	/**
	 * Builds the task and its executor, replaces any executor already registered for this ID, and
	 * schedules at a fixed rate. scheduledProcesses must be non-null beforehand.
	 */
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
		// The stored scheduled time is used when it is still ahead; otherwise
		// checkProcessScheduling computes the first run.
		if (plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			// log all newly scheduled processes with their first run in process logs
			ExceptionHandlerServer.addToLogOnly("\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess "
					+ plantprocess.getProcess().getDescription() + " " + plantprocess.toString()
					+ "  is scheduled on " + firstRun + ".", ExceptionHandlerServer.LOG_DEBUG);
		} else {
			// firstRun is still null here, so the manager receives null as the earlier first run.
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> mgr.checkProcessScheduling(plantprocess, firstRunLambda));
		}
		// Delay is first run minus now, in ms; the period is the process frequency in ms. Example:
		// first run 90 s ahead, hourly frequency, gives delay 90000 and period 3600000.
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
		// Reconciles the running schedules with the processes the database lists for this server:
		// vanished ones are deleted, changed ones and those hit by a DST switch or clock drift are
		// rescheduled, running ones are left alone, and new ones are inserted.
		String ERROR_MESSAGE = "Failed to updateServerScheduledProcessesList.";
		try {			
			// Keyed by process ID; two processes with the same ID would make toMap throw
			// IllegalStateException.
			Map<Long, PlantProcess> allServerClusterProcessesMap = getAllServerProcesses().stream()
					.collect(Collectors.toMap(PersistentObject::getID, process -> process));
			if (allServerClusterProcessesMap == null) {
				stopScheduledProcesses();
				return;
			}

			// Computed once per pass, before any comparison reads the offset.
			computeDaylightSaving();

			synchronized (flagSynchronizedScheduledProcesses) {
				// Delete, update existing processes
				if (scheduledProcesses != null && !scheduledProcesses.isEmpty()) {
					// Loops over a clone because refreshServerProcess removes and adds entries of
					// scheduledProcesses. Java monitors are reentrant, so refreshServerProcess's
					// own synchronized block on the same lock does not block.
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
								// return inside forEach only ends this entry's lambda, acting like
								// continue.
								return;
							}

							PlantProcess newPlantProcess = allServerClusterProcessesMap.get(oldPlantProcess.getID());
							if (newPlantProcess == null)
								return;

							// check if it is running and do not update the process
							if (oldPlantProcess.getStatus() == PlantProcess.STATUS_RUNNING
									&& newPlantProcess.getStatus() == PlantProcess.STATUS_RUNNING) {
								if (log.isDebugEnabled()) {
									log.debug(new Timestamp(System.currentTimeMillis()) + " Process in progress "
											+ oldPlantProcess.smallInfo());
								}
								// A process running both in memory and in the database is not
								// rescheduled mid-run.
								return;
							}

							if (hasToRescheduleForDaylightSavingTime(newPlantProcess)) {
								ExceptionHandlerServer.addToLogOnly("\t" + "Reschedule Process "
										+ newPlantProcess.getProcess().getDescription()
										+ " " + " due to DST / [ " + newPlantProcess.smallInfo() + " ]."
										, ExceptionHandlerServer.LOG_DEBUG);
							}
							if (isSystemClockDrifting()) {
								ExceptionHandlerServer.addToLogOnly("\t" + "Reschedule Process "
										+ newPlantProcess.getProcess().getDescription()
										+ " " + " due to system clock synchronisation / [ " + newPlantProcess.smallInfo() + " ]."
										, ExceptionHandlerServer.LOG_DEBUG);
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
								// Unchanged means same frequency and same scheduled timestamp,
								// plus the same start time when both have one. Such a process is
								// rescheduled only after a DST switch (frequency of 20 or more) or
								// while the clock-drift flag is set.
								if(hasToRescheduleForDaylightSavingTime(newPlantProcess) || isSystemClockDrifting()) {
									refreshServerProcess(newPlantProcess, 'U'); // Update
								}
							} else {
								// Any change in frequency, scheduled time or start time
								// reschedules the process.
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

					// The drift flag is cleared once every existing process has been handled.
					setSystemClockDrifting(false);
				}

				if (scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();
				// Insert processes in DB that are running in this AS, but not in the
				// scheduledProcesses
				allServerClusterProcessesMap.forEach((k,v) -> {
					try {
						// Inserts processes not yet scheduled; refreshServerProcess('I') still
						// skips inactive ones and those of another cluster.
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

	/**
	 * The first call only records whether the default time zone is in DST. Later calls compare
	 * with that record: normal to summer gives +1, summer to normal gives -1, and the new state is
	 * stored. Example: stored false, now true gives +1 for this pass and 0 on the next.
	 */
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
						ExceptionHandlerServer.LOG_DEBUG);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "FAILED for DST transition within updateServerScheduledProcessesList().");
		}
	}

	/**
	 * Example: frequency 30 in a pass with offset +1 gives true; frequency 10 in that pass, or any
	 * frequency when the offset is 0, gives false.
	 */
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
			// No session bound to the thread makes getCurrentSession throw NoSuchElementException,
			// caught below so the result is false.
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

	/**
	 * Status code 0 means available; 1 is logged as expired and falls through to false like every
	 * other code.
	 */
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
			// Same codes as hasModuleForPlant: 0 means at least one of the modules is available.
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

	/**
	 * Non-negative codes are passed through; every negative code becomes -1.
	 */
	@Override
	public int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException {
		int result = ServerMgr.getInstance().checkForModuleAvailability(plantCode, module);
		if (result >= 0)
			return result;
		return -1;
	}

	/**
	 * Empty string when no business unit is set or on any error.
	 */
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
		// Two entries, the locale then the time zone, either of them null before
		// loadDatabaseSettings has run.
		final ArrayList<String> result = new ArrayList<>(2);
		result.add(databaseSettingsLocale);
		result.add(databaseSettingsTimeZone);
		return result;
	}

	public void fillTimezoneInPlantTable(String timezone)
			throws ServerArchipelException {
		runInServerSession(mgr -> mgr.fillTimezoneInPlantTable(timezone));
	}

	/**
	 * Copies each field of the loaded settings; when the manager call fails, none of the fields
	 * changes.
	 */
	public void loadDatabaseSettings() throws ServerArchipelException {
		try {
			DatabaseSettings databaseSettings = callInServerSession(mgr -> mgr
					.loadDatabaseSettings());
			databaseSettingsCode = databaseSettings
					.getDatabaseSettingsCode();
			databaseSettingsServerLanCode = databaseSettings
					.getDatabaseSettingsServerLanCode();
			databaseSettingsMenuLanCode = databaseSettings
					.getDatabaseSettingsMenuLanCode();
			databaseSettingsReferenceYear = databaseSettings
					.getDatabaseSettingsReferenceYear();
			databaseSettingsReferenceWeek = databaseSettings
					.getDatabaseSettingsReferenceWeek();
			databaseSettingsABSHomePage = databaseSettings
					.getDatabaseSettingsABSHomePage();
			databaseSettingsOverAllUniqueGarmentID = databaseSettings
					.isDatabaseSettingsOverAllUniqueGarmentID();
			databaseSettingsLocale = databaseSettings
					.getDatabaseSettingsLocale();
			databaseSettingsTimeZone = databaseSettings
					.getDatabaseSettingsTimeZone();
			databaseSettingsEnvironmentName = databaseSettings
					.getDatabaseSettingsEnvironmentName();
			databaseSettingsTablespaceName = databaseSettings
					.getDatabaseSettingsTablespaceName();
			databaseSettingsDataTblspaceName = databaseSettings
					.getDatabaseSettingsDataTblspaceName();
			databaseSettingsEnvironmentStage = databaseSettings
					.getDatabaseSettingsEnvironmentStage();
			scansLoggingEnabled = databaseSettings.isScansLoggingEnabled();
			customerLocale = databaseSettings.getCustomerLocale();
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex, " ");
		}
	}

	/**
	 * Pushes freshly read logging settings into the DatabaseLogging bean; a failed read passes
	 * null.
	 */
	public void updateDBLoggingSettings() {
		log.info("UpdateDBLoggingSettings started");
		DatabaseSettingsLoggingInfo dsli = retrieveDatabaseLoggingSettings();
		DatabaseLogging dli = Main.getBean(DatabaseLogging.class);
		dli.setDatabaseSettingsLoggingInfo(dsli);
		log.info("UpdateDBLoggingSettings completed");
	}

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
		DatabaseSettingsLoggingInfo dli = null;
		try {
			dli = callInServerSession(mgr -> mgr
					.retrieveDatabaseLoggingSettings());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,
					"Error reading Database(Logging)Settings!");
		}
		return dli;
	}

	public void updateDatabaseLoggingSettings(
			DatabaseSettingsLoggingInfo dsli) {
		try {
			runInServerSession(mgr -> mgr.updateDatabaseLoggingSettings(dsli));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error updating Database(Logging)Settings!");
		}

		// The bean receives the new settings even when storing them in the database failed.
		DatabaseLogging databaseLogging = Main
				.getBean(DatabaseLogging.class);
		databaseLogging.setDatabaseSettingsLoggingInfo(dsli);

	}

	public int getServerSelfTestStatus() {
		return ServerMgr.getInstance().getSelfTestStatus();
	}

	public void testDatabaseConnection() throws Exception {
		ApplicationAccessMgr applicationAccessMgr = Main
				.getBean(ApplicationAccessMgr.class);
		try {
			AppServer.startNestedSession(serverSession);
			applicationAccessMgr.testDatabaseConnection();
		} finally {
			AppServer.endNestedSession();
		}
	}

	public String getCompanyShortName() {
		return this.databaseSettingsCode;
	}

	/**
	 * Plain concatenation with no separator, e.g. code X1 and menu language EN give X1EN.
	 */
	public String getCompanyCodeAndLanguage() {
		return this.databaseSettingsCode + this.databaseSettingsMenuLanCode;
	}

	/**
	 * Builds the internal server user and session: object ID 10001, loopback address, port 0,
	 * FULL_TASK, not single-task. The profile ID starts at 0 and is then set to the first system
	 * user's ID from the database.
	 */
	private Session createServerSession() throws ServerArchipelException {
		SysUserProfile serverSysUserProfile = new SysUserProfile();
		serverSysUserProfile.fillDefaultValues();
		serverSysUserProfile.setSingleTaskSysUser(false);
		serverSysUserProfile.setID(0L);
		serverSysUserProfile.setName("Server");
		serverSysUserProfile.setServerSession(true);
		Session session = new Session(10001L, serverSysUserProfile, false,
				new Workstation(), "127.0.0.1", 0);
		// Bound only when the constructing thread holds no session; it stays bound after the
		// constructor returns.
		if (CURRENT_SESSION.get().isEmpty()) {
			startSession(session);
		}
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		// databaseSettingsServerLanCode is read here, before the constructor calls
		// loadDatabaseSettings.
		serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());
		// databaseSettingsServerLanCode is still null here (loadDatabaseSettings runs later); for a
		// null code the lookup reads SERVERLANGUAGECODE of DATABASESETTINGS itself.
		session.setCurrentLanguage(mgr
				.getLanguageFromHiddenTable(this.databaseSettingsServerLanCode));
		session.setType(SessionType.FULL_TASK);
		return session;
	}

	public Session createSessionForLogin(long sessionID,
			SysUserProfile userProfile, boolean conversion,
			Workstation workstation, String ipAddress, int portClient) {
		return new Session(sessionID, userProfile, conversion, workstation,
				ipAddress, portClient);
	}

	/**
	 * A null context means setContext was never called with one, or shutDown has unbound it.
	 */
	private void doCheck() {
		if (context == null) {
			throw new AppServerStoppedException();
		}
	}

	public void setTransactionForDBLogging(
			Transaction transactionForDBLogging) {
		this.transactionForDBLogging = transactionForDBLogging;
	}

	public Transaction getTransactionForDBLogging() {
		return transactionForDBLogging;
	}

	/**
	 * null when no balancer is running.
	 */
	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp,
			boolean startedFromClient) throws ServerArchipelException {
		return loadBalancer != null ? loadBalancer.startProcess(startedTime, pp, startedFromClient) : null;
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		// Kills through the balancer if there is one, then marks the process killed in the
		// database and reschedules it from the returned row with 'U'.
		IHeartBeat hb = loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null;
		try {
			AppServer.startNestedSession(serverSession);
			PlantProcess plantProcess = callInServerSession(mgr -> mgr
					.killProcess(plantProcessId));
			refreshServerProcess(plantProcess, 'U');	
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			AppServer.endNestedSession();
		}
		return hb;
	}

	@Override
	public IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		return loadBalancer != null ? loadBalancer.getSlaveHeartBeat(masterHeartBeat) : null;
	}

	/**
	 * Keeps host name, port and server key from this instance and takes the rest, such as the
	 * cluster link, from the database row. A null registeredDBObject throws NullPointerException,
	 * which this catch does not cover.
	 */
	private void refreshAppicationServerInfo() {
		try {
			ApplicationServer as = callInServerSession(mgr -> mgr
					.refreshAppicationServerInfo());
			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);
			as.setServerKey(this.registeredDBObject.getServerKey());
			this.registeredDBObject = as;
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	/**
	 * Any failure counts as losing the election.
	 */
	public boolean tryToBecomeMaster(long clusterId) {
		try {
			return callInServerSession(mgr -> mgr.tryToBecomeMaster(clusterId));
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return false;
	}

	public ILoadBalancerSlave getLoadBalancer() {
		return loadBalancer;
	}

	/**
	 * Refreshes the field as a side effect; on failure it returns the last known value.
	 */
	public Timestamp getServerShutDownTime() {
		try {
			serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return serverShutDownTime;
	}

	/**
	 * Throws msgBatchJobLocked when another session's current batch job has the same ID and that
	 * session's workstation code differs from the job's use-at workstation; the same job at its
	 * own workstation is allowed.
	 */
	public void checkIfBatchJobIsLockedByAnotherSession(BatchJob bj,
			Session excludeSession) throws ServerArchipelException {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();

			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getCurrentBatchJob() != null
						&& session.getCurrentBatchJob().getID() == bj.getID()
						&& !session.getWorkstationCode().equals(bj.getUseAtWorkstation())) {
					throw new ServerArchipelException(res
							.getString("msgBatchJobLocked")
							+ " "
							+ session.getObjectID()
							+ " "
							+ res.getString("msgErrUser")
							+ session.getSysUserProfile().getName());
				}
			}
		}
		
	}

	/**
	 * True for any other session with the same batch job ID, whatever its workstation.
	 */
	public boolean isBatchJobLockedByAnotherSession(BatchJob bj,
			Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getCurrentBatchJob() != null
						&& session.getCurrentBatchJob().getID() == bj.getID()) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Current batch jobs of all other sessions, one entry per session, so the same job can appear
	 * twice.
	 */
	public ArrayList<BatchJob> getBatchJobLockedByAnotherSession(
			Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		ArrayList<BatchJob> batches = new ArrayList<BatchJob>();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getCurrentBatchJob() != null) {
					batches.add(session.getCurrentBatchJob());
				}
			}
		}
		return batches;
	}

	public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
		return this.databaseSettingsOverAllUniqueGarmentID;
	}

	public boolean checkForInternalProcessingBU(String currentPlant)
			throws ServerArchipelException {
		return isDatabaseSettingsOverAllUniqueGarmentID()
				&& AppServer.getInstance().hasModuleForPlant(currentPlant,
						ABSModules.INTERNALCALC);

	}

	public void setServerLogLevel(int serverLogLevelx) {
		this.serverLogLevel = serverLogLevelx;
	}

	public int getServerLogLevel() {
		return this.serverLogLevel;
	}

	/**
	 * True when another session holds the add-batch lock in the same business unit, compared by
	 * ID.
	 */
	public boolean isBatchAddLocked(Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.isLockedAddBatch()
						&& session.getCurrentBusinessUnit().getID() == excludeSession
								.getCurrentBusinessUnit().getID()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setBatchAddLocked(Session session, Batch masterBatch,
			boolean lock) throws ServerArchipelException {
		session.setLockedAddBatch(masterBatch, lock);
	}

	public void setAddedBatch(Session session, Batch b, Batch mb)
			throws ServerArchipelException {
		session.setAddedBatch(b, mb);
	}

	public Batch getAddedBatchByAnotherSession(Session excludeSession) {
		return getAddedBatchByAnotherSession(excludeSession, null);
	}

	/**
	 * Without a bulk master, the first other session's added batch; with one, the first whose
	 * added batch belongs to that bulk master by ID.
	 */
	public Batch getAddedBatchByAnotherSession(Session excludeSession,
			Batch forBulkMaster) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getAddedBatch() != null) {
					if (forBulkMaster == null) {
						return session.getAddedBatch();
					} else if (session.getAddedBatch().getBulkMasterBatch() != null
							&& session.getAddedBatch().getBulkMasterBatch()
									.getID() == forBulkMaster.getID()) {
						return session.getAddedBatch();
					}
				}
			}
		}
		return null;
	}

	public void setRptSoilLocked(Session session, boolean lockRpt)
			throws ServerArchipelException {
		session.setLockedRptSoil(lockRpt);
	}

	/**
	 * True when any other session holds the soil report lock.
	 */
	public boolean isRptSoilLocked(Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.isLockedRptSoil()) {
					return true;
				}
			}
		}
		return false;
	}

	public ICallbackManager getCallbackManager() {
		return CallbackManager.getInstance();
	}

	public boolean hasInvoiceSubscriptions(String plantCode)
			throws ServerArchipelException {
		return hasModuleForPlant(plantCode, ABSModules.BDE)
				|| hasModuleForPlant(plantCode,
						ABSModules.CORRECTIONSINVOICESINADVANCE);
	}

	/**
	 * First session in list order whose workstation has this code; null when none has.
	 */
	public Session getSessionByWorkStation(String code) {
		for (Session session : allSessions) {
			if (session.getWorkstation() != null
					&& session.getWorkstation().getCode().equals(code)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * True only for the two database codes named here.
	 */
	public boolean isUseWebServices() {
		if (databaseSettingsCode != null
				&& ("BNL".equals(databaseSettingsCode) || "BDE"
						.equals(databaseSettingsCode))) {
			return true;
		}
		return false;
	}

	/**
	 * Rejects a second import for a business unit that any session already has locked, the
	 * caller's own included; otherwise records the lock on the caller's session.
	 */
	public void registerImportProcessForBusinessUnit(Session userSession,
			long businessUnitID) throws ServerArchipelException {
		if (allSessions == null) {
			return;
		}
		Iterator<Session> it = allSessions.iterator();

		while (it.hasNext()) {
			Session session = it.next();
			if (session.getLockedImportBusinessUnitID() == businessUnitID) {
				throw new ImportShuttleProcessException("");
			}
		}
		userSession.setLockedImportBusinessUnitID(businessUnitID);
	}

	/**
	 * Exact string match against a fixed list of fifteen business unit codes.
	 */
	public boolean isBUCodeFromLST(String buCode) {
		if ("2430".equals(buCode) || "2440".equals(buCode)
				|| "3210".equals(buCode) || "3610".equals(buCode)
				|| "3910".equals(buCode) || "8600".equals(buCode)
				|| "8700".equals(buCode) || "8900".equals(buCode)
				|| "8400".equals(buCode) || "8300".equals(buCode)
				|| "7410".equals(buCode) || "2630".equals(buCode)
				|| "3440".equals(buCode) || "7440".equals(buCode)
				|| "7450".equals(buCode)) {
			return true;
		}
		return false;
	}

	public HashMap<Long, ReportServerCluster> buildListOfReportServers()
			throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.buildListOfReportServers());
	}

	/**
	 * Time between two clock reads inside this method, normally 0 ms.
	 */
	public long testOverhead() {
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		return (endTime - startTime);
	}

	/**
	 * The module checks below return false when ServerMgr throws, after logging the error.
	 */
	public boolean isSnmpAgentEnabled() {
		boolean bool = false;
		try {
			bool = ServerMgr.getInstance().isSnmpAgentEnabled();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			bool = false;
		}
		return bool;
	}

	public boolean isEnterpriseModeEnabled() {
		boolean bool = false;
		try {
			bool = ServerMgr.getInstance().isEnterpriseModuleEnabled();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			bool = false;
		}
		return bool;
	}

	public boolean isLDAPModule() {
		boolean bool = false;
		try {
			bool = ServerMgr.getInstance().isLdapModule();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			bool = false;
		}
		return bool;
	}

	public boolean isUserGroupDialogAccessModuleEnabled() {
		boolean bool = false;
		try {
			bool = ServerMgr.getInstance().isUserGroupDialogAccessModuleEnabled();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			bool = false;
		}
		return bool;
	}

	public String getEnvironmentName() {
		return this.databaseSettingsEnvironmentName;
	}

	public String getEnvironmentStage() {
		return this.databaseSettingsEnvironmentStage;
	}

	public String getTablespaceName() {
		return this.databaseSettingsTablespaceName;
	}

	public void setTablespaceName(String indxTS) {
		this.databaseSettingsTablespaceName = indxTS;
	}

	public String getDataTblspaceName() {
		return this.databaseSettingsDataTblspaceName;
	}

	public void setDataTblspaceName(String dataTS) {
		this.databaseSettingsDataTblspaceName = dataTS;
	}

	public ArrayList<Integer> getCounterPendingContacts(long systemUserID)
			throws ServerArchipelException {
		return callInServerSession(mgr -> mgr
				.getCounterPendingContacts(systemUserID));
	}

	public void updateDatabaseEnvironmentSetting(String environment) {
		try {
			runInServerSession(mgr -> mgr
					.updateDatabaseEnvironmentSetting(environment));
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,
					"Error updating DatabaseSettings!");
		}

	}

	public void enableScansExtralogging(boolean enable) {
		this.scansLoggingEnabled = enable;
	}

	public boolean isScansExtraloggingEnabled() {
		return this.scansLoggingEnabled;
	}

	public void checkDatabaseSettingsNlsTerritory()
			throws ServerArchipelException {
		runInServerSession(mgr -> mgr.checkDatabaseSettingsNlsTerritory());
	}

	public String getMessageAtLogin() throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getMessageAtLogin());
	}

	public Workstation getExistingWorkstation(String description) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getExistingWorkstation(description));
	}

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		return callInServerSession(ApplicationAccessMgr::getAllBusinessUnitsForLogin);
	}

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		return callInServerSession(ApplicationAccessMgr::getAllWorkstationsForLogin);
	}

    public long verifyIfUserExists(String username, String inPassword, boolean touchScreen, boolean weightOvveride) throws Exception {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            return applicationAccessMgr.verifyIfUserExists(username, inPassword, touchScreen, weightOvveride);
        } finally {
            AppServer.endNestedSession();
        }
    }


    public Workstation getWorkstationByNumber(String number) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getWorkstationByNumber(number));
    }


    public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getSystemSettingListForPlantWithoutSession(plant));
    }

    public boolean isNoCommitParameterSet() {
        return ServerMgr.getInstance().isNoCommitParameterSet();
    }

    public boolean isImportedSSForDebug() {
        return ServerMgr.getInstance().isImportSystemSettingsForDebug();
    }

    /**
     * Example: database 12.1 against 12.2 gives false (same major, lower minor); 19.3 against 12.2
     * gives true; 12.2 against 12.2 gives true.
     */
    public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
        if (oracleVersion == null) {
            return false;
        }
        int oracleMajor = Integer.parseInt(oracleVersion.getMajor());
        int oracleMinor = Integer.parseInt(oracleVersion.getMinor());
        if (oracleMajor <= major && (oracleMajor != major || oracleMinor < minor)) {
            return false;
        }
        return true;
    }

    public void startDiagnostics(String id, String user, long duration,
                                 ApplicationServerDiagnosticsConfiguration applicationServerDiagnosticsConfiguration) {
        ServerDiagnostics.getInstance().start(id, user, duration, applicationServerDiagnosticsConfiguration);
    }

    public void stopDiagnostics() {
        ServerDiagnostics.getInstance().stop();
    }

    /**
     * Opens the file as a gzip-compressed remote stream and exports it. If export fails, the
     * finally closes the stream; after success istream is null, so the stream stays open for the
     * remote reader.
     */
    public RemoteInputStream getFile(String fileName) throws Exception {
        RemoteInputStreamServer istream = null;
        RemoteInputStream result = null;
        try {
            istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            result = istream.export();
            // ownership of the stream passed to the exported remote stream
            istream = null;
            return result;
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
    }

    /**
     * false when the file does not exist or deletion fails.
     */
    public boolean removeFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public String getLogFolder() {
        return ABSFolders.getInstance().getLogFolder();
    }

    /**
     * First other session holding the add-batch lock, as ID -1 with its user name and workstation
     * code; otherwise a DTOCode built from an empty string.
     */
    public DTOCode getBatchLockedInfo(Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session crtSession = it.next();
            if (crtSession.getObjectID() != excludeSession.getObjectID() && crtSession.isLockedAddBatch()) {
                return new DTOCode(-1L, crtSession.getSysUserProfile().getName(), crtSession.getWorkstationCode());
            }
        }
        return new DTOCode("");
    }

    /**
     * One line per session: registering again replaces that session's previous line.
     */
    public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
        packingNoteLineProcessedBySession.put(session.getObjectID(), packingNoteLineId);
    }

    public synchronized void unregisterPackingNoteLinePerSession(Session session) {
        try {
            packingNoteLineProcessedBySession.remove(session.getObjectID());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Only lines of sessions still in allSessions count, so an entry left by a removed session is
     * ignored; excludedSession may be null.
     */
    public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
        if (allSessions != null) {
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                Session s = it.next();
                if (excludedSession != null && s.getObjectID() == excludedSession.getObjectID()) {
                    continue;
                }
                Long value = packingNoteLineProcessedBySession.get(s.getObjectID());
                if (value != null && value.longValue() == packingNoteLined) {
                    return true;
                }
            }
        }
        return false;
    }

    public UserSession getUserSession() {
        return null;
    }

    /**
     * Static shortcuts that read a setting for the plant of the current thread's business unit.
     */
    public static boolean getBooleanSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getBooleanSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static int getIntSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getIntSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static String getStringSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getStringSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static Float getFloatSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getFloatSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static char getCharSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getCharSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    /**
     * Falls back to the JVM default locale and keeps it for later calls.
     */
    public Locale getCustomerLocale() {
        doCheck();
        if (customerLocale != null) {
            return customerLocale;
        }
        customerLocale = Locale.getDefault();
        return customerLocale;
    }


    public SysUserProfile checkUserPassCombination(String userName, String password)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.checkUserPassCombination(userName, password));

    }

    public SysUserProfile checkUserPassSecured(String userName, String password, int maxRetries, boolean solvedCaptcha)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr ->
                applicationAccessMgr.checkUserPassSecured(userName, password, maxRetries, solvedCaptcha));
    }

    public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getMUAWearerProfile(wearerProfileId));
    }

    public SysUserProfile checkSysUser(String userName)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.checkSysUser(userName));
    }

    public Map<String, SystemUserPreference> getSystemUserPreferences(long systemUserID)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getSystemUserPreferences(systemUserID));
    }

    /**
     * Checks user, password and workstation in turn. A wrong password counts as a failed login,
     * and a missing workstation becomes InvalidWorkstationException. Any failure is reported and
     * rethrown, so the method returns true whenever it returns. An inactive user throws
     * InactiveSysUserException after all checks.
     */
    public boolean checkIfCanLoginToAppServer(String userName, String password, String workstationNumber)
            throws ServerArchipelException, WebServicesException {

        boolean valid = true;
        doCheck();

        SysUserProfile sysUser;
        try {
            callInServerSession(applicationAccessMgr -> applicationAccessMgr.checkSysUser(userName));

            try {
                sysUser = callInServerSession(accessMgr -> accessMgr.checkUserPassCombination(userName, password));
            } catch (InvalidSysUserException iue) {
                invalidLogin(null, userName);
                valid = false;
                throw iue;
            }

            Workstation ws;
            try {
                ws = callInServerSession(accessMgr -> accessMgr.getWorkstationByNumber(workstationNumber));
            } catch (ExhaustedResultSetException ers) {
                valid = false;
                throw new InvalidWorkstationException();
            }

            runInServerSession(applicationAccessMgr -> applicationAccessMgr.updateWorkstationForLogin(ws));

        } catch (Exception ex) {
            valid = false;
            ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.");
            throw ex;
        }
        if (!sysUser.isActive()) {
            throw new InactiveSysUserException();
        }
        return valid;
    }

    public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr ->
                applicationAccessMgr.getLDAPSettings(sc));
    }

    public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getUserCredentialsForDomainLoginOrSSO(domainUserName));
    }

    /**
     * True for null, or when no mobile session with the same UUID is left in allSessions.
     */
    public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
        if (userSession == null) {
            return true;
        }
        for (Session session : allSessions) {
            if (session instanceof MobileUserSession) {
                if (userSession.getSessionUUID().equals(session.getSessionUUID())) {
                    return false;
                }
            }
        }
        return true;
    }

    public InternalImage getImage(long plantID) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getImage(plantID));
    }

    public InternalImage getMUAProductImage(long productID) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.getMUAProductImage(productID));
    }
    /**
     * When debug import is on, takes the first file, in listing order, named
     * DebugSystemSettings*.csv in the configured folder, and gives every cached plant a copy of
     * the imported map, so all plants share the same debug settings. No such file, or no cache
     * yet, leaves systemSettingsHT unchanged.
     */
    public void buildDebugSystemSettingsList() throws ServerArchipelException {
        log.info("buildDebugSystemSettingsList started");
        if (isImportedSSForDebug()) {
            try {
                // will only take one file from the scan folder
                File directoryForScans = new File(ServerMgr.getInstance().getPathForDebugSystemSettings());
                File[] listOfScanFiles = directoryForScans.listFiles();
                String fileToImportFrom = "";
                if (listOfScanFiles != null && listOfScanFiles.length != 0) {
                    for (File scanFile : listOfScanFiles) {
                        if (scanFile.isFile()) {
                            String scanFileName = scanFile.getName();
                            if (scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")) {
                                fileToImportFrom = scanFileName;
                                break;
                            }
                        }
                    }
                }
                if (!"".equals(fileToImportFrom)) {
                    SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
                    Map<String, SystemSettingMin> debugSystemSettingHT = systemSettingDebugProcessing.importSystemSettingsPerPlantForDebug(fileToImportFrom);
                    if (systemSettingsHT != null) {
                        synchronized (flagSynchronizedSystemSettingsHT) {
                            HashMap<Plant, Map<String, SystemSettingMin>> tempSysSettingHT = new HashMap<>();
                            for (Map.Entry<Plant, Map<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet()) {
                                HashMap<String, SystemSettingMin> tempHT = new HashMap<>();
                                for (Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet()) {
                                    tempHT.put(entry.getKey(), entry.getValue());
                                }
                                tempSysSettingHT.put(entryHT.getKey(), tempHT);
                            }
                            systemSettingsHT = tempSysSettingHT;
                        }
                    }
                }
            } catch (IOException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        log.info("buildDebugSystemSettingsList completed");
    }

    public List<String> exportSystemSettings(String fileName) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> applicationAccessMgr.exportSystemSettings(fileName));
    }

    /**
     * Runs a manager call with the server session pushed as nested and pops it in finally, so the
     * caller's own session, if any, is current again afterwards.
     */
    private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            method.accept(applicationAccessMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    /**
     * Same as runInServerSession, but returns the call's result.
     */
    private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr, R> method) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            return method.accept(applicationAccessMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    /**
     * Text after the last separator. Example: "/var/log/a.txt" with "/" gives "a.txt"; with no
     * separator, lastIndexOf gives -1, so the whole string is returned.
     */
    public String getFileName(String pathOnServer) {
        return pathOnServer.substring(pathOnServer.lastIndexOf(File.separator) + 1);
    }

    /**
     * Creates a transparent MobileUserSession on the workstation's business unit, adds it to
     * allSessions and to ServerMgr's user list.
     */
    public Session addSessionAndUserForWebMobile(String username, SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException {
        long sessionID = AppServer.getInstance().generateSessionID();
        Session session = new MobileUserSession(sessionID, sysUserProfile);
        session.setBusinessUnit(ws.getBusinessUnit());
        session.setWorkstation(ws);
        session.setType(SessionType.TRANSPARENT);
        AppServer.getInstance().getAllSessions().add(session);

        log.info("Session loginWebMobileUser. " + session.toString());

        if (AppServer.getInstance().getServerLogLevel() == 1) {
            ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
        }
        ServerMgr.getInstance().addUser(username, sessionID, session.getSessionUUID(), sysUserProfile.isSingleTaskSysUser(),
                ws.getDescription());

        return session;

    }

    /**
     * Same as the web-mobile variant, but a plain session with the user's own language, and not
     * added to ServerMgr's user list.
     */
    public Session addSessionAndUserForRestApi(SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu,
                                               String ipAddress) throws SessionLockedException {
        long sessionID = AppServer.getInstance().generateSessionID();
        Session session = createSessionForLogin(sessionID, sysUserProfile, false, workstation, ipAddress, 0);
        session.setBusinessUnit(bu);
        session.setWorkstation(workstation);
        session.setCurrentLanguage(sysUserProfile.getLanguage());
        session.setType(SessionType.TRANSPARENT);
        allSessions.add(session);

        log.info("Session loginWebMobileUser. " + session.toString());

        if (AppServer.getInstance().getServerLogLevel() == 1) {
            ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
        }

        return session;

    }


    /**
     * Logs the session out by UUID; a null session does nothing.
     */
    public void handleExceptionForWebMobileUser(Session session) {
        if (session != null) {
            log.info("Session logoutWebMobileUser. " + session.toString());
            AppServer.getInstance().logout(session.getSessionUUID());
        }
    }


    /**
     * Transparent session matching user ID, workstation ID and IP address; the addresses are equal
     * when compareStrings returns 0.
     */
    public Session getExistingTransparentSession(long sysUserProfileId, long workstationId, String ipAddress) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getType() == SessionType.TRANSPARENT
                    && session.getSysUserProfile() != null
                    && session.getSysUserProfile().getID() == sysUserProfileId
                    && session.getWorkstation() != null
                    && session.getWorkstation().getID() == workstationId
                    && ABSStringUtils.compareStrings(ipAddress, session.getIPAddress()) == 0) {
                return session;
            }
        }
        return null;
    }

    public List<Session> getAllSessions() {
        return allSessions;
    }

    public boolean isFileLicenseMechanism() throws ServerArchipelException {
        return ServerMgr.getInstance().isFileLicenseMechanism();
    }

    /**
     * Plant IDs from the licence info chosen by the current session's licence event.
     */
    public List<Long> getAllPlantIDsInLicense() {
        List<Long> plantIDsInLicense = new ArrayList<>();
        for (PlantInfo plantInLicense : ((LicInfo) ServerMgr.getInstance().getLicInfo().get(
                getCurrentSession().getDtoLicenseInfoEvent())).getPlants()) {
            plantIDsInLicense.add(plantInLicense.getID());
        }
        return plantIDsInLicense;
    }

    /**
     * Returns the live map itself, so callers' changes show in it directly.
     */
    public Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> getDialogUse() {
        return dialogUse;
    }

    public void setDialogUse(Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse) {
        this.dialogUse = dialogUse;
    }

    public ArrayList<SecurityCertificate> getCertificatesFromDB() throws ServerArchipelException {
        try {
            AppServer.startNestedSession(serverSession);
            return Main.getBean(ApplicationAccessMgr.class).genericGetAll(null, SecurityCertificate.class);
        } finally {
            AppServer.endNestedSession();
        }
    }

    public String displaySessionInformation(Session session) {
        if (session != null) {
            return "[ " + session.getSessionUUID() + "user: " + (session.getSysUserProfile() != null
                    ? session.getSysUserProfile().getID() + "/" + session.getSysUserProfile().getFullName() : "") +
                    ", workstation: " + (session.getWorkstation() != null
                    ? session.getWorkstation().getID() + "/" + session.getWorkstation().getCode() : "") + " ]";
        }
        return "";
    }

    public void logMessage(org.apache.log4j.Logger logger, String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(displaySessionInformation(getCurrentSession()) + " " + message);
        }
    }

    public boolean isSystemClockDrifting() {
        return isSystemClockDrifting;
    }

    public void setSystemClockDrifting(boolean clockDrifted) {
        isSystemClockDrifting = clockDrifted;
    }

    public boolean isApplicationServerStarted() {
        return ServerMgr.getInstance().getServerState() == ServerMgr.STATE_RUNNING;
    }

    /**
     * Searches the plant's list for the flag's event first, then the -1 list. Example: plant 7
     * without that event gives the -1 entry if present, and no match anywhere gives null. The -1
     * list must exist, since findAutomaticFlagInList on a missing key throws NullPointerException.
     */
    public AutomaticFlag getAutomaticFlagFromCache(int automaticFlagType, long plantID) {
        final String event = AutomaticFlag.getEvent(automaticFlagType);
        Optional<AutomaticFlag> optAutoFlagForPlantNull = findAutomaticFlagInList(-1, event);
        if (automaticFlags.containsKey(plantID)) {
            Optional<AutomaticFlag> optAutoFlag = findAutomaticFlagInList(plantID, event);
            if (optAutoFlag.isPresent()) {
                return optAutoFlag.get();
            }
            return optAutoFlagForPlantNull.isPresent() ? optAutoFlagForPlantNull.get() : null;
        } else {
            return optAutoFlagForPlantNull.isPresent() ? optAutoFlagForPlantNull.get() : null;
        }
    }
    
    /**
     * findAny on a parallel stream: when several flags share the event, any one of them may be
     * returned.
     */
    private Optional<AutomaticFlag> findAutomaticFlagInList(long plantID, String event) {
        return automaticFlags.get(plantID).parallelStream()
                .filter(autoFlag -> autoFlag.getEvent().equals(event))
                .findAny();
    }

    public void debugDatabase(String databaseUsername) throws ServerArchipelException {
        log.info("Debug database started");
        runInServerSession(mgr -> mgr.debugDatabase(databaseUsername));
        log.info("Debug database ended");
    }

    public void synchronizeLicenseLanguages(List<Language> licenseLanguages) throws ServerArchipelException {
        log.info("Synchronize license languages started");
        runInServerSession(mgr -> mgr.synchronizeLicenseLanguages(licenseLanguages));
        log.info("Synchronize license languages ended");
    }

    public void synchronizeDialogsDescriptions(Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException {
        log.info("Synchronize dialogs descriptions started");
        runInServerSession(mgr -> mgr.synchronizeDialogsDescriptions(dialogs, licenseLanguages));
        log.info("Synchronize dialogs descriptions ended");
    }

    public void synchronizeWebMenuDialogsDescriptions() throws ServerArchipelException {
        log.info("Synchronize WebMenu dialogs descriptions started");
        runInServerSession(mgr -> mgr.synchronizeWebMenuDialogsDescriptions());
        log.info("Synchronize WebMenu dialogs descriptions ended");
    }

    public static boolean isCurrentSessionEmpty() {
        return CURRENT_SESSION.get().isEmpty();
    }

    /**
     * Angular web login, run as the server session after doCheck.
     */
    public UserSession loginAngularWebAppUser(AngularSessionInfoDTO sessionInfo, boolean refreshBuWs) throws Exception {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.loginAngularWebAppUser(sessionInfo, refreshBuWs);
        } finally {
            endNestedSession();
        }
    }
}
