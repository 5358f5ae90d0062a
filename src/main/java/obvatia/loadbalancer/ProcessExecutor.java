/*
 * Runs one plant process as a scheduled task and wraps the inherited task execution with a nested
 * session, a history record, failover registration and server UI bookkeeping. run() sets status 1,
 * opens the session, creates the history, registers the process, calls super.run() and ends with
 * status 2, or status 3 if anything throws. Its cleanup writes the history back unless the process
 * was killed, unregisters the process everywhere and always ends the nested session. kill() sets
 * the flag that this cleanup reads. setRescheduleProcess must be called before run() to affect the
 * created history.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.Session;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ProcessExecutor extends TaskScheduledProcess implements IProcessExecutor {
  private IPlantProcess plantprocess;
  private ABSResourceBundle res;
  private PlantProcessStatus plantProcessStatus;
  private ILoadBalancerSlave loadBalancerSlave;
  /**
   * Set only by kill(); in run()'s cleanup it selects between writing the history and forcing the
   * plant process itself to status 3.
   */
  private boolean killed = false;
  private PlantProcessHistory history;
  /**
   * Read when run() creates the history, so a change after that point only reaches the base class.
   */
  private boolean rescheduleProcess = false;

  public ProcessExecutor(final ILoadBalancerSlave loadBalancerSlave, final IPlantProcess plantprocess) {
    // The argument is cast to PlantProcess here, so passing any other IPlantProcess implementation
    // fails with ClassCastException during construction.
    super((PlantProcess) plantprocess, null);
    this.loadBalancerSlave = loadBalancerSlave;
    this.plantprocess = plantprocess;
    this.history = null;
    this.res = ABSResourceBundle.getBundle("ServerMessages_Res");
  }

  @Override
  public void run() {
    String processDescription = null;
    int debugLevel = 0;
    final LoadBalancerMgr loadbalancerMgr = Main.getBean(LoadBalancerMgr.class);

    try {
      // A fresh status 1 object replaces anything stored earlier, including a value given through
      // setPlantProcessStatus.
      this.plantProcessStatus = getPlantProcessStatus(1);

      final Session session = createSessionForProcessExecution();
      // Ended in the outermost finally, so the nested session is closed even when a later step or
      // the cleanup throws.
      AppServer.startNestedSession(session);
      setBusinessUnitForProcess(session);

      ApplicationServer appServer = new ApplicationServer();
      appServer.setServerName(AppServer.getInstance().getHostName());
      appServer.setServerPort(AppServer.getInstance().getPortNumber());

      this.history = loadbalancerMgr.createPlantProcessHistory((PlantProcess) plantprocess, this.rescheduleProcess);
      AppServer.getInstance().addProcessForUpdateFailover(plantprocess);
      ServerMgr.getInstance()
          .addPlantProcess(this.history.getPlantProcess().getID(), this.history.getPlantProcess().getPlant().getName(),
              this.history.getPlantProcess().getProcess().getDescription(), this.history.getStartTimestamp(),
              this.history.getEndTimestamp(), this.history.getStatus());
      // A DEBUG_LEVEL above 0 puts the full toString() text into a failure message; 0 or below
      // uses the shorter smallInfo().
      debugLevel = AppServer.getInstance()
          .getIntSettingValue(((PlantProcess) plantprocess).getPlant(), "DEBUG_LEVEL");
      if (debugLevel > 0) {
        processDescription = " " + plantprocess.toString();
      } else {
        processDescription = " " + ((PlantProcess) plantprocess).smallInfo();
      }
      // The base run does not propagate a failure; it stores it, so it is rethrown here to reach
      // the catch and set status 3 instead of 2.
      super.run();
      if (super.getGeneratedException() != null) {
        throw super.getGeneratedException();
      }
      this.plantProcessStatus.setStatus(2);
    } catch (final Exception ex) {
      // If the failure happens before the debug level is read, processDescription is still null
      // and the message ends with the text "null".
      loadBalancerSlave.log(ex,
          res.getString("msgFail_to_execute_process") + " " +
              ((PlantProcess) plantprocess).getProcess().getDescription() + "\n" + processDescription);
      this.plantProcessStatus.setStatus(3);
    } finally {
      try {
        if (!this.killed) {
          try {
            // A stopped application server is expected during shutdown, so that exception is
            // dropped; other server exceptions are only logged.
            loadbalancerMgr.updatePlantProcessHistory(this.history);
          } catch (final AppServerStoppedException ex) {// nothing to do
          } catch (final ServerArchipelException ex1) {
            loadBalancerSlave.log(ex1);
          }

        }
        try {
          // A NullPointerException here is ignored, and the inner finally still removes the
          // process from ServerMgr.
          AppServer.getInstance().removeProcessForUpdateFailover(plantprocess);
        } catch (final NullPointerException ex2) {// ignored
        } finally {
          ServerMgr.getInstance().removePlantProcess(this.plantprocess.getID());
        }
        // A killed process skips the history update above; instead the plant process gets status 3
        // and is persisted.
        if (this.killed) {
          ((PlantProcess) this.plantprocess).setStatus(3);
          loadbalancerMgr.updatePlantProcess((PlantProcess) plantprocess, loadBalancerSlave);
        }
        loadBalancerSlave.removeProcessForMonitoring(new FailOverProcess(plantprocess.getID()));
        loadBalancerSlave.debug("END "+(this.killed?"(killed) ":"")+"schedule process "+plantprocess);
        loadBalancerSlave.log("Process (plantProcess = "+plantprocess.getID()+") was ended"+(this.killed?" (killed).":"."));
      } finally {
        AppServer.endNestedSession();
      }
    }
  }

  public ILoadBalancerSlave getLoadBalancerSlave() {
    return loadBalancerSlave;
  }

  @Override
  public PlantProcessStatus getPlantProcessStatus() {
    if (this.plantProcessStatus == null) {
      return getPlantProcessStatus(1);
    } else {
      this.plantProcessStatus.setLastUpdatedTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
      return this.plantProcessStatus;
    }
  }

  public void setPlantProcessStatus(PlantProcessStatus plantProcessStatus) {
    this.plantProcessStatus = plantProcessStatus;
  }

  @Override
  public void setRescheduleProcess(boolean rescheduleProcess) {
    this.rescheduleProcess = rescheduleProcess;
    super.setRescheduleProcess(rescheduleProcess);
  }

  @Override
  public PlantProcess getPlantProcess() {
    return (PlantProcess) plantprocess;
  }

  @Override
  public void kill() {
    loadBalancerSlave.debug("KILL schedule process "+plantprocess.getID());
    super.killExecution();
    this.plantProcessStatus = getPlantProcessStatus(4);
    this.killed = true;
  }

  /**
   * Builds a new status object stamped with the current time; it does not store it in the field.
   */
  public PlantProcessStatus getPlantProcessStatus(int status) {
    PlantProcessStatus pps = new PlantProcessStatus();
    pps.setPlantProcess(plantprocess);
    pps.setStatus(status);
    pps.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
    return pps;

  }
}
