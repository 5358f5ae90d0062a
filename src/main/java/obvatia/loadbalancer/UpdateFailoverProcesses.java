/*
 * Every 30 seconds, reports the plant processes that this application server is currently
 * executing to LoadBalancerMgr, and removes all failover processes for the server once the loop
 * ends. addService and removeService change both the stored failover record and an in-memory list
 * that a read-write lock guards; the loop reads that list under the read lock. stopUpdate sets the
 * stop flag under the monitor and notifies it, waking the wait early. Without a load balancer set,
 * debug output is skipped and errors go to ExceptionHandlerServer.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class UpdateFailoverProcesses implements IUpdateFailoverProcess,IStoppableThread, Runnable{
  public static final int WAIT_MILLI_SECONDS = 30000;
  protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock();
  private ArrayList<IPlantProcess> executedProcesses = new ArrayList<IPlantProcess>();
  private final Object monitor = new Object();
  private boolean shouldStop = false;
  private ILoadBalancerAppServer loadBalancer;


  public UpdateFailoverProcesses() {
    super();
  }

  @Override
  public void run() {
    // The loop holds the monitor for its whole life; wait() releases it, which is what lets
    // stopUpdate enter and notify.
    synchronized (this.monitor) {
    if (loadBalancer != null)
      loadBalancer.debug("UpdateFailoverProcesses-START");
    // Built once from the registered database object's ID and reused for every update and for the
    // final cleanup.
    ApplicationServer currentApplicationServer =  new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID());

    try {
      while (!this.shouldStop) {
        try {
          this.executedProcessesLock.readLock().lockInterruptibly();
          final LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
          // The list is passed while the read lock is held, so addService and removeService wait
          // until this update has finished.
          loadBalancerMgr.updateExecutedFailOverProcesses(currentApplicationServer, this,loadBalancer,executedProcesses);
        } catch (InterruptedException e) {
          // The interrupt flag is restored, but only shouldStop ends the loop.
          Thread.currentThread().interrupt();
        } finally {
          this.executedProcessesLock.readLock().unlock();
        }
        try {
          // Checked again so that a stop set during the update does not cost another 30 second
          // wait.
          if (!this.shouldStop)
            this.monitor.wait(UpdateFailoverProcesses.WAIT_MILLI_SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    } finally {
      try {
        final LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
        // Runs on every exit from the loop, including one caused by an exception thrown in the
        // update.
        loadBalancerMgr.removeAllFailOverProcesses(currentApplicationServer.getID(),loadBalancer);
      } catch (ServerArchipelException e) {
        if (loadBalancer!=null)
          loadBalancer.log(e);
        else
          ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    if (loadBalancer!=null)
      loadBalancer.debug("UpdateFailoverProcesses-END");
    }
  }

  @Override
  public void addService(final IPlantProcess pp) {
    if (loadBalancer!=null)
      loadBalancer.debug("Add process "+pp.getID());
    try {
      final LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
      loadBalancerMgr.createFailOverProcess(pp.getID(),loadBalancer);
    } catch (ServerArchipelException e) {
      if (loadBalancer!=null)
        loadBalancer.log(e);
      else
        ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    try {
      // Removing before adding keeps at most one equal entry and moves an existing one to the end
      // of the list.
      this.executedProcessesLock.writeLock().lock();
      if (this.executedProcesses.contains(pp))
        this.executedProcesses.remove(pp);
      this.executedProcesses.add(pp);
    } finally {
      this.executedProcessesLock.writeLock().unlock();
    }

  }

  @Override
  public void stopUpdate() {
    if (loadBalancer!=null)
      loadBalancer.debug("UpdateFailoverProcesses - STOP");
    // run() holds this monitor except while waiting, so this blocks until the loop is in wait() or
    // has finished.
    synchronized (this.monitor) {
      this.shouldStop = true;
      this.monitor.notify();
    }

  }

  @Override
  public void removeService(final IPlantProcess pp) {
    if (loadBalancer!=null)
      loadBalancer.debug("Remove process "+pp.getID());
    try {
      this.executedProcessesLock.writeLock().lock();
      // The list entry goes first; the stored failover record is deleted after the lock is
      // released, even if the list removal throws.
      this.executedProcesses.remove(pp);
    } finally {
      this.executedProcessesLock.writeLock().unlock();
      final LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
      loadBalancerMgr.removeFailOverProcess(pp.getID());
    }

  }


  public void setLoadBalancer(ILoadBalancerAppServer loadBalancerSlave) {
    this.loadBalancer = loadBalancerSlave;
  }

  @Override
  public boolean isShouldStop() {
    return shouldStop;
  }

  @Override
  public void setShouldStop(boolean shouldStop) {
    // Unlike stopUpdate this sends no notify, so a waiting loop only sees the flag after its
    // current wait of up to 30 seconds ends.
    this.shouldStop = shouldStop;
  }
}
