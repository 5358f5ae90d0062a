package obvatia.bl;

import obvatia.InitLogger;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.callback.server.CallbackStorage;
import obvatia.callback.server.ICallbackObjectServerElements;
import obvatia.callback.server.PlantProcessSrv;
import obvatia.dal.AbsTransactionAspect;
import obvatia.dal.OracleUCPTransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.license.LicInfo;
import obvatia.license.LicenseServer;
import obvatia.proxy.IServerUI;
import obvatia.proxy.ProxyServerUI;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSFolders;
import obvatia.util.PropertiesChecked;
import obvatia.util.ServerPropertiesImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.springframework.aop.config.AopConfigUtils;
import org.springframework.aop.scope.ScopedProxyUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.ClassUtils;

/**
 * Starts and runs the application server: reads absserver.properties, sets up logging, the
 * connection pool and (for an empty database) the schema, builds the Spring context, creates the
 * AppServer and binds it as RemoteBridge, starts it (caches, load balancer, timers, plant
 * processes) and checks the licence. It also keeps what the server console shows and answers the
 * server GUI (IServerMgr).
 */
public class ServerMgr implements IServerMgr, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ServerMgr.class);

	/** Server states (getServerState). */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_STOPPING = 2;
	public static final int STATE_STOPPED = 3;

	/** Started by Main as a program of its own (not inside another process). */
	public static boolean standalone = false;

	/**
	 * The one started server; mainFunction replaces it, and getInstance throws before the first
	 * start.
	 */
	private static ServerMgr instance;
	private static boolean ui = false;
	private static String installFolder;
	private static String manualAbsVersion;
	private static boolean noCommit = false;
	private static boolean importSystemSettingsForDebug = false;
	/**
	 * The settings last read by getRefreshedPropertiesFile; properties() reads them when still
	 * null.
	 */
	private static Properties properties;

	private transient ProxyServerUI serverUI;
	private transient AppServer appServer;
	private transient Registry registry;
	private transient AnnotationConfigApplicationContext springContext;
	/**
	 * volatile: the GUI reads the state on other threads than start and shutDown write it on.
	 */
	private volatile int serverState = STATE_STOPPED;

	// licence state, as the last licence check left it
	private transient LicInfo licInfo;
	/**
	 * The epoch: before any licence, everything counts as expired.
	 */
	private transient Date expireDate = new Date(0L);
	private long maxConnectionsSingle;
	private long maxConnectionsFull;

	private ServerMgr(IServerUI serverUI) {
		this.serverUI = new ProxyServerUI(serverUI);
	}

	public static ServerMgr getInstance() {
		if (instance == null) {
			// Before mainFunction has run there is no instance.
			throw new NullPointerException("ServerMgr not started");
		}
		return instance;
	}

	// ------------------------------------------------------------------ start

	/**
	 * Reads the command line: -I/-Install folder (install folder), -V version (manual version),
	 * -NoCommit (transactions are rolled back), -ImportSSForDebug (system settings read from the
	 * debug folder).
	 */
	public static void setValuesFromArguments(String[] args) {
		if (args == null) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			// A flag with a value is taken only when a next argument exists; ++i consumes the
			// value, so it is not read as a flag. "-I /srv/app -NoCommit" sets both; a trailing
			// "-I" is ignored.
			if (("-I".equalsIgnoreCase(a) || "-Install".equalsIgnoreCase(a)) && i + 1 < args.length) {
				installFolder = args[++i];
			} else if (("-V".equalsIgnoreCase(a) || "-Version".equalsIgnoreCase(a)) && i + 1 < args.length) {
				manualAbsVersion = args[++i];
			} else if ("-NoCommit".equalsIgnoreCase(a)) {
				noCommit = true;
			} else if ("-ImportSSForDebug".equalsIgnoreCase(a)) {
				importSystemSettingsForDebug = true;
			}
		}
		// Folders are set once after all arguments, so the last -I wins.
		if (installFolder != null) {
			ABSFolders.getInstance().initFolderSettings(installFolder);
		}
	}

	/** Called by the server GUI (MainUI) before it builds its window: this JVM only shows. */
	public static void initUI(boolean asUI) {
		ui = asUI;
	}

	/**
	 * Starts the server. The server console, when there is one in this JVM, is given as serverUI.
	 */
	public static synchronized void mainFunction(IServerUI serverUI) throws Exception {
		// A stopped server may be started again; a starting, running or stopping one may not.
		if (instance != null && instance.serverState != STATE_STOPPED) {
			throw new IllegalStateException("Server already started");
		}
		// Set before start, so getInstance answers while the server starts; if start throws, the
		// state stays STATE_STARTING and a later mainFunction is refused.
		instance = new ServerMgr(serverUI);
		instance.start();
	}

	private void start() throws Exception {
		serverState = STATE_STARTING;
		serverUI.showState(serverState);
		// Read first: logging, database and RMI settings all come from them.
		Properties props = getRefreshedPropertiesFile();

		// Logging comes first so that the database set-up messages are written.
		initLogging(props);
		addMessage("Starting application server");

		String dbUrl = props.getProperty("DBUrl");
		setUpDatabase(dbUrl, props);

		springContext = createSpringContext();
		Main.applicationContext = springContext;

		String hostName = props.getProperty("ServerHost", "localhost");
		// NSPort defaults to 1099, the standard RMI registry port; a value that is no number makes
		// start fail with NumberFormatException.
		int rmiPort = Integer.parseInt(props.getProperty("NSPort", "1099"));
		int appConnTimeoutMin = Integer.parseInt(props.getProperty("AppConnTimeoutMin", "60"));
		appServer = new AppServer(hostName, rmiPort, appConnTimeoutMin, true);
		// the target of IAppServer/IAppServerMgr calls with a session (its @AbsTransactional methods in a transaction)
		springContext.getBeanFactory().registerSingleton("appServer", springContext.getBeanFactory().applyBeanPostProcessorsAfterInitialization(appServer, "appServer"));
		// HardwareKey defaults to this machine's host name.
		appServer.registerApplicationServerNew(props.getProperty("HardwareKey", InetAddress.getLocalHost().getHostName()));
		bindRemoteBridge(rmiPort);

		appServer.retrieveDBVersions();
		appServer.retrieveVersions();
		appServer.startUp();
		// A refused licence does not stop the start; see checkLicense.
		checkLicense();
		// Added only after a successful start; the hook runs shutDown when the JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutDown, "ServerMgr-shutdown"));
		// Only STARTING becomes RUNNING, so a shutdown that began meanwhile keeps its state.
		if (serverState == STATE_STARTING) {
			serverState = STATE_RUNNING;
		}
		serverUI.showState(serverState);
		addMessage("Application server started on " + hostName + ":" + rmiPort);
	}

	/** The settings: absserver.properties of the config folder over the defaults shipped in the jar. */
	public static synchronized Properties getRefreshedPropertiesFile() {
		Properties defaults = new Properties();
		// The leading '/' reads from the root of the classpath.
		try (InputStream in = ServerMgr.class.getResourceAsStream("/" + ServerPropertiesImpl.FILE_NAME)) {
			if (in != null) {
				defaults.load(in);
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read default " + ServerPropertiesImpl.FILE_NAME);
		}
		// As defaults rather than copied in: keys of the file hide shipped ones, and getProperty
		// still falls back to the shipped ones.
		Properties props = new Properties(defaults);
		props.putAll(ServerPropertiesImpl.getInstance());
		for (String key : System.getProperties().stringPropertyNames()) {
			// -Dobvatia.DBUrl=... overrides the file
			if (key.startsWith("obvatia.") && !ABSFolders.HOME_PROPERTY.equals(key)) {
				props.setProperty(key.substring("obvatia.".length()), System.getProperty(key));
			}
		}
		// Kept for properties(); every call of this method reads the file and system properties
		// again.
		properties = props;
		return props;
	}

	private void initLogging(Properties props) throws IOException {
		String logFolder = ABSFolders.getInstance().getLogFolder();
		// The result of mkdirs is not checked; it is also false for a folder that already exists.
		new File(logFolder).mkdirs();
		InitLogger.setLogFolder(logFolder);
		ExceptionHandlerServer.setLogFileName(logFolder, ExceptionHandlerServer.ERROR_LOG_NAME);
		// Folder and file name are joined as text, so getConfigFolder must end with a separator.
		File logConfig = new File(ABSFolders.getInstance().getConfigFolder() + props.getProperty("LogConfigFile", "log4j.properties"));
		if (!logConfig.canRead()) {
			// no configuration of the installation: the one shipped in the jar, copied to the log folder
			logConfig = new File(logFolder, "log4j-server.properties");
			try (InputStream in = ServerMgr.class.getResourceAsStream("/log4j-server.properties")) {
				if (in != null) {
					// Copied at each start, so the copy always matches the shipped configuration.
					Files.copy(in, logConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		InitLogger.initLogger(logConfig.getAbsolutePath());
	}

	/**
	 * The connection pool (OracleUCPTransactionManager) on the configured database; an empty
	 * database first gets the schema of src/main/resources/schema (00-core.sql, then the others
	 * in name order).
	 */
	private void setUpDatabase(String dbUrl, Properties props) throws Exception {
		// User and password both default to empty.
		String user = props.getProperty("DBUser", "");
		String password = props.getProperty("DBPassword", "");
		// this connection stays open until the pool is up, so an in-memory database lives on
		try (Connection con = DriverManager.getConnection(dbUrl, user, password)) {
			if (isEmptyDatabase(con)) {
				addMessage("Empty database: creating the schema");
				int failed = createSchema(con);
				// Failed statements do not stop the start; only their count is shown.
				if (failed > 0) {
					addMessage(failed + " schema statements failed (see the error log)");
				}
			}
			PropertiesChecked poolProps = new PropertiesChecked(props);
			// the pool's own exit hook would stop it while this server's shutdown hook still uses it
			System.setProperty("oracle.ucp.enableShutdownHook", "false");
			OracleUCPTransactionManager.setUpTransactionManagers(dbUrl, poolProps);
		}
	}

	private static boolean isEmptyDatabase(Connection con) throws SQLException {
		// The database counts as empty when no table named APPLICATIONSERVER, in upper case,
		// exists in any schema.
		try (ResultSet rs = con.getMetaData().getTables(null, null, "APPLICATIONSERVER", null)) {
			return !rs.next();
		}
	}

	/**
	 * Runs every schema file: 00-core.sql first, then the others by name. A statement that fails
	 * is logged with its file and the others still run (each part ships its own file).
	 */
	static int createSchema(Connection con) throws IOException, SQLException {
		// classpath*: finds schema files in every jar on the classpath, so each part adds its own.
		Resource[] files = new PathMatchingResourcePatternResolver().getResources("classpath*:schema/*.sql");
		List<Resource> ordered = new ArrayList<>(Arrays.asList(files));
		// false sorts before true: 00-core.sql first, then the rest by name, e.g. 00-core,
		// 10-billing, 20-customer.
		ordered.sort(Comparator.comparing((Resource r) -> !"00-core.sql".equals(r.getFilename()))
				.thenComparing(Resource::getFilename));
		int failed = 0;
		for (Resource file : ordered) {
			String sql;
			try (InputStream in = file.getInputStream()) {
				sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			failed += runScript(con, file.getFilename(), sql);
		}
		// Sequences come after all scripts, so they start above the seed rows those scripts
		// insert.
		return failed + createTableSequences(con);
	}

	/**
	 * Each table with an id column TABLENAME_ID gets the sequence SEQ_TABLENAME that
	 * PersistenceDelegate.getTableNextID reads, starting above the ids of the seed rows (made here,
	 * since creating it later, inside a running transaction, waits on the database's locks).
	 */
	private static int createTableSequences(Connection con) throws SQLException {
		List<String> tables = new ArrayList<>();
		// Both "TABLE" and "BASE TABLE", since drivers name ordinary tables differently; only the
		// connection's current schema is read.
		try (ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), "%", new String[] { "TABLE", "BASE TABLE" })) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		}
		int failed = 0;
		try (Statement st = con.createStatement()) {
			for (String table : tables) {
				// Tables without a TABLENAME_ID column get no sequence.
				try (ResultSet column = con.getMetaData().getColumns(null, con.getSchema(), table, table + "_ID")) {
					if (!column.next()) {
						continue;
					}
				}
				// At least 100000: a table whose highest id is 123456 gets START WITH 123457.
				long start = 100000;
				try (ResultSet max = st.executeQuery("select max(" + table + "_ID) from " + table)) {
					if (max.next()) {
						// max of an empty table is SQL null, read as 0, so the start stays 100000.
						start = Math.max(start, max.getLong(1) + 1);
					}
				} catch (SQLException e) {
					// an id that is not a number: the sequence starts at the default
				}
				// IF NOT EXISTS: a sequence a schema script already made is kept as it is.
				failed += execute(st, "sequences", "CREATE SEQUENCE IF NOT EXISTS SEQ_" + table + " START WITH " + start);
			}
		}
		return failed;
	}

	/**
	 * Statements end with ';' at the end of a line; lines starting with '--' are comments.
	 * Returns the number of statements that failed.
	 */
	private static int runScript(Connection con, String name, String sql) throws SQLException {
		int failed = 0;
		StringBuilder statement = new StringBuilder();
		try (Statement st = con.createStatement()) {
			// A ';' that is not the last character of a line does not end a statement; blank and
			// '--' lines are skipped only between statements.
			for (String line : sql.split("\r?\n")) {
				String trimmed = line.trim();
				if (statement.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
					continue;
				}
				if (trimmed.endsWith(";")) {
					// Up to the last ';' of the line; the ';' itself is not sent with the
					// statement.
					statement.append(line, 0, line.lastIndexOf(';'));
					failed += execute(st, name, statement.toString());
					statement.setLength(0);
				} else {
					// The newline is kept, so a '--' comment inside a statement ends at its own
					// line.
					statement.append(line).append('\n');
				}
			}
			// A last statement without ';' still runs.
			if (statement.toString().trim().length() > 0) {
				failed += execute(st, name, statement.toString());
			}
		}
		return failed;
	}

	private static int execute(Statement st, String name, String statement) {
		try {
			st.execute(statement);
			return 0;
		} catch (SQLException e) {
			// Only logged; the caller counts the failure and goes on.
			ExceptionHandlerServer.addToLogOnly("Schema " + name + ": " + e.getMessage(), ExceptionHandlerServer.LOG_ERROR);
			return 1;
		}
	}

	/**
	 * One context over the obvatia classes: the DependencyInjector fills the DAO/manager fields,
	 * the AbsTransactionAspect runs @AbsTransactional methods in transactions (class proxies,
	 * exposed to AopContext for self calls).
	 */
	private static AnnotationConfigApplicationContext createSpringContext() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		AopConfigUtils.registerAspectJAnnotationAutoProxyCreatorIfNecessary(context);
		// Class proxies, so beans without interfaces get their transactions as well.
		AopConfigUtils.forceAutoProxyCreatorToUseClassProxying(context);
		// Lets MethodObject.self find the proxy through AopContext.
		AopConfigUtils.forceAutoProxyCreatorToExposeProxy(context);
		context.registerBean(DependencyInjector.class);
		context.registerBean(AbsTransactionAspect.class);
		context.scan("obvatia");
		// After scan and before refresh, while the definitions can still be changed.
		proxyPrototypeServices(context);
		// Set before refresh, so code run while the beans are made can reach the context through
		// Main.
		Main.applicationContext = context;
		context.refresh();
		// After refresh, when all singletons exist.
		context.getBean(DependencyInjector.class).postInjectCyclicDependencies();
		return context;
	}

	/**
	 * The prototype services (GenericService) reach each other through their fields, which the
	 * DependencyInjector fills as each one is created; made in place, every service would make all
	 * the others again, without end. Each is injected as a proxy instead, which makes the service
	 * (a new prototype, as before) when it is called.
	 */
	private static void proxyPrototypeServices(AnnotationConfigApplicationContext context) {
		for (String name : context.getBeanDefinitionNames()) {
			BeanDefinition definition = context.getBeanDefinition(name);
			// Only prototype definitions with a class name; definitions without one are skipped.
			if (!BeanDefinition.SCOPE_PROTOTYPE.equals(definition.getScope()) || definition.getBeanClassName() == null) {
				continue;
			}
			Class<?> type = ClassUtils.resolveClassName(definition.getBeanClassName(), context.getClassLoader());
			if (GenericService.class.isAssignableFrom(type)) {
				// true asks for a class proxy, so fields typed with the service class itself can
				// hold it.
				BeanDefinitionHolder proxy = ScopedProxyUtils.createScopedProxy(new BeanDefinitionHolder(definition, name), context, true);
				// The proxy's definition takes the original name; createScopedProxy keeps the
				// target under a derived name.
				context.removeBeanDefinition(name);
				context.registerBeanDefinition(name, proxy.getBeanDefinition());
			}
		}
	}

	/** An RMI registry on this machine (created when none runs on the port), RemoteBridge bound in it. */
	private void bindRemoteBridge(int rmiPort) throws RemoteException, NamingException {
		try {
			// createRegistry fails when the port is taken, e.g. by another registry on this
			// machine; that one is used then.
			registry = LocateRegistry.createRegistry(rmiPort);
		} catch (RemoteException e) {
			registry = LocateRegistry.getRegistry("localhost", rmiPort);
		}
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
		env.put(Context.PROVIDER_URL, "rmi://localhost:" + rmiPort);
		appServer.setContext(new InitialContext(env));
	}

	/** Shuts the server down (JVM end): RemoteBridge unbound, sessions, timers and load balancer stopped. */
	private synchronized void shutDown() {
		// synchronized, so the exit hook and other callers do not run it at the same time.
		serverState = STATE_STOPPING;
		serverUI.showState(serverState);
		try {
			// Skipped when AppServer has already been shut down, so it is not stopped twice.
			if (appServer != null && !isShutDown(appServer)) {
				appServer.shutDown();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Shutdown");
		}
		if (springContext != null) {
			springContext.close();
		}
		serverState = STATE_STOPPED;
		serverUI.showState(serverState);
	}

	/** Whether server was shut down already (AppServer.shutDown clears its instance), e.g. from the client before the exit hook. */
	private static boolean isShutDown(AppServer server) {
		try {
			// getInstance throws NullPointerException once shutDown has cleared the instance; an
			// instance that replaced this one counts as shut down too.
			return AppServer.getInstance() != server;
		} catch (NullPointerException e) {
			return true;
		}
	}

	// ------------------------------------------------------------------ licence

	/**
	 * Asks the licence server for this database's licence. A refused licence leaves no users
	 * (single or full task) and an expired date, so logins are refused; the server itself keeps
	 * running. Run at start and by the server's maintenance timer.
	 */
	public synchronized void checkLicense() {
		LicenseServer.Answer answer = LicenseServer.requestLicense(getDatabaseCode(), getServerName());
		if (!answer.isGranted()) {
			addMessage("Licence refused: " + answer.getRefusal());
		}
		// Runs also after a refusal, with whatever licence the answer carries.
		useLicense(answer.getLicInfo());
	}

	/**
	 * Takes the licence the licence server granted: its users, expiry date and licensed plants
	 * with their modules. Without one (null) no users, an expired date and no modules.
	 */
	public synchronized void useLicense(LicInfo granted) {
		licInfo = granted;
		// Without a licence: 0 users of either kind and the epoch as expiry.
		maxConnectionsSingle = granted == null ? 0 : granted.getSingleTask();
		maxConnectionsFull = granted == null ? 0 : granted.getFullTask();
		expireDate = granted == null ? new Date(0L) : granted.getExpireDate();
		serverUI.setMaxConnectionsSingle(maxConnectionsSingle);
		serverUI.setMaxConnectionsFull(maxConnectionsFull);
	}

	private String getServerName() {
		try {
			return appServer != null ? appServer.getHostName() : InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/** Licences of all users together (peak users) instead of per connection. */
	public static boolean isLicenseCummulative() {
		return Boolean.parseBoolean(properties().getProperty("LicenseCummulative", "false"));
	}

	public boolean isOnlineLicenseGlobalSetting() {
		return true;
	}

	/** The licence comes from the licence server, not from a licence file. */
	public boolean isFileLicenseMechanism() {
		return false;
	}

	/** The granted licences by licence event (the key a session's login counted against). */
	public Map<String, LicInfo> getLicInfo() {
		// One entry under the null key, which singletonMap allows; the licence is not split by
		// event.
		return licInfo == null ? Collections.emptyMap() : Collections.singletonMap(null, licInfo);
	}

	public LicInfo getLatestLicInfo() {
		// Never null: an empty LicInfo before a licence is granted.
		return licInfo == null ? new LicInfo() : licInfo;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public long getMaxConnectionsFull() {
		return maxConnectionsFull;
	}

	public long getMaxActiveConnectionsCount() {
		// Single and full task users together, e.g. 5 + 20 = 25.
		return maxConnectionsSingle + maxConnectionsFull;
	}

	/** Stores the licence numbers for the peak-user count (cumulative licences). */
	public void storePeakUsersLicenses() throws Exception {
		appServer.storeLicenses(maxConnectionsSingle, maxConnectionsFull);
	}

	/** Garment dispensers the licence allows for the plant (0 without a licence). */
	public long getGarmentDispenserLicenses(String plantCode) {
		// cacheModuleLists builds the maps anew at each call.
		Map<String, String> modules = cacheModuleLists().get(plantCode);
		String value = modules == null ? null : modules.get("GARMENTDISPENSERS");
		try {
			// Spaces around the number are allowed; " 12 " gives 12, and text that is no number
			// gives 0.
			return value == null ? 0L : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** The licensed modules per plant code (module code to value) of the granted licence; none without one. */
	public Map<String, Map<String, String>> cacheModuleLists() {
		Map<String, Map<String, String>> moduleLists = new HashMap<>();
		// A plant code listed twice keeps the modules of the last; a module code listed twice
		// keeps its last value.
		for (PlantInfo plant : licInfo == null ? Collections.<PlantInfo>emptyList() : licInfo.getPlants()) {
			Map<String, String> modules = new HashMap<>();
			plant.getModuleList().forEach(module -> modules.put(module.getCode(), module.getValue()));
			moduleLists.put(plant.getCode(), modules);
		}
		return moduleLists;
	}

	/** 0 licensed, 1 expired, 2 not licensed. */
	public int checkForModuleAvailability(String plantCode, ABSModules module) {
		Map<String, String> modules = cacheModuleLists().get(plantCode);
		// Module codes are compared exactly with the enum constant's name.
		if (modules == null || !modules.containsKey(module.name())) {
			return 2;
		}
		// One expiry date for all modules, checked against the current time at each call.
		return expireDate.before(new Date()) ? 1 : 0;
	}

	/** The best availability of the modules: 0 if one is licensed. */
	public int checkOneOfTheModulesAvailability(String plantCode, ABSModules... modules) {
		// 2 when no modules are given; otherwise the smallest result, e.g. expired (1) and
		// licensed (0) give 0.
		int best = 2;
		for (ABSModules module : modules) {
			best = Math.min(best, checkForModuleAvailability(plantCode, module));
		}
		return best;
	}

	/** The value of the plant's licensed module; empty when the module has none or is not licensed. */
	public String getModuleValue(String plantCode, ABSModules module) {
		Map<String, String> modules = cacheModuleLists().get(plantCode);
		String value = modules == null ? null : modules.get(module.name());
		// Empty both when the module is not licensed and when it has no value.
		return value == null ? "" : value;
	}

	/** A module licensed for a plant. */
	public static class PlantModule implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String code;
		private final String value;

		public PlantModule(String code, String value) {
			this.code = code;
			this.value = value;
		}

		public String getCode() {
			return code;
		}

		public String getValue() {
			return value;
		}
	}

	/** The licensed modules of the plant with that id in the granted licence. */
	public List<PlantModule> getModulesPerPlant(long plantID) {
		List<PlantModule> modules = new ArrayList<>();
		for (PlantInfo plant : licInfo == null ? Collections.<PlantInfo>emptyList() : licInfo.getPlants()) {
			// Every plant with that id is collected; 0 matches the plants whose id was not looked
			// up.
			if (plant.getID() == plantID) {
				plant.getModuleList().forEach(module -> modules.add(new PlantModule(module.getCode(), module.getValue())));
			}
		}
		return modules;
	}

	public List<String> getPlantCodesFromLicenceHavingModule(String moduleCode) {
		List<String> plantCodes = new ArrayList<>();
		// Plant codes come in HashMap order, not in the licence's order.
		cacheModuleLists().forEach((plant, modules) -> {
			if (modules.containsKey(moduleCode)) {
				plantCodes.add(plant);
			}
		});
		return plantCodes;
	}

	/** The dialogs of the licence. */
	public List<Dialogs> getDialogs() {
		return new ArrayList<>();
	}

	public List<Dialogs> getDialogsPerPlant(long plantID) {
		return new ArrayList<>();
	}

	public boolean isSnmpAgentEnabled() {
		return Boolean.parseBoolean(properties().getProperty("SnmpAgent", "false"));
	}

	public boolean isEnterpriseModuleEnabled() {
		return false;
	}

	public boolean isLdapModule() {
		return false;
	}

	public boolean isUserGroupDialogAccessModuleEnabled() {
		return false;
	}

	// ------------------------------------------------------------------ settings

	private static Properties properties() {
		// Read on first use when start has not read them yet.
		return properties != null ? properties : getRefreshedPropertiesFile();
	}

	public static String getManualAbsVersion() {
		return manualAbsVersion;
	}

	public static boolean isDatabaseLogging() {
		return Boolean.parseBoolean(properties().getProperty("DatabaseLogging", "false"));
	}

	public static String getJxBrowserLicenseKey() {
		return properties().getProperty("JxBrowserLicenseKey", "");
	}

	public static String getClientGoogleApiKey() {
		return properties().getProperty("ClientGoogleApiKey", "");
	}

	public boolean isNoCommitParameterSet() {
		return noCommit;
	}

	public boolean isImportSystemSettingsForDebug() {
		return importSystemSettingsForDebug;
	}

	public String getPathForDebugSystemSettings() {
		return properties().getProperty("DebugSystemSettingsPath", ABSFolders.getInstance().getConfigFolder() + "debug");
	}

	public String getReportServerHost() {
		return properties().getProperty("ReportServerHost", "localhost");
	}

	public int getReportServerRMIPort() {
		// A setting that is no number throws NumberFormatException to the caller.
		return Integer.parseInt(properties().getProperty("ReportServerRMIPort", "1100"));
	}

	public int getReportServerHttpPort() {
		return Integer.parseInt(properties().getProperty("ReportServerHttpPort", "8090"));
	}

	/** Seconds a report may take. */
	public int getTimeoutForReporting() {
		return Integer.parseInt(properties().getProperty("TimeoutForReporting", "300"));
	}

	public String getDatabaseCode() {
		// H2 unless DatabaseCode is set; checkLicense asks for the licence of this code.
		return properties().getProperty("DatabaseCode", "H2");
	}

	public String getDatabaseSettingsCode() {
		return appServer != null ? appServer.getCompanyShortName() : null;
	}

	@Override
	public String getDBSid() {
		// "jdbc:h2:mem:abs;DB_CLOSE_DELAY=-1" gives "abs"; "jdbc:oracle:thin:@dbhost:1521:ORCL"
		// gives "ORCL".
		String url = properties().getProperty("DBUrl", "");
		int colon = url.lastIndexOf(':');
		String sid = colon >= 0 ? url.substring(colon + 1) : url;
		int semicolon = sid.indexOf(';');
		return semicolon >= 0 ? sid.substring(0, semicolon) : sid;
	}

	@Override
	public String getDBUser() {
		return properties().getProperty("DBUser", "");
	}

	public ArrayList getAllApplicationServers() {
		ArrayList<Object> servers = new ArrayList<>();
		if (appServer != null && appServer.getRegisteredDBObject() != null) {
			servers.add(appServer.getRegisteredDBObject());
		}
		return servers;
	}

	// ------------------------------------------------------------------ state, console

	@Override
	public int getServerState() {
		return serverState;
	}

	/** 0: the database answers. */
	public int getSelfTestStatus() {
		try {
			// Any exception gives 1 and is only logged.
			appServer.testDatabaseConnection();
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Self test");
			return 1;
		}
	}

	public ICallbackManager getCallbackManager() {
		return CallbackManager.getInstance();
	}

	/** Fresh holder for the changes that the server console gets at one poll. */
	public ICallbackObjectServerElements getCallbackObjectServerElements() {
		return new CallbackObjectServerElements();
	}

	private static class CallbackObjectServerElements implements ICallbackObjectServerElements, Serializable {
		private static final long serialVersionUID = 1L;
		private ArrayList users;
		private ArrayList<String> logs;
		private ArrayList<PlantProcessSrv> processes;

		@Override
		public void setUsers(ArrayList users) {
			this.users = users;
		}

		@Override
		public ArrayList getUsers() {
			return users;
		}

		@Override
		public void setLogs(ArrayList<String> logs) {
			this.logs = logs;
		}

		@Override
		public ArrayList<String> getLogs() {
			return logs;
		}

		@Override
		public void setProcesses(ArrayList<PlantProcessSrv> processes) {
			this.processes = processes;
		}

		@Override
		public ArrayList<PlantProcessSrv> getProcesses() {
			return processes;
		}
	}

	private void addMessage(String msg) {
		// The console line carries the time; the log gets the bare message, as log4j adds its own
		// time.
		String line = new Timestamp(System.currentTimeMillis()) + "  " + msg;
		log.info(msg);
		serverUI.addMessage(line);
	}

	public void addUser(String userName, long sessionID, String sessionUUID, boolean isSingleTask, String stationName) {
		// Storage first, then the console, then the counts; sessionUUID is not passed on.
		CallbackStorage.getInstance().addUser(userName, sessionID, isSingleTask, stationName);
		serverUI.addUser(userName, sessionID, isSingleTask, stationName);
		addMessage("Login " + userName + " (session " + sessionID + ") at " + stationName);
		updateConnections();
	}

	public void addUserMsgReused(String userName, long sessionID) {
		addMessage("Session " + sessionID + " of " + userName + " reused");
	}

	public void updateUser(long sessionID, String stationName) {
		CallbackStorage.getInstance().updateUser(sessionID, stationName);
		serverUI.updateUser(sessionID, stationName);
	}

	public void removeUser(long sessionID, String sessionUUID, boolean writeInLog) {
		CallbackStorage.getInstance().removeUser(sessionID);
		serverUI.removeUser(sessionID);
		if (writeInLog) {
			addMessage("Logout of session " + sessionID);
		}
		updateConnections();
	}

	/** Ends the session (as a logout of the user). */
	public void disconnect(long sessionID) {
		appServer.logout(sessionID);
	}

	private void updateConnections() {
		// No AppServer yet early in start: the counts stay as they are.
		if (appServer != null) {
			serverUI.setConnectionsSingleOpened(appServer.getConnectionsSingleCount());
			serverUI.setConnectionsFullOpened(appServer.getConnectionsFullCount());
		}
	}

	public void addPlantProcess(long executionId, String plant, String description, Timestamp startTimestamp,
			Timestamp endTimestamp, int status) {
		CallbackStorage.getInstance().addPlantProcess(executionId, plant, description, startTimestamp, endTimestamp, status);
		serverUI.addPlantProcess(executionId, plant, description, startTimestamp, endTimestamp, status);
	}

	public void removePlantProcess(long executionId) {
		CallbackStorage.getInstance().removePlantProcess(executionId);
		serverUI.removePlantProcess(executionId);
	}

	/** Redraws the console with the current counts (maintenance timer). */
	public void updateUI() {
		updateConnections();
		serverUI.updateUI();
	}

	/** Shows the sessions again after the session list changed. */
	public void refresh() {
		updateConnections();
	}

	// ------------------------------------------------------------------ IServerMgr (server GUI)

	@Override
	public boolean isGeneralLoggingEnabled() {
		// INFO or finer on the root logger counts as general logging; updateLoggingSettings sets
		// INFO or WARN.
		return Logger.getRootLogger().isInfoEnabled();
	}

	@Override
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
		return appServer.retrieveDatabaseLoggingSettings();
	}

	@Override
	public void updateLoggingSettings(boolean generalLogging, DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
		// Changes the running JVM only; the log4j configuration file stays as it is.
		Logger.getRootLogger().setLevel(generalLogging ? org.apache.log4j.Level.INFO : org.apache.log4j.Level.WARN);
		appServer.updateDatabaseLoggingSettings(databaseSettingsLoggingInfo);
	}
}
