package obvatia.bl.session;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.Holder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.naming.Context;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer,
		IAppServerCommon, IRemoteBridge, IAppServerMgr {
	private static final Logger log = Logger.getLogger(AppServer.class);
	private int serverLogLevel;
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private transient Context context;
	private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
	private static transient Session serverSession = null;
	private String hostName;
	private int serverPort;
	private ApplicationServer registeredDBObject;
	private transient Transaction transactionForDBLogging;
	private transient ILoadBalancerSlave loadBalancer;
	private Timestamp serverShutDownTime;
	private String databaseSettingsCode;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsMenuLanCode;
	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;
	private String databaseSettingsABSHomePage = "www.company.example";
	private boolean databaseSettingsOverAllUniqueGarmentID;
	private String databaseSettingsLocale;
	private String databaseSettingsTimeZone;
	private String databaseSettingsEnvironmentName;
	private String databaseSettingsTablespaceName;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentStage;
	private boolean scansLoggingEnabled;
	private Locale customerLocale;
	// stack of sessions active on the current thread
	private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
		@Override
		protected LinkedList<Holder<Session>> initialValue() {
			return new LinkedList<>();
		}
	};

	public void fillTimezoneInPlantTable(String timezone)
			throws ServerArchipelException {
		runInServerSession(mgr -> mgr.fillTimezoneInPlantTable(timezone));
	}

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
		// Null when reading the settings fails; updateDBLoggingSettings then passes that null on
		// to DatabaseLogging.
		return dli;
	}

	public void updateDatabaseLoggingSettings(
			DatabaseSettingsLoggingInfo dsli) {
		try {
			// The in-memory logging settings below are applied even when the database update
			// fails, so the two can differ until the next reload.
			runInServerSession(mgr -> mgr.updateDatabaseLoggingSettings(dsli));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error updating Database(Logging)Settings!");
		}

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
			// Runs the connection test under the static server session; endNestedSession in
			// finally keeps the thread's session stack balanced.
			AppServer.startNestedSession(serverSession);
			applicationAccessMgr.testDatabaseConnection();
		} finally {
			AppServer.endNestedSession();
		}
	}

	public String getCompanyShortName() {
		return this.databaseSettingsCode;
	}

	public String getCompanyCodeAndLanguage() {
		// Plain concatenation with no separator, e.g. code "ABC" and language "EN" give "ABCEN";
		// null parts show as "null".
		return this.databaseSettingsCode + this.databaseSettingsMenuLanCode;
	}

	private Session createServerSession() throws ServerArchipelException {
		SysUserProfile serverSysUserProfile = new SysUserProfile();
		serverSysUserProfile.fillDefaultValues();
		serverSysUserProfile.setSingleTaskSysUser(false);
		// The ID starts at 0 and is replaced below by the first system user's ID once a session is
		// active for the database lookup.
		serverSysUserProfile.setID(0L);
		serverSysUserProfile.setName("Server");
		serverSysUserProfile.setServerSession(true);
		Session session = new Session(10001L, serverSysUserProfile, false,
				new Workstation(), "127.0.0.1", 0);
		// The new server session is pushed on the current thread only if that thread has no
		// session yet. The manager lookups below then run inside it; an existing outer session is
		// left as is.
		if (CURRENT_SESSION.get().isEmpty()) {
			startSession(session);
		}
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		serverSysUserProfile.setID(mgr.getFirstSysUserID().getID());
		// databaseSettingsServerLanCode comes from loadDatabaseSettings, so settings should be
		// loaded before this runs.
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

	private void doCheck() {
		// A null context means the server is stopped; callers get AppServerStoppedException
		// instead of working on a shut-down server.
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

	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp,
			boolean startedFromClient) throws ServerArchipelException {
		// With no load balancer attached, no process is started and null is returned.
		return loadBalancer != null ? loadBalancer.startProcess(startedTime, pp, startedFromClient) : null;
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		// The load balancer kill happens first and its heartbeat is returned even if updating the
		// database record fails.
		IHeartBeat hb = loadBalancer != null ? loadBalancer.killProcess(plantProcessId) : null;
		try {
			// The server session is pushed so the lookup and refresh below run as the server; the
			// finally block pops it even on failure.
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

	private void refreshAppicationServerInfo() {
		try {
			ApplicationServer as = callInServerSession(mgr -> mgr
					.refreshAppicationServerInfo());
			// Host name, port and server key are kept from this instance, not from the reloaded
			// row, so the key survives a refresh. registeredDBObject must already be set or this
			// throws.
			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);
			as.setServerKey(this.registeredDBObject.getServerKey());
			this.registeredDBObject = as;
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	public boolean tryToBecomeMaster(long clusterId) {
		try {
			return callInServerSession(mgr -> mgr.tryToBecomeMaster(clusterId));
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Any failure while trying to take the master role counts as not becoming master.
		return false;
	}

	public ILoadBalancerSlave getLoadBalancer() {
		return loadBalancer;
	}

	public Timestamp getServerShutDownTime() {
		try {
			serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// On failure the last known shutdown time is returned, or null if none was read yet.
		return serverShutDownTime;
	}

	public void checkIfBatchJobIsLockedByAnotherSession(BatchJob bj,
			Session excludeSession) throws ServerArchipelException {
		// The synchronized list does not lock its iterator, so changes to allSessions from other
		// threads during this loop can throw ConcurrentModificationException.
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();

			// Sessions are compared by object ID, so excludeSession must not be null; the session
			// being excluded never counts as a holder of the lock.
			if (session.getObjectID() != excludeSession.getObjectID()) {
				// A batch job counts as locked only when another session has it open from a
				// different workstation than the job's own use-at workstation. The same job open
				// on its home workstation by a second session does not throw.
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

	public boolean isBatchJobLockedByAnotherSession(BatchJob bj,
			Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			// Unlike the check above, any other session holding the same batch job ID counts here,
			// whatever its workstation.
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getCurrentBatchJob() != null
						&& session.getCurrentBatchJob().getID() == bj.getID()) {
					return true;
				}

			}
		}
		return false;
	}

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
		// The module check runs only when overall unique garment IDs are on.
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

	public boolean isBatchAddLocked(Session excludeSession) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			// Only sessions in the same business unit as excludeSession can block adding a batch.
			// Both sessions must have a current business unit or this throws.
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

	public Batch getAddedBatchByAnotherSession(Session excludeSession,
			Batch forBulkMaster) {
		Iterator<Session> it = allSessions.iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getObjectID() != excludeSession.getObjectID()) {
				if (session.getAddedBatch() != null) {
					// With no bulk master given, the first other session with any added batch
					// wins. Otherwise the added batch must point to a bulk master with the same
					// ID.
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

	public Session getSessionByWorkStation(String code) {
		// Returns the first match in list order; iterating the synchronized list this way holds no
		// lock on it, so concurrent adds or removes can break the loop.
		for (Session session : allSessions) {
			if (session.getWorkstation() != null
					&& session.getWorkstation().getCode().equals(code)) {
				return session;
			}
		}
		return null;
	}

	public boolean isUseWebServices() {
		// Only the exact, case-sensitive codes "BNL" and "BDE" enable web services; null gives
		// false.
		if (databaseSettingsCode != null
				&& ("BNL".equals(databaseSettingsCode) || "BDE"
						.equals(databaseSettingsCode))) {
			return true;
		}
		return false;
	}

	public void registerImportProcessForBusinessUnit(Session userSession,
			long businessUnitID) throws ServerArchipelException {
		// allSessions is set at construction, so this guard matters only for a deserialized
		// instance, where the transient field is null.
		if (allSessions == null) {
			return;
		}
		Iterator<Session> it = allSessions.iterator();

		while (it.hasNext()) {
			Session session = it.next();
			// Every session is scanned, the caller's own included, so a second registration for
			// the same business unit ID throws even from the session that already holds it. The ID
			// is stored only after the whole scan finds no holder.
			if (session.getLockedImportBusinessUnitID() == businessUnitID) {
				throw new ImportShuttleProcessException("");
			}
		}
		userSession.setLockedImportBusinessUnitID(businessUnitID);
	}

	public boolean isBUCodeFromLST(String buCode) {
		// Exact string match on the business unit code; null or any code not listed gives false.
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

	public long testOverhead() {
		// Measures only the cost of two clock reads, normally 0 ms.
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		return (endTime - startTime);
	}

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
}
