package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.Holder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private static final Logger log = Logger.getLogger(AppServer.class);
    private static transient Session serverSession = null;
    private String hostName;
    private int serverPort;
    private ApplicationServer registeredDBObject;
    private transient ILoadBalancerSlave loadBalancer;
    private long previousMasterApplicationServerId;
    private Timestamp serverShutDownTime;
    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
    private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();
    
    /**
     * Assumes flags for plantID are already loaded: a plant with no entry in automaticFlags makes
     * get return null and this throws NullPointerException. Returns any match when several flags
     * share the event, not necessarily the first.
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

    // Per-thread stack of the sessions in use
    private static final ThreadLocal<LinkedList<Holder<Session>>> CURRENT_SESSION = new ThreadLocal<LinkedList<Holder<Session>>>() {
        @Override
        protected LinkedList<Holder<Session>> initialValue() {
            return new LinkedList<>();
        }
    };

    public static boolean isCurrentSessionEmpty() {
        return CURRENT_SESSION.get().isEmpty();
    }

    public UserSession loginAngularWebAppUser(AngularSessionInfoDTO sessionInfo, boolean refreshBuWs) throws Exception {
        // The check runs before any session is opened, so if it throws, no session has to be
        // unwound.
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            // The nested session is pushed on the calling thread's stack and popped in finally, so
            // a failed login leaves no session behind on that thread.
            startNestedSession(serverSession);
            return applicationAccessMgr.loginAngularWebAppUser(sessionInfo, refreshBuWs);
        } finally {
            endNestedSession();
        }
    }
   
    private class TaskUpdateServerCache implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerCache started");
                startSession(serverSession);
                // The timestamp update has its own catch so that a failure there still lets the UI
                // refresh, cache update and license check run.
                try {
                    updateServerTimestamp();
                } catch (Exception ex) {
                    // if can't update the timestamp, still can do other work
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in Server Maintenance Task That Update Server Timestamp ");
                }
                ServerMgr.getInstance().updateUI();
                updateServerCacheAndProcess();
                ServerMgr.getInstance().checkLicense();
                log.info("TaskUpdateServerCache completed");
            } catch (Exception ex) {
                // Any failure is only logged, so an exception never escapes run; for a
                // ScheduledExecutorService, an escaping exception would cancel the repeating task.
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            } finally {
                // Runs even when startSession threw, so the per-thread session stack is always
                // unwound on pooled threads.
                endSession();
            }
        }
    }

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

    private class TaskUpdateServerShutDownTime implements Runnable {

        @Override
        public void run() {
            try {
                log.info("TaskUpdateServerShutDownTime started");
                // The shutdown time is re-read on every run, so clearing it in the database lets a
                // later run see null again; once the load balancer has been stopped and nulled, it
                // is not restarted here.
                serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime(registeredDBObject.getID()));
                if (serverShutDownTime != null) {
                    // The null check makes repeated runs after shutdown is scheduled harmless,
                    // since stopService is called at most once per load balancer instance.
                    if (loadBalancer != null) {
                        loadBalancer.stopService();
                        loadBalancer = null;
                    }
                }
                log.info("TaskUpdateServerShutDownTime completed");
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    // Reloads the database logging settings in the server session.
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
     * Pairs a scheduled process with the executor that runs it, so that the executor can be
     * reached later through the process.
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
}
