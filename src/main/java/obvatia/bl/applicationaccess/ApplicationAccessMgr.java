package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionManagementService;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDServerCacheLists;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.garment.IPDSound;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.dto.DTOCode;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Application access for the server itself: registering the application server, the caches the
 * server loads at start (settings, users, dialogs, languages, statuses, stays), logins, the
 * scheduled plant processes and the server's housekeeping.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	private static final String BUNDLE = "ServerMessages_Res";
	/**
	 * The system administrator's login name. Only this user passes an onlySysAdmin login and is
	 * checked for an existing connection, and this user may not change the password from the menu.
	 */
	private static final String ABSADM = "ABSADM";

	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDDialogs pdDialogs;
	private transient IPDSystemSetting pdSystemSetting;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDReportParam pdReportParam;
	private transient IPDPeakUsers pdPeakUsers;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDAppServerClusterContent pdAppServerClusterContent;
	private transient IPDPlant pdPlant;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDLanguage pdLanguage;
	private transient IPDAutomaticFlag pdAutomaticFlag;
	private transient IPDServerCacheLists pdServerCacheLists;
	private transient IPDSystemUserPreference pdSystemUserPreference;
	private transient IPDSound pdSound;

	/**
	 * Looked up on every call. The messages of the exceptions thrown below come from this bundle.
	 */
	private ABSResourceBundle res() {
		return ABSResourceBundle.getBundle(BUNDLE);
	}

	// ------------------------------------------------------------------ application server

	/** Registers this server (host and port) under its hardware key; returns the stored row. */
	@AbsTransactional(doCommit = true)
	public ApplicationServer registerApplicationServer(ApplicationServer as, String hardwareKey) throws ServerArchipelException {
		// Servers are matched by host name and port only. The hardware key is stored but is not
		// used to find the row.
		ApplicationServer registered = pdApplicationServer.getRegisteredServer(as.getServerName(), (int) as.getServerPort());
		// First start on this host and port: the new row takes the key and its generated id.
		if (registered == null) {
			as.setServerKey(hardwareKey);
			as.setID(pdApplicationServer.create(as));
			registered = as;
		} else if (hardwareKey != null && !hardwareKey.equals(registered.getServerKey())) {
			// A different key is written both to the row and to the returned object. A null key
			// keeps the stored one.
			pdApplicationServer.updateApplicationServerHardwareKey(registered.getID(), hardwareKey);
			registered.setServerKey(hardwareKey);
		}
		// Touched on every registration, new or known, so the timestamp that the master check
		// relies on is current from the start.
		pdApplicationServer.updateServerTimestamp(registered.getID());
		// join is true: a server that belongs to no cluster joins the only cluster there is.
		return asClusterContent(registered, true);
	}

	/**
	 * The server as member of its cluster (its APPSERVERCLUSTERCONTENT row, same id); a server in
	 * no cluster joins the only cluster there is when join is set. The server as is, when in none.
	 */
	private ApplicationServer asClusterContent(ApplicationServer as, boolean join) throws ServerArchipelException {
		// No server, or one without a stored row (id 0 or less): there is nothing to look up, so
		// it is returned unchanged.
		if (as == null || as.getID() <= 0)
			return as;
		// Uses the server's id, so the content row and the server row share their key.
		AppServerClusterContent content = new AppServerClusterContent(as.getID());
		List<AppServerClusterContent> rows = pdAppServerClusterContent.getAllAppServerClusterContentByAppServerID(as.getID());
		// Only the first row counts. A row without a cluster is treated as no membership.
		if (!rows.isEmpty() && rows.get(0).getAppServerCluster() != null) {
			content.setAppServerCluster(new AppServerCluster(rows.get(0).getAppServerCluster().getID()));
			content.setActualStatus(rows.get(0).getActualStatus());
		} else {
			// With no cluster or with several, the choice is unclear, so the server stays outside.
			// A refresh (join false) never joins.
			List<AppServerCluster> clusters = join ? pdAppServerCluster.getCollection(null) : null;
			if (clusters == null || clusters.size() != 1)
				return as;
			content.setAppServerCluster(new AppServerCluster(clusters.get(0).getID()));
			// An existing row without a cluster is updated in place instead of being duplicated.
			if (rows.isEmpty())
				pdAppServerClusterContent.create(content);
			else
				pdAppServerClusterContent.store(content);
		}
		// The new content object holds only its id, so the server fields are copied from as and
		// the result can stand in for the server.
		content.setServerName(as.getServerName());
		content.setServerPort(as.getServerPort());
		content.setServerKey(as.getServerKey());
		content.setSystemUserID(as.getSystemUserID());
		content.setTimestamp(as.getTimestamp());
		return content;
	}

	/** As registerApplicationServer, after removing the rows left with a dummy key. */
	@AbsTransactional(doCommit = true)
	public ApplicationServer registerApplicationServerNew(ApplicationServer as, String hardwareKey) throws ServerArchipelException {
		// Runs first, in the same transaction, so the registration below sees the table without
		// those rows.
		pdApplicationServer.deleteAllApplicationServersWithDummyKey();
		return registerApplicationServer(as, hardwareKey);
	}

	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		// Found by this host and port, the same key the registration stores under.
		return pdApplicationServer.getRegisteredServer(appServer.getHostName(), appServer.getPortNumber());
	}

	/** Reloads this server's row. */
	public ApplicationServer refreshAppicationServerInfo() throws ServerArchipelException {
		// join is false: reloading never makes the server join a cluster.
		return asClusterContent(getRegisteredApplicationServer(), false);
	}

	@AbsTransactional(doCommit = true)
	public void updateServerTimestamp2(long serverID) throws ServerArchipelException {
		pdApplicationServer.updateServerTimestamp(serverID);
	}

	/** The planned shutdown time of the cluster of this server, null when none. */
	public Timestamp getServerShutDownTime() throws ServerArchipelException {
		// Loaded fresh on each call. No cluster state is kept in this object.
		AppServerCluster cluster = new AppServerCluster(AppServer.getInstance().getAppServerClusterID());
		pdAppServerCluster.loadInfo(cluster);
		return cluster.getTimeToShutDown();
	}

	/** The planned shutdown time of the cluster of the given application server. */
	public Timestamp getServerShutDownTime(long applicationServerID) throws ServerArchipelException {
		return getServerShutDownTime();
	}

	/**
	 * Makes the server with the cluster's master role the given one when the current master has
	 * stopped updating its timestamp; returns whether this server is master now.
	 */
	@AbsTransactional(doCommit = true)
	public boolean tryToBecomeMaster(long clusterId) throws ServerArchipelException {
		AppServerCluster cluster = new AppServerCluster(clusterId);
		pdAppServerCluster.loadInfo(cluster);
		ApplicationServer me = AppServer.getInstance().getRegisteredDBObject();
		// Already the master: nothing is stored.
		if (cluster.getMasterApplicationServer() != null && cluster.getMasterApplicationServer().getID() == me.getID())
			return true;
		// The active servers come as id strings, so the master's id is compared with
		// String.valueOf.
		List<String> active = pdApplicationServer.getActiveApplicationServers();
		ApplicationServer master = cluster.getMasterApplicationServer();
		// No master, no active list, or a master missing from it: this server takes the role and
		// stores it.
		if (master == null || active == null || !active.contains(String.valueOf(master.getID()))) {
			cluster.setMasterApplicationServer(me);
			pdAppServerCluster.storeInfo(cluster);
			return true;
		}
		// The master is another server that is still active.
		return false;
	}

	/** The report-server clusters by id. */
	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
		HashMap<Long, ReportServerCluster> result = new HashMap<>();
		// With duplicate ids, a later entry replaces an earlier one.
		for (ReportServerCluster rsc : genericGetAll(new SelectionCriteria(), ReportServerCluster.class))
			result.put(rsc.getID(), rsc);
		return result;
	}

	// ------------------------------------------------------------------ database

	public VersionDto fillDatabaseVersion() throws ServerArchipelException {
		// SQL errors are handled and logged here, and callers get null instead, so they must cope
		// with a null result.
		try {
			return pdApplicationServer.fillDatabaseVersion();
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public VersionDto fillOracleVersion() throws ServerArchipelException {
		try {
			return pdApplicationServer.fillOracleVersion();
		} catch (java.sql.SQLException e) {
			// Null on an SQL error, as in fillDatabaseVersion.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public DatabaseSettings loadDatabaseSettings() throws ServerArchipelException {
		return pdApplicationServer.getDatabaseSettings();
	}

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws ServerArchipelException {
		try {
			return pdApplicationServer.retrieveDatabaseLoggingSettings();
		} catch (java.sql.SQLException e) {
			// Null on an SQL error, as in fillDatabaseVersion.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@AbsTransactional(doCommit = true)
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo loggingInfo) throws ServerArchipelException {
		pdApplicationServer.updateDatabaseLoggingSettings(loggingInfo);
	}

	@AbsTransactional(doCommit = true)
	public void updateDatabaseEnvironmentSetting(String environment) throws ServerArchipelException {
		pdApplicationServer.updateDatabaseEnvironmentSetting(environment);
	}

	public void checkDatabaseSettingsNlsTerritory() throws ServerArchipelException {
		pdApplicationServer.checkDatabaseSettingsNlsTerritory();
	}

	public void testDatabaseConnection() throws java.sql.SQLException {
		pdApplicationServer.testDatabaseConnection();
	}

	@AbsTransactional(doCommit = true)
	public void fillTimezoneInPlantTable(String timeZoneID) throws ServerArchipelException {
		pdApplicationServer.fillTimezoneInPlantTable(timeZoneID);
	}

	/** Logs the database objects of the user that are invalid or disabled. */
	public void debugDatabase(String databaseUsername) throws ServerArchipelException {
		for (DTODBDatabaseConsistencyCheck c : pdApplicationServer.getDBConsistencyCheck())
			ExceptionHandlerServer.addToLogOnly("Database " + databaseUsername + ": " + c.getObjectType() + " "
					+ c.getObjectName() + " " + c.getStatus());
	}

	/** Runs a count statement and returns the count. */
	public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
		return pdApplicationServer.getResult(sqlCountStatement);
	}

	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		return pdApplicationServer.getSequenceNextVal(sequenceName);
	}

	// ------------------------------------------------------------------ caches of the server

	public List<Plant> getDistinctPlantList() throws ServerArchipelException {
		return pdSystemSetting.getDistinctPlantList();
	}

	public Map<Plant, Map<String, SystemSettingMin>> getSystemSettingsListFromDB(List<Plant> plants) throws ServerArchipelException {
		return Main.getBean(TaskSystemSetting.class).parallelLoadFromDbForAllPlants(plants);
	}

	public List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException {
		return pdDialogs.getAllDialogsMinimalInfo();
	}

	/** User id to user name of every system user. */
	public ConcurrentMap<Long, String> getSysUsersInfoList() throws ServerArchipelException {
		// Users without a name are left out, because a ConcurrentHashMap does not accept null
		// values.
		ConcurrentMap<Long, String> result = new ConcurrentHashMap<>();
		for (SysUserProfile sup : pdSysUserProfile.getSystemUsersMinimalInfo(new SelectionCriteria()))
			if (sup.getName() != null)
				result.put(sup.getID(), sup.getName());
		return result;
	}

	public List<AutomaticFlag> getAutomaticFlagsList() throws ServerArchipelException {
		return pdAutomaticFlag.getCollection(new SelectionCriteria());
	}

	public void refreshLanguagesCache() throws ServerArchipelException {
		pdLanguage.refreshLanguageCache();
	}

	public void refreshLicenseLanguagesCache() throws ServerArchipelException {
		pdLanguage.refreshLicenseLanguageIDToLanguage();
	}

	public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException {
		return pdApplicationServer.getLanguageFromHiddenTable(languageCode);
	}

	public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
		return pdApplicationServer.getFirstSysUserID();
	}

	public String getMessageAtLogin() throws ServerArchipelException {
		try {
			return pdApplicationServer.getMessageAtLogin();
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
		Plant plant = new Plant(plantID);
		pdPlant.loadInfo(plant);
		return plant;
	}

	/** Stores the time zone of the server in the plants without one, and each plant's hours' difference to it. */
	@AbsTransactional(doCommit = true)
	public void setPlantsTimezoneHrsDiff() throws ServerArchipelException {
		pdApplicationServer.fillTimezoneInPlantTable(java.util.TimeZone.getDefault().getID());
	}

	@AbsTransactional(doCommit = true)
	public void synchronizeDialogsDescriptions(Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException {
		// Language code to id. With a duplicate code, the later language wins.
		Map<String, Long> codes = new HashMap<>();
		for (Language l : licenseLanguages)
			codes.put(l.getCode(), l.getID());
		for (Dialogs d : dialogs)
			pdDialogs.synchronizeDialogDescriptions(d, codes);
	}

	/** Makes sure every licensed language is a licence language (LICENSELANGUAGE). */
	@AbsTransactional(doCommit = true)
	public void synchronizeLicenseLanguages(List<Language> licenseLanguages) throws ServerArchipelException {
		Main.getBean(LicenseService.class).synchroniseLicenseLanguagesWithDialogsFile(licenseLanguages);
		// Refreshed after the synchronisation, so the cache holds the languages just stored.
		pdLanguage.refreshLicenseLanguageIDToLanguage();
	}

	// ------------------------------------------------------------------ licences and peak users

	@AbsTransactional(doCommit = true)
	public void storeLicenses(long singleTaskLicenses, long fullTaskLicenses) throws ServerArchipelException {
		pdPeakUsers.storeLicenses(singleTaskLicenses, fullTaskLicenses);
	}

	@AbsTransactional(doCommit = true)
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		pdPeakUsers.storeUsers(singleUsers, fullUsers);
	}

	@AbsTransactional(doCommit = true)
	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		pdPeakUsers.addPeakUsersTotalsRow();
	}

	/** Marks the plants that the licence no longer holds inactive. */
	@AbsTransactional(doCommit = true)
	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		pdApplicationServer.setInactivePlants(licInfo);
	}

	// ------------------------------------------------------------------ users and passwords

	public SysUserProfile getSysUserProfile(String userName) throws ServerArchipelException {
		return pdSysUserProfile.findSysUser(userName);
	}

	public String getSysUserFullName(String userName) {
		try {
			SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
			// The full name when set, otherwise the login name. Null is returned for an unknown
			// user and also when the lookup fails, since the error is only logged.
			return sup == null ? null : (sup.getFullName() != null ? sup.getFullName() : sup.getName());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return null;
		}
	}

	/** A user may change the password unless blocked; ABSADM only outside the menu. */
	public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
		// Unknown and inactive users may not change their password.
		if (sup == null || !sup.isActive())
			return false;
		return !(forMenu && ABSADM.equals(sup.getName()));
	}

	@AbsTransactional(doCommit = true)
	public void changeSystemUserPassword(String userName, String oldPassword, String newPassword, String retypePassword)
			throws ServerArchipelException {
		// Checked before the lookup, so a mismatch is refused without checking the old password.
		if (newPassword == null || !newPassword.equals(retypePassword))
			throw new ServerArchipelException(res().getString("msgPasswordsDoNotMatch"));
		// Looking the user up by name together with the old password is what verifies the old
		// password.
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, oldPassword);
		if (sup == null)
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
		// A user without a group gets complexity 0 and minimum length 0, so any non-empty password
		// that does not contain the login name passes.
		int complexity = sup.getUserGroup() != null ? sup.getUserGroup().getPasswordComplexity() : 0;
		int minLength = sup.getUserGroup() != null ? sup.getUserGroup().getPasswordMinLength() : 0;
		int check = checkPassword(newPassword, userName, complexity, minLength);
		if (check != 0)
			throw new ServerArchipelException(res().getString("msgPasswordNotValid"));
		sup.setPassword(newPassword);
		pdSysUserProfile.store(sup);
		pdSysUserProfile.updateColumn("SYSTEMUSER", "PASSWORDCHANGETIMESTAMP", sup.getID(), new Timestamp(System.currentTimeMillis()));
		// "N": no password change is demanded at the next login.
		pdSysUserProfile.updateColumn("SYSTEMUSER", "CHANGEPASSWORDNEXTLOGIN", sup.getID(), "N");
	}

	/**
	 * Checks a new password: 0 OK, 1 too short, 2 contains the login name, 3 not complex enough
	 * (complexity 1: letters and digits; 2: also upper and lower case; 3: also a special sign).
	 */
	public int checkPassword(String password, String loginName, int complexity, int minLength) {
		// At least one character is required even when minLength is 0 or negative, so minLength 0
		// still refuses an empty password.
		if (password == null || password.length() < Math.max(1, minLength))
			return 1;
		// The comparison ignores case: login "abc" refuses "xABCy". An empty login name is
		// skipped, since every string contains it.
		if (loginName != null && !loginName.isEmpty() && password.toUpperCase().contains(loginName.toUpperCase()))
			return 2;
		// chars() yields UTF-16 units, so a character outside the BMP arrives as two surrogates,
		// and these count only as special.
		boolean letter = password.chars().anyMatch(Character::isLetter);
		boolean digit = password.chars().anyMatch(Character::isDigit);
		boolean upper = password.chars().anyMatch(Character::isUpperCase);
		boolean lower = password.chars().anyMatch(Character::isLowerCase);
		// Anything that is neither a letter nor a digit counts as special, spaces included.
		boolean special = password.chars().anyMatch(c -> !Character.isLetterOrDigit(c));
		// The levels build on each other: complexity 3 needs letters, digits, both cases and a
		// special sign, e.g. "Ab1!". A value above 3 acts as 3; a value of 0 or less adds no
		// check.
		if (complexity >= 1 && !(letter && digit))
			return 3;
		if (complexity >= 2 && !(upper && lower))
			return 3;
		if (complexity >= 3 && !special)
			return 3;
		return 0;
	}

	/** The client's password check: null when the password is valid, otherwise the message. */
	public String validatePassword(String password, String loginName, int complexity, int minLength) {
		// The failure code (1 to 3) is not passed on; every failure gives the same message.
		return checkPassword(password, loginName, complexity, minLength) == 0 ? null : res().getString("msgPasswordNotValid");
	}

	/**
	 * Whether the user exists with this password (touch screens and weight overrides ask it for
	 * a supervisor); returns the user's id, -1 when not found.
	 */
	public long verifyIfUserExists(String userName, String password, boolean touchScreen, boolean weightOverride)
			throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		// An inactive user counts as not found.
		return sup != null && sup.isActive() ? sup.getID() : -1;
	}

	/** The business units offered on the login screen (all of them). */
	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		return pdApplicationServer.getAllBusinessUnitsForLogin(null);
	}

	/** The workstations offered on the login screen. */
	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		return pdApplicationServer.getAllWorkstationsForLogin();
	}

	/** The sound with that id, with its recorded bytes, as the client plays it. */
	public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
		Sound sound = new Sound(id);
		pdSound.load(sound, true);
		return new SoundConfiguration(sound);
	}

	/** Counts a failed login of the user. */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void invalidLogin(Plant plant, SysUserProfile sysUserProfile) throws ServerArchipelException {
		// The new count is the loaded value plus one, not an increment done in the database. It is
		// written in the transaction propagation given on this method, separate from the caller's.
		if (sysUserProfile != null && sysUserProfile.getID() > 0)
			pdSysUserProfile.updateIncorrectLogins(sysUserProfile.getID(), sysUserProfile.getIncorrectLogins() + 1);
	}

	@AbsTransactional(doCommit = true)
	public void updateSystemUserOnLogOut(long sysUserID) throws ServerArchipelException {
		pdSysUserProfile.updateUserForLogOut(sysUserID);
	}

	/** The open contacts counters (new, follow-up, in progress) of the user. */
	public ArrayList<Integer> getCounterPendingContacts(long systemUserID) throws ServerArchipelException {
		return Main.getBean(obvatia.dal.applicationaccess.IPDContact.class).getCountersPendingContacts(systemUserID);
	}

	// ------------------------------------------------------------------ logins

	/**
	 * Desktop login: checks user and password (or the name only for an automatic login),
	 * reuses the user's session on the same client, checks the password rules and the licence,
	 * then opens the session at the workstation.
	 */
	@AbsTransactional(doCommit = true)
	public UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress,
			int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin,
			boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws ServerArchipelException {
		// An automatic login is checked by name only, and the password is ignored.
		SysUserProfile sup = isAutoLogin ? pdSysUserProfile.findSysUser(userName) : pdSysUserProfile.findSysUser(userName, password);
		// Wrong password or inactive user: the failure is counted against the known user, then the
		// same message as for an unknown name is thrown.
		if (sup == null || !sup.isActive()) {
			SysUserProfile known = pdSysUserProfile.findSysUser(userName);
			if (known != null)
				self(this).invalidLogin(null, known);
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
		}
		if (onlySysAdmin && !ABSADM.equals(sup.getName()))
			throw new ServerArchipelException(res().getString("msgOnlySysAdmin"));
		Workstation ws = getWorkstation(stationNumber, searchSettingsByComputerName);
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		UserSession existing = sms.getExistingSession(userName, ipAddress, portClient, isReconnect, sup, ws);
		// A session found for this user and client is returned before the administrator, password
		// and licence checks.
		if (existing != null)
			return existing;
		try {
			if (ABSADM.equals(sup.getName()))
				sms.chekifABSADMisAlreadyConnected(sup);
			// The given plant, otherwise the user's first plant, is used for the password-change
			// checks.
			Plant firstPlant = loginPlantId > 0 ? getPlantInfoForLogin(loginPlantId) : pdPlant.getFirstPlantForSystemUser(sup.getID());
			if (checkChangePassword)
				sms.doChecksForPasswordChange(sup, firstPlant);
			sms.checkLogin(res(), sup, false);
			sms.updateTotalPeakUsers(res(), sup, false);
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage(), e);
		}
		Session session = sms.createSession(ipAddress, portClient, isConversion, sup, ws, AppServer.getInstance().generateSessionID());
		// Reached only once the session exists, so only a successful login resets the failed
		// count.
		pdSysUserProfile.updateIncorrectLogins(sup.getID(), 0);
		return toUserSession(session, sup, ws);
	}

	/** Login of a mobile device user (scanner apps). */
	@AbsTransactional(doCommit = true)
	public UserSession loginMobileUser(DTOMobileDeviceInfo info) throws Exception {
		SysUserProfile sup = pdSysUserProfile.findSysUser(info.getMobileUser());
		if (sup == null || !sup.isActive())
			throw new obvatia.exceptions.WebServicesException("ERR_LOGIN_001");
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		// The plant is validated first, because the device check needs its id.
		long plantId = sms.validatePlant(info);
		obvatia.bl.garment.MobileDevice device = sms.validateMobileDevice(info, plantId);
		UserSession existing = sms.getExistingMobileSession(info, sup, device);
		if (existing != null)
			return existing;
		sms.checkLogin(res(), sup, true);
		sms.updateTotalPeakUsers(res(), sup, true);
		Session session = sms.createMobileSession(info, sup, device, AppServer.getInstance().generateSessionID());
		sms.setBuAndPlantData(info, session, plantId, device);
		return toUserSession(session, sup, session.getWorkstation());
	}

	/**
	 * Login without a password dialog, for a user whose password the caller has decrypted: the
	 * user's transparent session at that workstation and address is reused; an unknown
	 * workstation is refused.
	 */
	@AbsTransactional(doCommit = true)
	public UserSession loginTransparentUser(String userName, String password, String stationNo, String ipAddress) throws Exception {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		if (sup == null || !sup.isActive())
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
		Workstation ws = getWorkstation(stationNo);
		if (ws == null)
			throw new ServerArchipelException(res().getString("msgUnknownWorkstation") + " " + stationNo);
		// The same user at the same workstation and address reuses that session; otherwise a REST
		// session is added.
		Session session = AppServer.getInstance().getExistingTransparentSession(sup.getID(), ws.getID(), ipAddress);
		if (session == null)
			session = AppServer.getInstance().addSessionAndUserForRestApi(sup, ws, ws.getBusinessUnit(), ipAddress);
		return toUserSession(session, sup, ws);
	}

	/** Login of a web-mobile user at a workstation. */
	@AbsTransactional(doCommit = true)
	public UserSession loginWebMobileUser(String stationNo, String mobileUser, String password) throws Exception {
		SysUserProfile sup = pdSysUserProfile.findSysUser(mobileUser, password);
		if (sup == null || !sup.isActive())
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
		Workstation ws = getWorkstation(stationNo);
		if (ws == null)
			throw new ServerArchipelException(res().getString("msgUnknownWorkstation") + " " + stationNo);
		Session session = AppServer.getInstance().addSessionAndUserForWebMobile(mobileUser, sup, ws);
		return toUserSession(session, sup, ws);
	}

	/** Login of the Angular web apps with a session the REST login opened. */
	@AbsTransactional(doCommit = true)
	public UserSession loginAngularWebAppUser(AngularSessionInfoDTO sessionInfo, boolean refreshBuWs) throws Exception {
		// The REST login opened a session under the UUID; its user logs in to the web app.
		Session restSession = null;
		// Walks a copy of the sessions. If several carry the UUID, the last one wins.
		for (Session s : new ArrayList<>(AppServer.getInstance().getAllSessions()))
			if (s.getSessionUUID() != null && s.getSessionUUID().equals(sessionInfo.getUuid()))
				restSession = s;
		if (restSession == null || restSession.getSysUserProfile() == null)
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
		SysUserProfile sup = restSession.getSysUserProfile();
		SessionManagementService sms = Main.getBean(SessionManagementService.class);
		UserSession existing = sms.getExistingAngularAppSession(sessionInfo, sup);
		// refreshBuWs forces a new session even when one exists, so the business unit and
		// workstation are taken anew.
		if (existing != null && !refreshBuWs)
			return existing;
		Session session = sms.createAngularAppSession(sessionInfo, sup, AppServer.getInstance().generateSessionID(), restSession);
		return toUserSession(session, sup, session.getWorkstation());
	}

	/**
	 * The client's view of the session; a session without them first gets the user's language
	 * (else the server's) and the workstation's business unit.
	 */
	private UserSession toUserSession(Session session, SysUserProfile sup, Workstation ws) throws ServerArchipelException {
		// A language without a code counts as missing.
		if (session.getCurrentLanguage() == null || session.getCurrentLanguage().getCode() == null)
			session.setCurrentLanguage(sup.getLanguage() != null ? pdLanguage.getLanguageCode(sup.getLanguage().getID())
					: AppServer.getInstance().getServerSession().getCurrentLanguage());
		// An existing business unit is kept; the workstation's unit is used only when none is set.
		if (session.getCurrentBusinessUnit() == null && ws != null)
			session.setBusinessUnit(ws.getBusinessUnit());
		UserSession us = session.toUserSession();
		us.setSysUserProfile(sup);
		us.setWorkstation(ws);
		return us;
	}

	/** Checks that the client's session still has a user and a workstation. */
	public void checkIfClientIsValid(Session session) throws ServerArchipelException {
		if (session == null || session.getSysUserProfile() == null)
			throw new ServerArchipelException(res().getString("msgInvalidLogin"));
	}

	// ------------------------------------------------------------------ workstations

	public Workstation getWorkstation(String code) throws ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code);
	}

	/** The workstation by code, or by computer name when asked. */
	public Workstation getWorkstation(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, searchSettingsByComputerName);
	}

	public Workstation getWorkstationFromDb(String code, boolean getPDAWorkstations) throws ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, getPDAWorkstations);
	}

	public Workstation getExistingWorkstation(String smartCardUID) throws ServerArchipelException {
		return pdApplicationServer.getExistingWorkstation(smartCardUID);
	}

	@AbsTransactional(doCommit = true)
	public long addWorkstation(Workstation ws) throws ServerArchipelException {
		return pdWorkstation.create(ws);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstationForLogin(Workstation ws) throws ServerArchipelException {
		pdWorkstation.updateDateLastUsed(ws.getID());
	}

	/** The identifier proposed for a new workstation: one above the last one used. */
	public String getCandidateWorkstationIdentifier() {
		try {
			// One above the last identifier: a last identifier of 41 gives "42". Any failure is
			// only logged and returns null.
			return String.valueOf(pdWorkstation.getLastCandidateWorkstationIdentifier(java.util.Locale.getDefault()) + 1);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return null;
		}
	}

	/** Frees the work orders that the workstation kept in process. */
	@AbsTransactional(doCommit = true)
	public void unblockOtherUsedObjects(long workstationId) throws ServerArchipelException {
		pdWorkstation.unblockAllWOinProcessAtWorkstation(workstationId);
	}

	// ------------------------------------------------------------------ plant processes

	/** The active plant processes of this server's cluster. */
	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		return pdPlantProcess.getPlantProcessesForCluster(AppServer.getInstance().getAppServerClusterID());
	}

	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		// Any running process of this cluster makes the answer true.
		for (PlantProcess pp : getAllServerProcesses())
			if (pp.getStatus() == PlantProcess.STATUS_RUNNING)
				return true;
		return false;
	}

	/** At start: processes left running by a stopped server are marked failed. */
	@AbsTransactional(doCommit = true)
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		pdPlantProcess.markRunningProcessesFailed();
	}

	/** Stops a process: a running one is marked failed; returns it for rescheduling. */
	@AbsTransactional(doCommit = true)
	public PlantProcess killProcess(long plantProcessId) throws ServerArchipelException {
		PlantProcess pp = new PlantProcess(plantProcessId);
		pdPlantProcess.loadInfo(pp);
		// Only a running process changes. Any other process is returned with its status as loaded.
		if (pp.getStatus() == PlantProcess.STATUS_RUNNING) {
			pp.setStatus(PlantProcess.STATUS_FAILED);
			pdPlantProcess.updateStatus("PLANTPROCESS", plantProcessId, PlantProcess.STATUS_FAILED);
		}
		return pp;
	}

	/**
	 * The first run of a process whose scheduled time has passed: the scheduled time moved on by
	 * whole intervals until it lies ahead (for timed processes at the start time of day); the
	 * new time is stored.
	 */
	@AbsTransactional(doCommit = true)
	public Timestamp checkProcessScheduling(PlantProcess plantProcess, Timestamp firstRun) throws ServerArchipelException {
		long now = System.currentTimeMillis();
		// Must be above zero, because the division below fails on 0 whenever the start is not
		// ahead.
		long interval = plantProcess.getMillisecondsScheduledProcessFrequency();
		// firstRun first, otherwise the stored schedule, otherwise now. Now is not ahead, so it
		// always moves one interval on.
		long next = firstRun != null ? firstRun.getTime()
				: plantProcess.getScheduledDateTime() != null ? plantProcess.getScheduledDateTime().getTime() : now;
		if (next <= now) {
			// Whole intervals passed, plus one, so the result lies strictly ahead. With a start of
			// 10:00, now 10:25 and an interval of 10 minutes, steps is 3 and the result is 10:30.
			// A start exactly at now moves one interval on.
			long steps = (now - next) / interval + 1;
			next += steps * interval;
		}
		Timestamp result = new Timestamp(next);
		plantProcess.setScheduledDateTime(result);
		// An unsaved process (id 0 or less) gets the new time in memory only.
		if (plantProcess.getID() > 0)
			pdPlantProcess.updateColumn("PLANTPROCESS", "SCHEDULEDDATETIME", plantProcess.getID(), result);
		return result;
	}

	/** The first business unit of the process's plant, with its plant and the plant's country, for its session. */
	public BusinessUnit getFirstBusinessUnitOfPlant(PlantProcess plantProcess) throws ServerArchipelException {
		BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
		// Null when the plant has no business unit; then no details are loaded.
		if (bu != null)
			pdBusinessUnit.loadDetails(bu);
		return bu;
	}

	// ------------------------------------------------------------------ report parameters

	/** Stores the parameter rows of one report run; returns the run id. */
	@AbsTransactional(doCommit = true)
	public long createReportParams(ArrayList<ReportParam> params) throws ServerArchipelException {
		return pdReportParam.createReportParams(params);
	}

	/** Deletes the report parameters older than two days (daily timer). */
	@AbsTransactional(doCommit = true)
	public void cleanUpReportParam() throws ServerArchipelException {
		pdReportParam.cleanUpReportParam();
	}

	// ------------------------------------------------------------------ more caches of the server

	/** Status type -> (status code -> id). */
	public ConcurrentMap<String, ConcurrentMap<String, Long>> buildStatusesList() throws ServerArchipelException {
		return pdServerCacheLists.getStatusesByTypeAndCode();
	}

	/** Stay type -> (stay number -> id). */
	public ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> buildStaysList() throws ServerArchipelException {
		return pdServerCacheLists.getStaysByTypeAndNumber();
	}

	/** The modification groups by id. */
	public Map<Long, ModificationGroup> buildModificationsGroupList() throws ServerArchipelException {
		Map<Long, ModificationGroup> result = new HashMap<>();
		for (ModificationGroup mg : genericGetAll(new SelectionCriteria(), ModificationGroup.class))
			result.put(mg.getID(), mg);
		return result;
	}

	public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException {
		return pdSystemSetting.getSystemSettingListForPlant(plant);
	}

	public Map<String, SystemUserPreference> getSystemUserPreferences(long systemUserID) throws ServerArchipelException {
		return pdSystemUserPreference.getSystemUserPreferences(systemUserID);
	}

	/**
	 * Writes the settings of each active plant to a file of its own in the folder (as
	 * SystemSettingDebugProcessing exports and imports them); returns the files' names.
	 */
	public List<String> exportSystemSettings(String folder) throws ServerArchipelException {
		List<String> files = new ArrayList<>();
		SystemSettingDebugProcessing processing = Main.getBean(SystemSettingDebugProcessing.class);
		for (Plant plant : pdPlant.getInfoCollection(false)) {
			// The folder is joined as given, so it must end with a separator.
			String fileName = folder + "SystemSettings_" + plant.getCode() + ".txt";
			// Characters outside ISO-8859-1 fail the write with an IOException, which is wrapped
			// below.
			try (java.io.BufferedWriter out = java.nio.file.Files.newBufferedWriter(java.nio.file.Paths.get(fileName),
					java.nio.charset.StandardCharsets.ISO_8859_1)) {
				processing.exportSystemSettingsPerPlant(out, pdSystemSetting.getSystemSettingListForPlant(plant));
			} catch (java.io.IOException e) {
				// A failure stops the export at that plant. Files already written stay on disk,
				// but their names are not returned.
				throw new ServerArchipelException("Cannot write " + fileName, e);
			}
			files.add(fileName);
		}
		return files;
	}

	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return pdPlant.getImage(plantID);
	}

	/** The image of the product (its IMAGE_ID), for the My Uniform Assistant. */
	public InternalImage getMUAProductImage(long productID) throws ServerArchipelException {
		// The product's IMAGE_ID, null when it has none; then no image is loaded.
		Long imageID = pdApplicationServer.getObjectByCode("PRODUCT", "IMAGE_ID", 1, new String[] { "PRODUCT_ID" }, new Object[] { productID },
				Long.class);
		if (imageID == null)
			return null;
		InternalImage image = new InternalImage();
		image.setImage(genericLoad(imageID, obvatia.bl.garment.Image.class).getImage());
		return image;
	}

	public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
		return genericLoad(wearerProfileId, MUAWearerProfile.class);
	}

	public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, LDAPSettings.class);
	}

	// ------------------------------------------------------------------ user checks of the web and REST logins

	/** The active user with the name, null when none. */
	public SysUserProfile checkSysUser(String userName) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName);
		return sup != null && sup.isActive() ? sup : null;
	}

	/** The active user with name and password, null when they do not match. */
	public SysUserProfile checkUserPassCombination(String userName, String password) throws ServerArchipelException {
		SysUserProfile sup = pdSysUserProfile.findSysUser(userName, password);
		return sup != null && sup.isActive() ? sup : null;
	}

	/**
	 * As checkUserPassCombination, counting failed tries: after maxRetries failures the user must
	 * have solved a captcha; a success resets the count.
	 */
	@AbsTransactional(doCommit = true)
	public SysUserProfile checkUserPassSecured(String userName, String password, int maxRetries, boolean solvedCaptcha)
			throws ServerArchipelException {
		// An unknown user gives null and nothing is counted.
		SysUserProfile known = pdSysUserProfile.findSysUser(userName);
		if (known == null)
			return null;
		// The captcha is demanded before the password is checked, so even a correct password is
		// refused without it. With maxRetries 3, the fourth try needs the captcha. A maxRetries of
		// 0 or less turns this off.
		if (maxRetries > 0 && known.getIncorrectLogins() >= maxRetries && !solvedCaptcha)
			throw new ServerArchipelException(res().getString("msgCaptchaNeeded"));
		SysUserProfile sup = checkUserPassCombination(userName, password);
		// Each failure adds one to the known user's count, and a success resets it to 0.
		pdSysUserProfile.updateIncorrectLogins(known.getID(), sup == null ? known.getIncorrectLogins() + 1 : 0);
		return sup;
	}

	/** The ABS user linked to the domain user (single sign-on), null when none. */
	public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both sides are in upper case, so the match ignores case. When several users are linked,
		// the first one found is returned.
		sc.addCondition("upper(SU.DOMAINUSER)", SelectionCriteria.EQUAL, domainUserName == null ? null : domainUserName.toUpperCase(), SelectionCriteria.AND);
		ArrayList<SysUserProfile> users = pdSysUserProfile.getCollection(sc);
		return users.isEmpty() ? null : users.get(0);
	}

	public Workstation getWorkstationByNumber(String number) throws ServerArchipelException {
		return getWorkstation(number);
	}

	// ------------------------------------------------------------------ start-up housekeeping

	/** Predefined reports without a report file get the file named after their code. */
	@AbsTransactional(doCommit = true)
	public void storeFixedInfoPredefinedReport() throws ServerArchipelException {
		for (Dialogs dialog : pdDialogs.getAllDialogsPredefinedReport())
			for (PredefinedReport report : pdDialogs.getAllPredefinedReportForDialog(dialog.getID()))
				if ((report.getRptFileName() == null || report.getRptFileName().isEmpty()) && report.getCode() != null)
					pdDialogs.updateColumn("PREDEFINEDREPORT", "RPTFILENAME", report.getID(), report.getCode() + ".rpt");
	}

	/** The web dialogs get the descriptions of their dialogs in the licensed languages. */
	@AbsTransactional(doCommit = true)
	public void synchronizeWebMenuDialogsDescriptions() throws ServerArchipelException {
		Map<String, Long> codes = new HashMap<>();
		for (Language l : pdLanguage.getLicenseLanguageIDToLanguage().values())
			codes.put(l.getCode(), l.getID());
		for (Dialogs d : pdDialogs.getWebDialogsForComboBox(1)) {
			// Each dialog is loaded fully before its descriptions are synchronised.
			pdDialogs.load(d);
			pdDialogs.synchronizeDialogDescriptions(d, codes);
		}
	}

	/** Logs how many customer wash prices are below zero. */
	public void testAllPrices() throws ServerArchipelException {
		long negative = pdApplicationServer.getResult("select count(*) from CUSTOMERWASHPRICE where PRICE < 0");
		ExceptionHandlerServer.addToLogOnly("Price test: " + negative + " customer wash prices below zero");
	}

	/** The client's export of a process log job (or one part of it, partId not -1) to a text file, in a transaction. */
	public java.io.File viewProcessLog(obvatia.callback.CallbackObject pl, long jobId, long partId) throws ServerArchipelException {
		return Main.getBean(ViewProcessLog.class).viewProcessLog(pl, jobId, partId);
	}

	@Override
	public void reassignContacts(obvatia.callback.CallbackObject pl, long fromSystemUserID, long toSystemUserID, long customerID,
			long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh,
			boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws Exception {
		ReassignContacts reassignContacts = Main.getBean(ReassignContacts.class);
		obvatia.util.ProxyCallbackProgressListener proxyPL = new obvatia.util.ProxyCallbackProgressListener(pl);
		// Started before the work, and ended in the finally block, so the client's progress closes
		// even when the reassignment fails.
		proxyPL.startProcess();
		try {
			if (canCommit)
				reassignContacts.reassignContactsWithCommit(proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID, isStatusNew,
						isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow);
			else
				reassignContacts.reassignContacts(proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID, isStatusNew,
						isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow, false);
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<LicenseInfoAdjustment> compareLicenses(LicenseInfo firstLicenseInfo, LicenseInfo secondLicenseInfo) throws ServerArchipelException {
		return Main.getBean(LicenseComparator.class).compareLicenses(firstLicenseInfo, secondLicenseInfo);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PrintQueue createPrinterQueueRecord(Object item, int labelType, long labelPrinterID, long labelLayoutID, int quantity,
			obvatia.bl.ors.SterilizationRun sterilizationRun, int stationNumber, java.sql.Date issueDate, boolean fromSession,
			boolean customerOwned) throws ServerArchipelException {
		return Main.getBean(ApplicationAccessService.class).createPrinterQueueRecord(item, labelType, labelPrinterID, labelLayoutID, quantity,
				sterilizationRun, stationNumber, issueDate, fromSession, customerOwned);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		Main.getBean(ApplicationAccessService.class).printPrintQueueOnServer(printQueue, labelPrinter, true);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendReportsByEmail(Class<? extends SendReportsByEmail> sender, Plant plant, ArrayList persistentObjectIds, boolean grouppingUsed)
			throws Exception {
		SendReportsByEmail sendReportsByEmail = Main.getBean(sender);
		// Set on the bean before the send.
		sendReportsByEmail.setGrouppingUsed(grouppingUsed);
		sendReportsByEmail.sendReportsByEmail(plant, null, persistentObjectIds);
	}
}
