/*
 * Runs automatic settlement as a scheduled process for the route controls that pdRouteControl
 * selects for the current plant. execute stores the plant process in a field, logs the start and
 * hands the list to processSettlementOfSelectedRouteControls. For each route control, that method
 * sets SETTLEMENTSTATUS to 2 and runs completeSettlement; when completeSettlement returns false,
 * it sets SETTLEMENTSTATUS to 5. completeSettlement approves pending route transactions and then
 * completes settlement, reporting progress through a callback listener tied to the process's log
 * job. Each per-route step is marked to run in a new committed transaction and is called through
 * self(this).
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ProcessAutomaticSettlement implements MethodObject, IScheduledProcessProcessor
{
	private IPDRouteControl pdRouteControl;	
	private IPDRouteTransaction pdRouteTransaction;
	
	private final static String LOG_NAME = "CompleteSettlement";
	private final static String TAB = "\t";
	private final static String SP = " ";
	
	/**
	 * Captured at construction and used only to end the progress listener.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Set by execute and read in completeSettlement, so execute must run first on this instance or
	 * the field is null.
	 */
	private PlantProcess plantProcess;
	private ABSResourceBundle resP;
	
	@PostConstruct
	public void init()
	{
		// The bundle locale comes from the language code of the session current at construction.
		resP = ABSResourceBundle.getBundle("ProcessAutomaticSettlement_Res",
				ABSStringUtils.getLocale(AppServer.getCurrentSession()
						.getCurrentLanguage().getCode()));
	}
	
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log)
			throws ServerArchipelException
	{
		// Accepts every plant process without checks.
		return true;
	}
	
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog)
			throws ServerArchipelException
	{
		this.plantProcess = plantProcess;
		processingLog.addMessageLinePlusNewLine(resP.getString("msgProcessAutomaticSettlementStart") + SP + plantProcess.getPlant().getCode());
		ArrayList<RouteControl> routeControlList = pdRouteControl.getAllRCsForAutomaticSettlementForCurrentPlant();
		processSettlementOfSelectedRouteControls(plantProcess, routeControlList, processingLog);
	}

	private void processSettlementOfSelectedRouteControls(
			PlantProcess plantProcess, ArrayList<RouteControl> routeControlList,
			ScheduledProcessLogFile processingLog) throws ServerArchipelException
	{
		try
		{
			// One processing bean is fetched once and shared by all route controls in this run.
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
			for (RouteControl routeControl : routeControlList)
			{
				processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRoute") + SP + routeControl.getRoute().getRouteNumber() + SP + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
				self(this).setRouteControlSettlementInProgress(processingLog, routeControl.getID());
				// A false return leads to the error log line and status 5; true only logs success
				// here.
				if (!self(this).completeSettlement(settlementAndSoilCountProcessing, routeControl.getID()))
				{
					processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRouteWithErrors") + SP + routeControl.getRoute().getRouteNumber() + SP + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
					self(this).setRouteControlSettlementError(processingLog, routeControl.getID());
				}
				else
					processingLog.addMessageLinePlusNewLine(TAB + resP.getString("msgProcessRouteSuccessfull") + SP + routeControl.getRoute().getRouteNumber() + SP + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
			}
			processingLog.addMessageLinePlusNewLine(resP.getString("msgProcessAutomaticSettlementEnd") + SP + plantProcess.getPlant().getCode());
		}catch (Exception e)
		{
			// An exception that escapes the loop skips the remaining route controls. It is written
			// to the processing log, then passed to ExceptionHandlerServer.handle.
			processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public boolean completeSettlement(SettlementAndSoilCountProcessing settlementAndSoilCountProcessing, long routeControlID) throws ServerArchipelException
	{
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
 		try
		{
			// The callback name is LOG_NAME followed by this instance's hash code.
			CallbackObject callbackObj = new CallbackObject(LOG_NAME + hashCode());
			CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(),callbackObj, false, ServerMgr.getInstance().getCallbackManager());
			callbackThreadServer.start();
			proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
			proxyPL.startProcess();

			/*
			 * approve pending routetransaction records
			 */
			pdRouteTransaction.approveAllTransForRouteControl(routeControlID);	
			/*
			 * start processing for a specific route control
			 */
			settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControlID);
			// Approval runs first; if it throws, settlement for this route control is not
			// attempted.
			return true;
		} catch (Exception e)
		{
			// One failed route control marks the whole process as ended with errors, though the
			// loop goes on with the next one. The error text goes to the listener if it was built,
			// and false is returned.
			plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
			if (proxyPL != null)
				proxyPL.setErrorMessage(resP.getString("msgError") + e.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return false;
		} finally
		{
			// endProcess runs on both success and failure once the listener exists; if setup
			// failed before that, there is nothing to end.
			if (proxyPL != null)			
				proxyPL.endProcess(session);
		}
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void setRouteControlSettlementInProgress(ScheduledProcessLogFile processingLog, long routeControlID) throws ServerArchipelException
	{
		try
		{
			// Writes 2 into SETTLEMENTSTATUS for this route control. Failures go to the processing
			// log when one is given and to the error handler, and are not rethrown, so the run
			// continues.
			pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID, Integer.valueOf(2), 2);			
		} catch (Exception e)
		{
			if (processingLog != null)
				processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}		
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void setRouteControlSettlementError(ScheduledProcessLogFile processingLog, long routeControlID) throws ServerArchipelException
	{
		try
		{
			// Works like setRouteControlSettlementInProgress but writes 5, and it is called only
			// after completeSettlement returns false.
			pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID, Integer.valueOf(5), 2);			
		} catch (Exception e)
		{
			if (processingLog != null)
				processingLog.addMessageLinePlusNewLine(resP.getString("msgError") + SP + e.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}		
	}
}
