/*
 * Completes settlement for a plant's route controls that have route number 1000, settlement status
 * 1 and a driving date before the current time. Each matching route control ID is passed to
 * SettlementAndSoilCountProcessing.completeSettlement with one shared progress proxy that logs
 * against the plant process's log job. The proxy is backed by a CallbackThreadServer that is
 * registered with the server's callback manager and fed a listener that does nothing. A failing
 * route only adds an error message, and the loop moves on. Before any of this, runProcess checks
 * whether the plant's code has the BLUEMARTINI module.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.util.ABSCalendar;
import obvatia.util.IProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettleWebCatalogRoutesProcessing implements MethodObject
{
	/**
	 * Captured when the bean is created and used to end the progress proxy.
	 */
	private Session session = AppServer.getCurrentSession();
	boolean hasBlueMartiniModule = false;
	private IPDRouteControl pdRouteControl;

	public void runProcess(PlantProcess plantProcess) throws Exception
	{
		hasBlueMartiniModule = AppServer.getInstance().hasModuleForPlant(plantProcess.getPlant().getCode(), ABSModules.BLUEMARTINI);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(plantProcess.getPlant().getID()), SelectionCriteria.AND);
		sc.addCondition("routenr", SelectionCriteria.EQUAL, Long.valueOf(1000L), SelectionCriteria.AND);
		sc.addCondition("settlementstatus", SelectionCriteria.EQUAL, Long.valueOf(1L), SelectionCriteria.AND);
		sc.addCondition("drivingDate", SelectionCriteria.LESS, new Date(ABSCalendar.getInstance().getTime().getTime()), SelectionCriteria.AND);
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);

		// A null result skips all work, including starting the callback thread; an empty list
		// still starts and ends the process.
		ArrayList routeControlIDs = pdRouteControl.getCollectionForSettleWebCatalogRoutes(sc);
		if (routeControlIDs != null)
		{
			Iterator it = routeControlIDs.iterator();
			long rcID = -1;
			
			// The callback object is named after this instance's hash code.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			// Built with false and the server's callback manager, and started before the proxy
			// begins reporting.
			CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
			callbackThreadServer.start();
			ProxyCallbackProgressListenerWithLogger proxyPL = null;
			proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj,plantProcess.getAbsLogProcessJob(), "CompleteSettlement", true);
			proxyPL.startProcess();

			while (it.hasNext())
			{
				// Elements are cast to Long, so the list must hold only Long IDs; any other
				// element throws outside the try and ends the run before endProcess.
				rcID = (Long) it.next();
				try
				{
					settlementAndSoilCountProcessing.completeSettlement(proxyPL, rcID);
				}
				catch (Exception e)
				{
					// Only a message is written; the plant process status stays as it was, and the
					// next route is still settled.
					proxyPL.setMessage("Error: " + e.getMessage());
				}
			}
			// Reached after every ID has been tried, including those that failed.
			proxyPL.endProcess(session);
		}
	}


	/**
	 * Listener for the callback thread: each method does nothing, and the queries report not
	 * started, not ended, not cancelled and no callback object.
	 */
	public static class MyDummyProgressListener implements IProgressListener
	{
	
		@Override
		public void startProcess()
		{
		}
		@Override
		public void endProcess()
		{
		}
		@Override
		public void setNoOfUnitsBar(int value)
		{
	
		}
		@Override
		public void setNoOfSubunitsBar(int value)
		{
		}
		@Override
		public boolean isProcessCancelled()
		{
			return false;
		}
		@Override
		public boolean isProcessStarted()
		{
			return false;
		}
		@Override
		public boolean isProcessEnded()
		{
			return false;
		}
		@Override
		public void setCurrentNoOfUnitsBar(int value)
		{
		}
		@Override
		public void setCurrentNoOfSubunitsBar(int value)
		{
		}
		@Override
		public void appendMessagesToWindow(ArrayList messages)
		{
		}
		@Override
		public void setProcessedObjects(ArrayList objects)
		{
		}
		public void setCallbackObject(CallbackObject callbackObject)
		{
		}
		public CallbackObject getCallbackObject()
		{
			return null;
		}
	
	}

}
