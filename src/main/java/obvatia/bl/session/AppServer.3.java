package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private static final Logger log = Logger.getLogger(AppServer.class);

    private int serverLogLevel;
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<Session>());
    private static transient Session serverSession;
    private transient ConcurrentMap<Long, String> sysUsersInfo;

    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
    private transient ConcurrentMap<String, ConcurrentMap<String, Long>> statusesHT;
    private transient ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> staysHT;
    private transient Map<Long, ModificationGroup> modificationGroupsHT;
    private Map<Long, List<AutomaticFlag>> automaticFlags;
    private final transient Object flagSynchronizedSystemSettingsHT;
    private final transient Object flagSynchronizedAutomaticFlags;

    private transient IPDLanguage pdLanguage;
    private Map<Long, Integer> invalidLoginCounter;  // Login invalid per systemUserID specified;
    private final ReentrantReadWriteLock invalidLoginCounterLock;

    static {
        serverSession = null;
    }
    {
        this.automaticFlags = new HashMap<Long, List<AutomaticFlag>>();
        this.flagSynchronizedSystemSettingsHT = new Object();
        this.flagSynchronizedAutomaticFlags = new Object();
        this.invalidLoginCounterLock = new ReentrantReadWriteLock();        
    }

    public void updateSystemSettingsList(SystemSetting ss) throws ServerArchipelException {
        doCheck();
        Map<String, SystemSettingMin> systemSettingsHTPerPlant;
        // All mutation of systemSettingsHT goes through this lock; resetAppServerLists sets it to
        // null without taking it.
        synchronized (this.flagSynchronizedSystemSettingsHT) {
            systemSettingsHTPerPlant = new HashMap<String, SystemSettingMin>();
            // The plant's inner map is taken out and put back after the change, so replacing a
            // setting keeps the plant's other settings.
            if (this.systemSettingsHT.containsKey(ss.getPlant())) {
                systemSettingsHTPerPlant = this.systemSettingsHT.get(ss.getPlant());
                this.systemSettingsHT.remove(ss.getPlant());
            }
            // Removing before put changes nothing that put alone would not; the new
            // SystemSettingMin always replaces any previous entry of the same name.
            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {
                systemSettingsHTPerPlant.remove(ss.getName());
            }
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss));
            this.systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }
    }

    private void buildStatusesList() throws ServerArchipelException {
        log.info("buildStatusesList started");
        this.statusesHT = this.callInServerSession(mgr -> mgr.buildStatusesList());
        log.info("buildStatusesList completed");
    }

    public long getStatusID(String statusType, String statusCode, Locale locale) throws ServerArchipelException {
        this.doCheck();
        try {
            // A missing status type or code fails here with a NullPointerException (null inner
            // map, or unboxing a null Long), which the catch turns into a localized "not defined"
            // message and -1.
            ConcurrentMap<String, Long> innerHT = this.statusesHT.get(statusType);
            Long id = innerHT.get(statusCode);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStatus_type") + " " + statusType + " " + resLocale.getString("_code") + " " + statusCode + " " + resLocale.getString("msgnot_defined_"));
            return -1L;
        }

    }

    private void buildStaysList() throws ServerArchipelException {
        log.info("buildStaysList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            this.staysHT = applicationAccessMgr.buildStaysList();
        } catch (ServerArchipelException e) {
            // If loading fails, the cache becomes empty instead of staying null, so later lookups
            // return -1 rather than failing on a null outer map.
            this.staysHT = new ConcurrentHashMap<>();
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }
        log.info("buildStaysList completed");
    }

    private void buildModificationGroupList() throws ServerArchipelException {
        log.info("buildModificationGroupList started");
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            this.modificationGroupsHT = applicationAccessMgr.buildModificationsGroupList();
        } catch (ServerArchipelException e) {
            // Falls back to an empty map on failure; getModificationGroup then returns null for
            // every ID.
            this.modificationGroupsHT = new HashMap<>();
            ExceptionHandlerServer.handle(e);
        } finally {
            endNestedSession();
        }
        log.info("buildModificationGroupList completed");
    }

    public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
        this.doCheck();
        try {
            // Same contract as getStatusID: an unknown stay type or number returns -1 after the
            // error is reported.
            ConcurrentMap<Integer, Long> innerHT = this.staysHT.get(stayType);
            Long id = innerHT.get(stayNr);
            return id;
        } catch (Exception e) {
            ABSResourceBundle resLocale = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
            ExceptionHandlerServer.handle(e, resLocale.getString("msgStay_type") + " " + stayType + " " + resLocale.getString("_code") + " " + stayNr + " " + resLocale.getString("msgnot_defined_"));
            return -1L;
        }

    }

    public ModificationGroup getModificationGroup(long mgID) throws ServerArchipelException {
        this.doCheck();
        try {
            // A missing ID returns null without reporting; the catch handles only failures such as
            // the map not being built yet.
            return this.modificationGroupsHT.get(mgID);
        } catch (Exception e) {
            ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", this.getCustomerLocale());
            ExceptionHandlerServer.handle(e, resServerMessages.getString("msgModificationGroup") + " " + mgID + " " + resServerMessages.getString("msgnot_defined_"));
            return null;
        }

    }

    /**
     * Unlike the other build methods, this one has no catch: a loading failure propagates after
     * the nested session is closed.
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
            // An empty or null result leaves the previous cache untouched and returns before the
            // "completed" log line, so that line only appears when the cache is replaced.
            if (result == null || result.isEmpty()) {
                return;
            }
            // Groups flags by plant ID, e.g. three flags with plant IDs 5, 5 and -1 give {5=[two
            // flags], -1=[one flag]}.
            automaticFlags = result.stream().collect(Collectors.groupingBy(AutomaticFlag::getPlantID));
        }
        log.info("buildAutoFlagsList completed");
    }

    public Plant getPlantInfoForLogin(long plantID) throws ServerArchipelException {
        return this.callInServerSession(mgr -> mgr.getPlantInfoForLogin(plantID));
    }

    public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException {
        return (Long) this.callInServerSession(mgr -> mgr.addWorkstation(ws));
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

    public Flag getAutoFlag(int autoFlagType, long plantID) {
        this.doCheck();
        synchronized (this.flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return null;
            } else if (autoFlagType < 1 || autoFlagType > 42) {
                throw new IllegalArgumentException("Auto flag of type " + autoFlagType + " unknown !");
            } else {
                // The cache lookup runs twice, once for the null test and once to fetch; both
                // happen under the same lock, so they see the same map.
                return ((getAutomaticFlagFromCache(autoFlagType, plantID) != null) ? getAutomaticFlagFromCache(autoFlagType, plantID).getFlag() : null);
            }
        }
    }

    public void updateAutoFlag(AutomaticFlag automaticFlag) {
        synchronized (this.flagSynchronizedAutomaticFlags) {
            if (automaticFlags == null) {
                return;
            }
            List<AutomaticFlag> automaticFlagsForPlant = automaticFlags.get(automaticFlag.getPlantID());
            if (automaticFlagsForPlant == null || !automaticFlagsForPlant.contains(automaticFlag)) {
                // A flag not found in its own plant's list is looked up in the default list under
                // plant ID -1, so plant-specific entries override the defaults.
                automaticFlagsForPlant = automaticFlags.get(-1L);
            }
            // The ID range 1..42 is enforced only for flags of the default plant -1; for other
            // plants any ID of at least 1 passes this check.
            if (automaticFlag.getID() < 1 || (automaticFlag.getID() > 42 && automaticFlag.getPlantID().equals(-1L))) {
                throw new IllegalArgumentException("Auto flag of type " + automaticFlag.getID() + " unknown !");
            } else {
                // set(indexOf(...)) relies on AutomaticFlag equality: if the flag is in neither
                // list, indexOf returns -1 and set throws.
                automaticFlagsForPlant.set(automaticFlagsForPlant.indexOf(automaticFlag), automaticFlag);
            }
        }
    }

    /**
     * Leaves systemSettingsHT, statusesHT, staysHT and modificationGroupsHT null until they are
     * rebuilt; lookups in the meantime fall into their catch blocks.
     */
    private void resetAppServerLists() {
        this.pdLanguage.reset();
        sysUsersInfo = new ConcurrentHashMap<Long, String>();

        systemSettingsHT = null;
        statusesHT = null;
        staysHT = null;
        modificationGroupsHT = null;
        // automaticFlags is cleared under its own lock because getAutoFlag and updateAutoFlag read
        // it under that lock.
        synchronized (this.flagSynchronizedAutomaticFlags) {
            automaticFlags = null;
        }
    }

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
     * The overloads above cascade into this one with defaults of false, with -1 for loginPlantId;
     * the manager call runs in a nested session based on serverSession.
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
     * Removing an absent key or clearing with a null map does nothing.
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
     * The write lock always guards the map itself; the method is also synchronized on this
     * instance, the same monitor the login methods use.
     */
    synchronized public void incrementInvalidLoginCounter(long sysUserID) {
        Long key = sysUserID;
        try {
            this.invalidLoginCounterLock.writeLock().lock();
            // The counter map is created lazily on the first failure, so readers must handle a
            // null map and a missing key.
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
        // A user with no recorded failures, or no map at all, reports 0.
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
     * Unlike the other login methods, this call does not start a nested server session.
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

    public synchronized void logout(long sessionID) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session sessionNext = it.next();
            // Only the first session with this ID is logged out; the iterator over the
            // synchronized list is held under this object's monitor, not the list's.
            if (sessionNext.getObjectID() == sessionID) {
                removeSessionAndLogout(sessionNext);
                return;
            }
        }
    }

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
     * The session leaves allSessions before the logout work, so a failure during logout does not
     * leave it listed.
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
     * Failures are only logged; the nested session started here is always ended in finally.
     */
    public void logout(Session session, boolean writeInLog) {
        try {
            startNestedSession(session);
            updateSystemUserOnLogOut(session.getSysUserProfile().getID());
            // Session ID 10001 is never removed from ServerMgr's user list; every other session
            // is, along with its UUID and the writeInLog flag.
            if (session.getObjectID() != 10001L) {
                ServerMgr.getInstance().removeUser(session.getObjectID(), session.getSessionUUID(), writeInLog);
            }
            if (writeInLog && serverLogLevel == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED OUT-> ");
            }
            // The preparing flag is set before licenses are recounted and objects are released;
            // setLogout(true) comes last, after cleanup.
            session.setPreparingForLogout(true);
            if (ServerMgr.isLicenseCummulative()) {
                storeUsers(getConnectionsSingleCount(), getConnectionsFullCount());
            }

            // Workstation-held objects are released in a server session, then packing note lines
            // registered by this session.
            unblockOtherUsedObjects(session);
            session.releaseUsedObjects();
            session.emptyCache();
            session.setLogout(true);
            // This only clears the local parameter; the caller's reference stays valid.
            session = null;
            ABSSystemUtils.runGarbageCollector();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Logout session");
        } finally {
            endNestedSession();
        }
    }

    public void logoutTransparentUser(String sessionUUID) {
        try {
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                Session session = it.next();
                if (session.getSessionUUID().equals(sessionUUID)) {
                    // Unlike logout(String), this removes the session and updates the user without
                    // calling logout(Session, ...), so used objects and cache are not released.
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

    public void setStationName(long sessionID, String stationNumber)
            throws ServerArchipelException {
        this.doCheck();
        try {
            startNestedSession(serverSession);
            // Unknown station codes leave the session unchanged and skip the ServerMgr update.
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
            // If no ID matches, session holds the last element iterated, so the validity check
            // still runs on that last session; it is only null when the list is empty.
            if (session != null) {
                // A copy is needed because session is reassigned in the loop and a lambda can only
                // capture effectively final locals.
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
}
