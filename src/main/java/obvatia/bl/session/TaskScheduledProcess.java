/*
 * Runs one scheduled plant process on a worker thread. run builds a dummy session for the
 * process's plant and hands it, with the load balancer and the reschedule flag, to a new
 * TaskScheduledProcessExecution. A failure is stored instead of thrown. killExecution can stop
 * that execution from another thread while it is still running.
 */
package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;

import java.util.concurrent.Semaphore;

public class TaskScheduledProcess implements Runnable{

	protected PlantProcess plantProcess;
	private ILoadBalancerSlave loadBalancer;
	private boolean rescheduleProcess = true;
	private Exception generatedException = null;
	private TaskScheduledProcessExecution taskScheduledProcessExecution;
	/**
	 * Static, so one permit is shared by every instance; it keeps run's clearing of the execution
	 * and killExecution's kill call from overlapping.
	 */
	private static Semaphore lock = new Semaphore(1);
	
	public TaskScheduledProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancer) {
		this.plantProcess = plantProcess;
		this.loadBalancer = loadBalancer;
	}
	
	@Override
	public void run() {
		
		Session session = createSessionForProcessExecution();
		taskScheduledProcessExecution = new TaskScheduledProcessExecution();
				
		try {
			
			taskScheduledProcessExecution.doRun(session, plantProcess, loadBalancer, rescheduleProcess);
			
		} catch (Exception e) {
			// Not rethrown; callers read it afterwards through getGeneratedException.
			generatedException = e;

		}finally {
			
		    // The flag ensures release happens only after a successful acquire. If interrupted,
		    // the interrupt status is restored and the execution field is left set.
		    boolean acquired = false;
		    try {
		        lock.acquire();
		        acquired = true;
		        taskScheduledProcessExecution = null;
		    } catch (InterruptedException e) {
		        Thread.currentThread().interrupt();
		    }finally {
		        if (acquired) {
		            lock.release();
		        }
		    }
		}

	}
	
	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
	}

	public Exception getGeneratedException() {
		return generatedException;
	}
	
	protected void killExecution() {
		
		// This unlocked check skips locking when nothing is running. The check under the lock is
		// still needed because run's finally may clear the field in between.
		if (taskScheduledProcessExecution != null) {
	        boolean acquired = false;
	        try {
	            lock.acquire();
	            acquired = true;

	            if (taskScheduledProcessExecution != null) {
	            	taskScheduledProcessExecution.killExecution();
	            }

	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	        }finally {
		        if (acquired) {
		            lock.release();
		        }
		    }

	    }

	}
/**
 * 
 * @return a dummy session
 */
	public Session createSessionForProcessExecution() {
		
		Session dummySession = AppServer.getInstance().createDummySession(plantProcess.getPlant());

		
		return dummySession;

		
	}
	
	public void setBusinessUnitForProcess(Session dummySession) {
		if (plantProcess.requiresBusinessUnitInSession()) {
			try {
				// A failure is only logged, so the process continues with the business unit the
				// dummy session already had.
				dummySession.setBusinessUnit(Main.getBean(ApplicationAccessMgr.class).getFirstBusinessUnitOfPlant(plantProcess));
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error getting FirstBusinessUnitOfPlant");
			}
		}
	}

	@Override
	public String toString() {
		
		
		return plantProcess.toString();
	}
}
