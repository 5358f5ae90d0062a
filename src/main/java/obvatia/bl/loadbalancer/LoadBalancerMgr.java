package obvatia.bl.loadbalancer;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.dto.loadbalancer.ProcessUpdateForFailoverMasterDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerAppServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.IStoppableThread;
import obvatia.loadbalancer.IUpdateFailoverMaster;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This class manages transactions for LoadBalancer.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsServerTransactional
public class LoadBalancerMgr extends GenericManager {

    private LoadBalancerService loadBalancerService;
    private IPDFailOverProcess pdFailOverProcess;
    private IPDAppServerCluster pdAppServerCluster;
    private IPDAppServerClusterContent pdAppServerClusterContent;
    private IPDApplicationServer pdApplicationServer;
    private IPDPlantProcess pdPlantProcess;
    private IPDPlantProcessHistory pdPlantProcessHistory;


//----------------------------------------
//-------------Public Methods-------------
//----------------------------------------   
   
    /**
     * Delete all failover process in current application server.
     * 
     * @param currentApplicationServerId
     * @param loadBalancer 
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @AbsServerTransactional(doCommit = true)
    public void removeAllFailOverProcesses(long currentApplicationServerId, ILoadBalancerAppServer loadBalancer) throws ServerArchipelException {
        pdFailOverProcess.removeAllForApplicationServer(currentApplicationServerId);
    }
    
    /**
     * Creates a FaiOverProcess for a plantprocess.
     * @param plantProcessId
     * @throws ServerArchipelException 
     */
    @AbsServerTransactional(doCommit = true)
    public void createFailOverProcess(long plantProcessId, ILoadBalancerAppServer loadBalancer) throws ServerArchipelException {
        // If create fails, for example because a record for this plant process already exists, the
        // same object is stored instead, so one call either inserts or updates.
        FailOverProcess fop = new FailOverProcess(plantProcessId);
        // The failover process is always tied to the application server this JVM is registered as,
        // not to the loadBalancer argument.
        fop.setApplicationServer(new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID()));
        try {
            pdFailOverProcess.create(fop, false);
        } catch (Exception e) {
            pdFailOverProcess.store(fop, false);
        }
    }
    
    /**
     * Remove the failover process.
     * @param plantProcessId
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void removeFailOverProcess(long plantProcessId) {
        try {
            // Runs in its own transaction and ignores all errors, so removing a record that is
            // already gone never fails the caller.
            pdFailOverProcess.remove(plantProcessId, false);
        } catch (Exception e) {
            //Fail silently
        }
    }
    
    /**
     * Deletes the failover master records only for current cluster in which
     * this appServer is master.
     * 
     * @param appServerClusterId
     * @param loadBalancerMaster 
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void deleteFailOverMasterRecordForCurrentCluster(long appServerClusterId,
            IMasterAppServer loadBalancerMaster) {
        try {
            // Errors are logged through the master and not rethrown, so a failed delete does not
            // stop the calling thread.
            loadBalancerService.deleteFailOverMasterRecords(appServerClusterId);
        } catch (ServerArchipelException e) {
            loadBalancerMaster.log(e);
        }
    }
    
    /**
     * Initializes the failover master by creating a record for master for this specific time.
     * @param actualApplicationServerId
     * @param loadBalancerMaster
     * @throws ServerArchipelException 
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void initializeFailoverMaster(long actualApplicationServerId, long appServerClusterId, IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
        try {
            // delete old master records
            loadBalancerService.deleteFailOverMasterRecords(appServerClusterId);

            //Write the master record 
            loadBalancerService.createFailOverMasterRecord(appServerClusterId, actualApplicationServerId);
        } catch (Exception e) {
            loadBalancerMaster.log(e);
            // The exception is logged on the master and then passed to the common handler, which
            // decides whether it is rethrown.
            ExceptionHandlerServer.handle(e);
        }
    }
    
    /**
     * Updates when a process has been executed in slave.
     * 
     * @param currentApplicationServer
     * @param stoppableThread
     * @param loadBalancer 
     */
    @AbsServerTransactional(doCommit = true)
    public void updateExecutedFailOverProcesses(ApplicationServer currentApplicationServer,
            IStoppableThread stoppableThread, ILoadBalancerAppServer loadBalancer, ArrayList<IPlantProcess> executedProcesses) {
        loadBalancerService.updateExecutedFailoverProcesses(currentApplicationServer, stoppableThread, executedProcesses);
    }
    
    /**
     * Holds the result of one update pass of the failover master.
     */
    public static class UpdateForFailoverMasterDto {
        boolean masterStillActive = false;
        boolean refreshPlantProcessList = false;
        List<AppServerClusterContent> activeApllicationServers = null;

        public boolean isMasterStillActive() {
            return masterStillActive;
        }

        public void setMasterStillActive(boolean masterStillActive) {
            this.masterStillActive = masterStillActive;
        }

        public boolean isRefreshPlantProcessList() {
            return refreshPlantProcessList;
        }

        public void setRefreshPlantProcessList(boolean refreshPlantProcessList) {
            this.refreshPlantProcessList = refreshPlantProcessList;
        }

        public List<AppServerClusterContent> getActiveApllicationServers() {
            return activeApllicationServers;
        }

        public void setActiveApllicationServers(List<AppServerClusterContent> activeApllicationServers) {
            this.activeApllicationServers = activeApllicationServers;
        }
    }

    /**
     * Process the update for failover master until the thread must stop.
     * 
     * @return true if the master needs a restart
     */
    @AbsServerTransactional(propagation = AbsPropagation.SUPPORTS)
    public boolean processUpdateForFailoverMaster(long actualApplicationServerId, long appServerClusterId, ApplicationServer actualApplicationServer, AppServerCluster appServerCluster, IMasterAppServer loadBalancerMaster, IUpdateFailoverMaster updateFailoverMaster) {

        boolean needsRestart = false;
        // The loop ends only through the stop flag: a master that is no longer active, an empty or
        // null server list, a missing master record or any exception sets it, and each of those
        // also marks the result as needing a restart.
        while (!updateFailoverMaster.isShouldStop()) {
            UpdateForFailoverMasterDto updateDto = new UpdateForFailoverMasterDto();
            try {
                //Don't run if thread was asked to stop
                if (updateFailoverMaster.isShouldStop()) {
                    return needsRestart;
                }

                // Calls go through self(this) so that the transactional proxy applies; a plain
                // this call would skip the REQUIRES_NEW transactions of the inner methods and
                // their per-step commits.
                updateDto = self(this).doProcess(actualApplicationServerId, actualApplicationServer, appServerCluster, loadBalancerMaster, updateFailoverMaster);
                
                //Don't run if thread was asked to stop
                if (updateFailoverMaster.isShouldStop()) {
                    return needsRestart;
                }

                //Extract the variables
                List<AppServerClusterContent> activeApllicationServers = updateDto.getActiveApllicationServers();

                // A null list also counts as an empty cluster here, so a failed refresh sends the
                // master into a restart instead of running on with no servers.
                if (!updateDto.isMasterStillActive() || activeApllicationServers == null || activeApllicationServers.isEmpty()) {
                    //Master no longer active or no servers in cluster: stop and restart
                    updateFailoverMaster.setShouldStop(true);
                    needsRestart = true;
                }

                //Update available servers list
                loadBalancerMaster.updateListOfAvailableServersInCluster(activeApllicationServers);

                //Update the record for master
                if (!updateFailoverMaster.isShouldStop()) {
                    try {
                        // The master record is refreshed in its own committed transaction on every
                        // pass; a NoDataFoundException means the record for this cluster is gone,
                        // and the master gives up its role.
                        self(this).updateFailoverMasterRecord(appServerClusterId, actualApplicationServerId);
                    } catch (NoDataFoundException ndfe) {
                        //If record was deleted for this cluster, leave the master state.
                        updateFailoverMaster.setShouldStop(true);
                        needsRestart = true;
                    }
                }

            } catch (Exception e) {
                // appServerCluster.getID() is used here, not appServerClusterId; both name the
                // same cluster in the callers.
                String msg = "Error in UpdateForFailoverMaster"
                        + " AppServerID = " + actualApplicationServerId
                        + ", AppServerClusterID = " + appServerCluster.getID();
                loadBalancerMaster.log(e, msg);
                updateFailoverMaster.setShouldStop(true);
                needsRestart = true;
            }
            // updateDto starts as a fresh object each pass, so if doProcess threw,
            // isRefreshPlantProcessList is false and no list upkeep happens; the stop flag is set
            // in that case anyway.
            if (!updateFailoverMaster.isShouldStop() && updateDto.isRefreshPlantProcessList()) {
                loadBalancerMaster.maintainPlantProcessList();
            }

            if (!updateFailoverMaster.isShouldStop()) {
                //Wait for 30 sec on monitor to let threads wait 30 sec before checking for processes.
                Object monitor = updateFailoverMaster.getMonitor();
                // The 30000 ms wait is done on the shared monitor so another thread can notify it
                // and end the wait early, for example when stopping.
                synchronized (monitor) {
                    try {
                        monitor.wait(30000);// 30 sec waiting
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored rather than swallowed so that code
                        // further up can still see the interruption; the stop flag is set so the
                        // loop ends.
                        updateFailoverMaster.setShouldStop(true);
                        Thread.currentThread().interrupt();
                    }
                }
            }

        }// While end
        
        return needsRestart;

    }

    /**
     * Updates the failover master record for the cluster.
     * @param appServerClusterId
     * @param actualApplicationServerId
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updateFailoverMasterRecord(long appServerClusterId, long actualApplicationServerId) throws ServerArchipelException {
        loadBalancerService.updateFailOverMasterRecord(appServerClusterId, actualApplicationServerId);
    }

    /**
     * Refreshes the active application servers in the cluster and checks each of them.
     * 
     * @param actualApplicationServerId
     * @param actualApplicationServer
     * @param appServerCluster
     * @param loadBalancerMaster
     * @param updateFailoverMaster
     * @throws ServerArchipelException 
     */
    public UpdateForFailoverMasterDto doProcess(long actualApplicationServerId, ApplicationServer actualApplicationServer, AppServerCluster appServerCluster, IMasterAppServer loadBalancerMaster, IUpdateFailoverMaster updateFailoverMaster) throws ServerArchipelException {
        UpdateForFailoverMasterDto updateDto = new UpdateForFailoverMasterDto();
        //Get the active application servers in the cluster
        updateDto.setActiveApllicationServers(loadBalancerService.refreshApplicationServersInCLuster(appServerCluster, loadBalancerMaster));

        if (updateFailoverMaster.isShouldStop()) {
            return updateDto;
        }

        if (updateDto.getActiveApllicationServers() != null) {

            IHeartBeat masterHeartBeat = loadBalancerMaster.fillHeartBeat(actualApplicationServer);
            // The stop flag is checked before each server, so a stop request ends the pass partway
            // through the cluster.
            for (Iterator<AppServerClusterContent> it = updateDto.getActiveApllicationServers().iterator(); !updateFailoverMaster.isShouldStop() && it.hasNext();) {

                AppServerClusterContent appServerClusterContent = it.next();
                
                // The iterator is handed to the service along with the flags gathered so far, so
                // each result builds on the values from earlier servers.
                ProcessUpdateForFailoverMasterDTO processUpdateForFailoverMasterDTO = loadBalancerService.checkRefreshPlantProcessList(appServerClusterContent, actualApplicationServer, actualApplicationServerId, masterHeartBeat, it, updateDto.isMasterStillActive(), updateDto.isRefreshPlantProcessList(), loadBalancerMaster);
                updateDto.setMasterStillActive(processUpdateForFailoverMasterDTO.isMasterStillActive());
                updateDto.setRefreshPlantProcessList(processUpdateForFailoverMasterDTO.isRefreshPlantProcessList());

                // Each cluster entry is stored and committed on its own, so a failure on a later
                // server does not roll back the entries already written.
                self(this).innerUpdateAppServerClusterContent(appServerClusterContent);
            }
        }
        return updateDto;
    }

    /**
     * Updates the AppServerClusterContent entry using data access object and 
     * does a commit in database.
     * @param appServerClusterContent
     * @throws ServerArchipelException 
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void innerUpdateAppServerClusterContent(AppServerClusterContent appServerClusterContent) throws ServerArchipelException {
        pdAppServerClusterContent.storeInfo(appServerClusterContent);

    }

    /**
     * Loads the data for application server
     * @param applicationServer
     * @param loadBalancerAppServer 
     */
    public void loadApplicationServer(ApplicationServer applicationServer, ILoadBalancerAppServer loadBalancerAppServer) {
        try {
            pdApplicationServer.loadInfo(applicationServer);
        
        } catch (ServerArchipelException e) {
            loadBalancerAppServer.log(e);
        }
    }
    
    /**
     * Gets the master application server of a cluster.
     * @param appServerClusterId
     * @param loadBalancerAppServer
     * @return 
     */
    public IApplicationServer getMasterInCluster(long appServerClusterId, ILoadBalancerAppServer loadBalancerAppServer) {
        
        IApplicationServer applicationServer = null;
        try {
            // Any load failure is logged and null is returned, the same as a cluster that has no
            // master.
            AppServerCluster appServerCluster = new AppServerCluster(appServerClusterId);
            pdAppServerCluster.loadInfo(appServerCluster);
            applicationServer = appServerCluster.getMasterApplicationServer();
            if (applicationServer != null) {
                pdApplicationServer.loadInfo((ApplicationServer) applicationServer);
            }
        } catch (ServerArchipelException e) {
            // Without a load balancer the error is only logged through the common handler and not
            // rethrown.
            if (loadBalancerAppServer != null) {
                loadBalancerAppServer.log(e);
            } else {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        return applicationServer;
    }

    /**
     * Removes failover processes for application server.
     * 
     * @param actualApplicationServerId
     * @param loadBalancerAppServer 
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void removeFailoverProcessesForApplicationServer(long actualApplicationServerId,
            ILoadBalancerAppServer loadBalancerAppServer
    ) {
        try {
            pdFailOverProcess.removeAllForApplicationServer(actualApplicationServerId);
        } catch (ServerArchipelException e) {
            loadBalancerAppServer.log(e);

        }
    }
    
    /**
     * Gets the master access timestamp for the cluster of the slave.
     *
     * @param loadBalancerSlave
     *
     * @return Timestamp of the last master access.
     */
    public Timestamp getMasterAccessTimestamp(ILoadBalancerSlave loadBalancerSlave) throws ServerArchipelException {
        Timestamp timestamp = null;
        // May return null if the service finds no master record for the slave's cluster.
        timestamp = loadBalancerService.getMasterAccessTimestamp(loadBalancerSlave.getAppServerClusterId());
        return timestamp;

    }
    
    /**
     * Initialize the monitorSlaveForProcessExecution.
     *
     * @param loadBalancerMaster
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void initializeMonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) {
        try {
            loadBalancerService.initializeMonitorSlaveForProcessExecution(loadBalancerMaster);
        } catch (Exception ex) {
            loadBalancerMaster.log(ex);
        }
    }

    /**
     * Monitors the slaves for process execution.
     *
     * @param loadBalancerMaster
     * @param stoppableThread
     */
    public void monitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster, IStoppableThread stoppableThread) {
        try {
            loadBalancerService.monitorSlaveForProcessExecution(loadBalancerMaster, stoppableThread);
        } catch (Exception e) {
            loadBalancerMaster.log(e);
        }
    }
    
    /**
     * Uodates the process in db.
     * @param plantprocess
     * @param loadBalancerSlave 
     */
    @AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updatePlantProcess(PlantProcess plantprocess, ILoadBalancerSlave loadBalancerSlave) {
        try {
            pdPlantProcess.store(plantprocess);
        } catch (Exception e) {
            loadBalancerSlave.log(e);
        }
    }
    
    /**
     * Creates a plantProcessHistory record and returns it to slave.
     *
     * @param plantProcess
     * @param rescheduleProcess
     * @return
     * @throws ServerArchipelException
     */
    @AbsServerTransactional(doCommit = true)
    public PlantProcessHistory createPlantProcessHistory(PlantProcess plantProcess, boolean rescheduleProcess) throws ServerArchipelException {
        // The history object is created here and filled by the service, so the caller gets the
        // same instance, with whatever ID the service set.
        PlantProcessHistory plantProcessHistory = new PlantProcessHistory();
        loadBalancerService.createPlantProcessHistory(plantProcess, rescheduleProcess, plantProcessHistory);
        return plantProcessHistory;
    }
    
    /**
     * Updates the end timestamp of the given plant process history record and commits.
     *
     * @param history
     */
    @AbsServerTransactional(doCommit = true)
    public void updatePlantProcessHistory(PlantProcessHistory history) throws ServerArchipelException {
        // Records without a positive ID were never stored, so null or unsaved history is skipped
        // quietly.
        if (history != null && history.getID() > 0) {
            pdPlantProcessHistory.updatePlantProcessHistoryEndTimestamp(history.getID());
        }
    }
    
    /**
     * Used when there is exception during execution of process
     *
     * @param e
     * @param plantprocess
     * @throws ServerArchipelException
     */
    @AbsServerTransactional(doCommit = true)
    public void onProcessException(Exception e, PlantProcess plantprocess) throws ServerArchipelException {
        try {
            // Any error while recording the process failure goes to the common handler instead of
            // hiding the first exception.
            applicationAccessService.onProcessException(e, plantprocess);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }
    
    /**
     * Finishes the process execution for the given log job and commits.
     * @param absLogProcessJobId 
     */
    @AbsServerTransactional(doCommit = true)
    public void onProcessExecFinally(long absLogProcessJobId) {
        applicationAccessService.onProcessExecFinally(absLogProcessJobId);
    }
}
