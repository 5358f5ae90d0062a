package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsThreadFactory;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr  {
    
    private static final Logger log = Logger.getLogger(AppServer.class);
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    
    private static AppServer appServer = null;
    
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
    
    private static transient Session serverSession = null;
    
    private ApplicationServer registeredDBObject;
    
    private transient ScheduledExecutorService updateServerCacheExecutor;
    private class TaskUpdateServerCache implements Runnable {
        @Override
        public void run() {            
            try {
                log.info("TaskUpdateServerCache started");
                
                // The server session is bound for the whole task, and the finally block always
                // ends it, even when a step throws.
                startSession(serverSession);
                
                try { // logged separately, so the cache refresh below still runs
                    updateServerTimestamp();
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in Server Maintenance Task That Update Server Timestamp ");
                }
                
                // These steps run in sequence, so an exception from one skips the rest until the
                // next 5-minute run.
                ServerMgr.getInstance().updateUI();
                updateServerCacheAndProcess();
                ServerMgr.getInstance().checkLicense();

                log.info("TaskUpdateServerCache completed");
                
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            } finally {
                endSession();
            }
        }                
    }

    private transient ScheduledExecutorService cleanUpReportParamExecutor;
    private class TaskCleanUpReportParam implements Runnable {
        @Override
        public void run() {
            try {
                log.info("TaskCleanUpReportParam started");
                
                // This task needs no explicit start or end session because runInServerSession
                // wraps the call.
                runInServerSession(mgr -> mgr.cleanUpReportParam());
                
                log.info("TaskCleanUpReportParam completed");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
        }                
    }

    private transient ScheduledExecutorService updateDbLoggingInfoExecutor;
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
     * Shutdown order: sessions are disconnected first, then the timers, the load balancer and the
     * failover processes are stopped, and the logging transaction is released last. The static
     * instance is cleared only at the very end.
     */
    public synchronized void shutDown() throws NamingException, ServerArchipelException {
        setContext(null);
        if (ServerMgr.isLicenseCummulative()) {
            storeUsers(0L, 0L);
        }
        // Disconnect every session except the server session, which is left for last
        int shouldRemain = 0;
        int sessionNoFromList = 0;
        while (allSessions.size() > shouldRemain) {
            Session session = allSessions.get(sessionNoFromList);
            if (session instanceof MobileUserSession) {
                log.info("Server shutdown. Mobile User Session disconnect. " + session.toString());
            } else if (session.getType() == SessionType.TRANSPARENT) {
                log.info("Server shutdown. User Session disconnect. " + session.toString());
            } else {
                log.info("Server shutdown. Session disconnect. " + session.toString());
            }
            // After a disconnect the scan restarts from index 0. Entries can move once one is
            // gone, so a kept index could skip or repeat a session.
            if (!session.equals(serverSession)) {
                ServerMgr.getInstance().disconnect(session.getObjectID());
                sessionNoFromList = 0;
                continue;
            }
            // Once the server session is found, one entry may remain and the scan moves to the
            // last index so the server session is no longer picked. With the list [server, A], A
            // is read next and disconnected.
            shouldRemain = 1;
            sessionNoFromList = allSessions.size() - 1;
        }
        // The server session is never disconnected here; it is only dropped from the list.
        allSessions.clear();
        stopTimers();
        stopLoadBalancer();
        stopUpdateFailoverProcesses();
        resetAppServerLists();
        try {
            if (transactionForDBLogging != null) {
                Main.getBean(TransactionHelper.class).getTransMgrInstance().releaseTransaction(transactionForDBLogging);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        appServer = null;
    }

    public void startTimers() throws ServerArchipelException {
        log.info("startTimers started");
        boolean startProcesses = true;
        // Scheduled plant processes start only when this server's load balancer is the master.
        // Other servers still get the maintenance timers below.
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

    private transient ScheduledExecutorService updateServerShutDownTimeExecutor;
    private class TaskUpdateServerShutDownTime implements Runnable {
        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerShutDownTime started");
                
                // A non-null shutdown time stops the load balancer and drops it. Later runs still
                // fetch the time but skip this block because loadBalancer is null.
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
        
    @SuppressWarnings("WeakerAccess")    
    public void updateServerCacheAndProcess() throws ServerArchipelException {        
        log.info("updateServerCacheAndProcess started");
        // Order matters: stale sessions are cleared and the caches are reloaded before the server
        // info, the load balancer and the scheduled process list are refreshed.
        cleanUpSessions();
        refreshServerCacheFromDatabase();
        refreshAppicationServerInfo();
        refreshLoadBalancerService();
        updateServerScheduledProcessesList();
        log.info("updateServerCacheAndProcess completed");
    }  

    @SuppressWarnings("WeakerAccess")    
    public void updateServerTimestamp() throws ServerArchipelException {
        // This is skipped until the server has a database record with a positive ID, so an
        // unregistered server never writes a timestamp.
        if (registeredDBObject == null || registeredDBObject.getID() <= 0) 
            return;
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // This is the nested-session pattern used throughout: bind the server session for a
            // single manager call and always end it in finally.
            startNestedSession(serverSession);
            applicationAccessMgr.updateServerTimestamp2(registeredDBObject.getID());
        } finally {
            endNestedSession();
        } 
    }
    
    private void startUpdateDatabaseLoggingInfoTimer() {
        AbsThreadFactory updateDbLoggingInfoThreadFactory = new AbsThreadFactory("TaskUpdateDatabaseLoggingInfo", true);
        // Each timer owns a single-thread executor, so a run that overruns its 5-minute slot
        // delays the next run instead of overlapping it.
        updateDbLoggingInfoExecutor = Executors.newSingleThreadScheduledExecutor(updateDbLoggingInfoThreadFactory);
        Runnable updateDbLoggingInfoRunnable = new TaskUpdateDatabaseLoggingInfo();
        updateDbLoggingInfoExecutor.scheduleAtFixedRate(updateDbLoggingInfoRunnable, 
                                                            5, // first run 5 minutes after startup
                                                            5, // then every 5 minutes
                                                            TimeUnit.MINUTES);     
    }    
    
    private void startCleanUpReportParamTimer() {
        // This is the number of minutes from now until 01:00 tomorrow. At 22:30 it is 150; at
        // 00:30 it is 1470, because today's 01:00 is skipped.
        Long oneHourAfterMidnight = LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay().plusHours(1), ChronoUnit.MINUTES);
        AbsThreadFactory cleanUpReportParamThreadFactory = new AbsThreadFactory("TaskCleanUpReportParam", true);
        cleanUpReportParamExecutor = Executors.newSingleThreadScheduledExecutor(cleanUpReportParamThreadFactory);
        Runnable cleanUpReportParamRunnable = new TaskCleanUpReportParam();
        // The period is a fixed 1440 minutes, not a calendar day, so a clock shift such as
        // daylight saving moves the wall-clock run time away from 1 AM.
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

    private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
    private transient ILoadBalancerSlave loadBalancer;
    private final transient Object flagSynchronizedScheduledProcesses = new Object();
    
    @SuppressWarnings("SynchronizeOnNonFinalField")
    private void startScheduledProcesses() throws ServerArchipelException {
        // Any previously scheduled processes are stopped first, so a second start does not leave
        // old executors running beside new ones.
        stopScheduledProcesses();
        setSystemClockDrifting(false);
        synchronized(flagSynchronizedScheduledProcesses) {                
            // <editor-fold defaultstate="collapsed" desc="Starting scheduled processes">
            try {
                List<PlantProcess> processes = getAllServerProcesses();
                // With no processes the map stays null, not empty; stopScheduledProcesses treats
                // null as nothing to stop.
                if (processes != null && !processes.isEmpty()) {
                    scheduledProcesses = new HashMap<>();
                    for (Iterator<PlantProcess> it = processes.iterator(); it.hasNext();) {
                        PlantProcess plantprocess = it.next();
                        createAndScheduleProcess(plantprocess);
                    }
                }
            } 
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
            // </editor-fold>
        }
    }
    
    @SuppressWarnings("SynchronizeOnNonFinalField")
    public void stopScheduledProcesses() {
        // This uses the same lock as startScheduledProcesses, so a stop cannot interleave with a
        // start that is filling the map.
        synchronized(flagSynchronizedScheduledProcesses) {                
            if (scheduledProcesses != null) {
                // Running processes are killed only on the master; slaves just shut down their
                // executors.
                if (loadBalancer instanceof IMasterAppServer) {
                    loadBalancer.killAllRunningProcesses();
                }                    
                scheduledProcesses.forEach((k, v) -> {
                    ScheduledExecutorService oldExecutor = v != null ? v.getScheduledExecutorService() : null;
                   
                    if (oldExecutor != null) {
                        // Each executor gets up to 30 seconds to finish, so stopping many
                        // processes can take 30 seconds times their count.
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

    public void stopTimers() throws ServerArchipelException{
        log.info("stopTimers started");
        // Each maintenance executor is given up to 10 seconds before scheduled processes are
        // stopped.
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerCacheExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(cleanUpReportParamExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateDbLoggingInfoExecutor, TimeUnit.SECONDS.toMillis(10));
        ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(updateServerShutDownTimeExecutor, TimeUnit.SECONDS.toMillis(10));
        stopScheduledProcesses();
        log.info("stopTimers completed");
    }

    private void refreshServerCacheFromDatabase() throws ServerArchipelException {
        log.info("refreshServerCacheFromDatabase started");
        // Each cache is rebuilt in its own nested session. A failure in one list throws out of
        // this method and leaves the later lists unrefreshed.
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

    public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            startNestedSession(serverSession);
            return applicationAccessMgr.isUserAllowedToChangePassword(userName, forMenu);
        } finally {
            endNestedSession();
        }
    }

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
    
    private transient ConcurrentMap<Long, String> sysUsersInfo;
    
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
     * A null profile removes the user. Otherwise replace only changes names of users already in
     * the map, so a new user appears only after the next buildSysUsersInfoList.
     */
    public void updateSysUsersInfo(long sysUserID, SysUserProfile sysUserProfile) throws ServerArchipelException {        
        if (sysUserProfile == null) {
            sysUsersInfo.remove(sysUserID);
        } else {
            sysUsersInfo.replace(sysUserID, sysUserProfile.getName());
        }
    }
    
    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
    
    /**
     * The map reference is replaced as a whole, so readers see either the old map or the new one.
     */
    public void buildSystemSettingsList() throws ServerArchipelException {
        log.info("buildSystemSettingsList started");
        systemSettingsHT = getSystemSettingsListFromDB();
        log.info("buildSystemSettingsList completed");
    }    
    
    /**
     * Every missing piece (bad plant, no map, unknown plant, unknown setting) is logged and yields
     * null. Callers cannot tell these cases apart from the return value.
     */
    private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {
        try {
            // Plants with an ID of zero or less count as unavailable.
            if (plant == null || plant.getID() <= 0) {
                ExceptionHandlerServer.addToLog(res.getString("msgErrorNoAvailablePlant"));
                return null;
            }
            if (systemSettingsHT == null) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
                return null;
            }            
            // A plant can be present as a key with a null value; that case is reported separately
            // below.
            if (!systemSettingsHT.containsKey(plant)) {
                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + " " + plant.getCode());
                return null;
            }
            Map<String, SystemSettingMin> systemSettingsPerPlantHT = systemSettingsHT.get(plant);
            if (systemSettingsPerPlantHT == null) {
                String pattern = res.getString("msgErrorNoSystemSettingsAvailableForPlant");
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
            // Exceptions are passed to the handler, and null is returned only if the handler does
            // not rethrow.
            ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + " " + settingName + " " + res.getString("msgfor_plant") + " " + (plant!=null? plant.getCode() : ""));
        }
        return null;        
    }
    
    
    /**
     * Returns null both when the setting is absent and when its stored value is null.
     */
    public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
        doCheck();
        SystemSettingMin ssMin = getSystemSetting(plant, settingName);
        if (ssMin != null) {
            return ssMin.getValue();
        }
        return null;
    }
    
    public Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
        // Unlike getSystemSetting, an unloaded plant here raises an exception instead of returning
        // null.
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
            // With a manual version set, plants come from the latest licence info and are rebuilt
            // from their IDs only. Otherwise the distinct plant list is read from the database.
            if (ServerMgr.getManualAbsVersion() != null) 
                plantList = ServerMgr.getInstance().getLatestLicInfo().getPlants().stream().map(temp -> new Plant(temp.getID())).collect(Collectors.toList());
            else 
                plantList = applicationAccessMgr.getDistinctPlantList();
            return applicationAccessMgr.getSystemSettingsListFromDB(plantList);
        } finally {
            endNestedSession();
        }        
    }    
            
    private transient Transaction transactionForDBLogging;
}
