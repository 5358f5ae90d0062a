/*
 * Runs as a scheduled plant process that cleans up wearers in two phases: it makes wearers
 * inactive when they have no recent work order activity, and it deletes wearers that have been
 * inactive for a long time. Each phase writes one log line per wearer. initialize must run before
 * run, because run reads plantProcess and getWearerByID fills the Wearer created there. The
 * counters are shared by all methods: logHeader resets the per-phase counts, the phase methods
 * raise them, and logTrailer adds the error count to totalErr. run reads totalErr at the end to
 * mark the process as ended with errors.
 */
package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCleanUpWearers implements MethodObject
{
	/**
	 * Texts for all log lines are looked up by key in this bundle.
	 */
	protected static ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessCleanUpWearers_Res");
	private GarmentService garmentService;
	
	
	private PlantProcess plantProcess;	
	/**
	 * Both day values come from plant settings; a value of zero or less skips its phase in run.
	 */
	private int settingWearerInactiveAfterDays;
    private int settingWearerDeleteAfterDays;
	/**
	 * Counts for the current phase only, reset by logHeader; totalErr sums the error counts across
	 * phases.
	 */
	private long linesOk = 0;
	private long linesErr = 0;
	private long totalErr = 0;
	private static final String SPACE 		= " ";
	private static final String DOT 		= ".";
	private static final String TAB			= "\t";
	private static final String COLON 		= ":";
	private static final String SEPARATOR   = "-------------------------------------------------------------------------------------------------------------------";

	private IPDWorkOrder pdWorkOrder;
	private IPDWearer pdWearer; 
	private IPDWearerEmployment pdWearerEmployment; 
	private IPDWearerInventory pdWearerInventory; 
	private IPDLocker pdLocker;
    private IPDCustomer pdCustomer;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    /**
     * One instance is reused for every wearer that getWearerByID loads.
     */
    private Wearer wearer;

	
	public void initialize(PlantProcess plantProcess)
	{
		this.plantProcess = plantProcess;
		wearer = new Wearer();
	}

	public void run() throws ServerArchipelException
	{
		ScheduledProcessLogFile log = null;
		try
		{
			// Stays -1 when the process has no job record.
			long absLogProcessJobID = -1;
			AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
			if (absLogProcessJob != null) 
			{
				absLogProcessJobID = absLogProcessJob.getID();
			}
			log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), "", 0, absLogProcessJobID, ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);
			// Settings are read before either phase; if one cannot be read, the failure is logged
			// and rethrown, so neither phase runs.
			readSystemSettings(log, plantProcess.getPlant());
			log.addMessageLinePlusNewLine("");

			// inactivate unused employees
			if(settingWearerInactiveAfterDays > 0)
			{
				logHeader(log, res.getString("msgInactivateUnused"));
				inactivateUnusedWearers(log);
				logTrailer(log, "msgWearersInactivated");
			}
	
		    //delete unused employees
			if(settingWearerDeleteAfterDays > 0)
			{
				logHeader(log, res.getString("msgDeleteInactive"));
				deleteInactiveWearers(log);
				logTrailer(log, "msgWearersDeleted");
			}
			
			log.addMessageLinePlusNewLine("");
			if (plantProcess != null && totalErr > 0){
				// status 6: finished with errors
				plantProcess.setStatus(PlantProcess.STATUS_ENDED_WITH_ERRORS);
			}
		}
		catch(Exception ex)
		{
			// log is still null if building the log file itself failed.
			if (log != null){
				log.addMessageLinePlusNewLine(res.getString("msgError"));
			}
			throw ex;
		}
		finally
		{
			// The log is ended even after a failure. An error from end is only logged, so it
			// cannot replace the exception already being thrown.
			try
			{
				if (log != null) {
					log.end();
				}
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}

	}
	
	
	/**
	 * To inactivate all wearers who do not have workorders for the last <paramref name="settingWearerInactiveAfterDays"/> days.
	 * 
	 * @param log -  data to be written in the file
	 * @throws ServerArchipelException
	 */
	private void inactivateUnusedWearers(ScheduledProcessLogFile log) throws ServerArchipelException{
		
		Wearer currentWearer;
		Iterator it;
		Date now = new Date(System.currentTimeMillis());
		// The reference date is today minus the setting; for example, 90 days run on 1 June gives
		// 3 March. The false flag asks for inactivation candidates, while the delete phase passes
		// true.
		Date refDate = ABSDateUtils.getDatePlusDays(new Date(System.currentTimeMillis()), - settingWearerInactiveAfterDays);
		
		ArrayList allWearers = pdWearer.getAllWearersByDateAndPlantForInactivateOrDelete(refDate, plantProcess.getPlant().getID(), false);
		
		it = allWearers.iterator();
		while(it.hasNext()){
			// currentWearer is the shared wearer, refilled on each pass.
			currentWearer = getWearerByID((Long) it.next());
			boolean newWO = pdWorkOrder.getNewWorkOrdersForWearer(currentWearer.getID()).isEmpty() ? false : true;
			
			// A wearer with any new or in-progress work order is left active and counted as an
			// error line.
			if(newWO || pdWorkOrder.existsInProgressWorkOrdersForWearer(currentWearer.getID())){
				/*
				 * wearer has confirmed or in progress workorder
				 */
				log.addMessageLinePlusNewLine(currentWearer.getCustomer().getNumber() + TAB + TAB + currentWearer.getWearerNumber() + TAB + TAB + res.getString("msgStillHas"));
				linesErr++;
				continue;
			}
			
			currentWearer.setDateInactive(now);
			currentWearer.setChangeDateInactive(true);
			
			// Each employment tied to a locker is moved to that locker's delivery point, loses the
			// locker and is flagged 'U' so the update writes it.
			Iterator ite = currentWearer.getWearerEmployments().iterator();
			WearerEmployment we;
			while (ite.hasNext()){
				we = (WearerEmployment) ite.next();
				if (we.getLocker() != null){
					we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
					we.setLocker(null);
					we.setDbFlag('U');
				}
			}
			garmentService.updateWearerAndLockerOnTrans(currentWearer, false, false, true, false);
			
			log.addMessageLinePlusNewLine(currentWearer.getCustomer().getNumber() + TAB + TAB + currentWearer.getWearerNumber() + TAB + TAB + res.getString("msgInactivated"));
			linesOk++;
		}
	}
	

	
	/**
	 * Refills the shared wearer from scratch with the customer, the employments and each
	 * employment's inventories, linking every employment back to the wearer. Each call returns the
	 * same object, so a caller must finish with one wearer before loading the next.
	 */
	private Wearer getWearerByID(Long id) throws ServerArchipelException
	{
		wearer.setID(id);
		pdWearer.loadInfo(wearer);
		pdCustomer.loadInfo(wearer.getCustomer());
		wearer.setWearerEmployments(pdWearerEmployment.loadAll(wearer.getID()));
		Iterator ite = wearer.getWearerEmployments().iterator();

		while (ite.hasNext()){
			WearerEmployment we = (WearerEmployment) ite.next();
			we.setWearer(wearer);
			we.setWearerInventories(pdWearerInventory.getInfoWearerInventory(we.getID()));
		}
		
		return wearer;
	}
	
	
	
	/**
	 * To delete the inactive wearers selected with <paramref name="settingWearerDeleteAfterDays"/> days as reference,
	 * unless they still have non-pool unique items.
	 * 
	 * @param log -  data to be written in the file
	 * @throws ServerArchipelException
	 */
	private void deleteInactiveWearers(ScheduledProcessLogFile log) throws ServerArchipelException
	{
		ArrayList<Long> allWearers;
		Wearer currentWearer;
		Iterator<Long> it;		
		Date refDate = ABSDateUtils.getDatePlusDays(new Date(System.currentTimeMillis()), - settingWearerDeleteAfterDays);

		allWearers = pdWearer.getAllWearersByDateAndPlantForInactivateOrDelete(refDate, plantProcess.getPlant().getID(), true);
		
		it = allWearers.iterator();
		while(it.hasNext()){
			// The load sits outside the try, so a failure here ends the whole delete phase and
			// propagates to run.
			currentWearer = getWearerByID(it.next());	
			try 
			{
			    // Only wearers without non-pool unique items are deleted; the others are logged
			    // and counted as errors.
			    if (!pdUniqueItemNonPool.existsUINPForWearer(currentWearer.getID()))
				{
					deleteWearer(currentWearer);
					linesOk++;
					log.addMessageLinePlusNewLine(currentWearer.getCustomer().getNumber() + TAB + TAB + currentWearer.getWearerNumber() + TAB + TAB + res.getString("msgDeleted"));
				}
				else
				{
					log.addMessageLinePlusNewLine(currentWearer.getCustomer().getNumber() + TAB + TAB + currentWearer.getWearerNumber() + TAB + TAB + res.getString("msgExistUINP"));
					linesErr++;					
				}
			}
		    catch (ServerArchipelException e) 
		    {
		    	// A failure for one wearer is logged and counted, and the loop goes on with the
		    	// next wearer.
		    	ExceptionHandlerServer.addToLogOnly("");
		    	log.addMessageLinePlusNewLine(currentWearer.getCustomer().getNumber() + TAB + TAB + currentWearer.getWearerNumber() + TAB + TAB + res.getString("msgError"));
		    	linesErr++;
			}
		}
	}
   
	/**
	 * Removes child rows before the parent: each employment is removed first, then the wearer
	 * itself. A locker is released only if this employment is its sole connection, since the count
	 * includes the current one.
	 */
	private void deleteWearer(Wearer wearer) throws ServerArchipelException
	{
		Locker locker;
		WearerEmployment we;

		Iterator<WearerEmployment> it = wearer.getWearerEmployments().iterator();
		while (it.hasNext()){
			we = it.next();
		    //updating locker status to empty and null for connected
			pdWearerEmployment.setWearer(wearer);
		    if (we.getLocker() != null && pdLocker.getNoOfConnectedEmployments(we.getLocker().getID()) <= 1)
			{
				locker = we.getLocker();
				pdLocker.loadInfo(locker);
				locker.setLockerStatus((short) 1);
				locker.setConnectedWearerEmp(null);
				pdLocker.store(locker);
            } 
			pdWearerEmployment.remove(we.getID());		
		}
		pdWearer.remove(wearer.getID());
		
	}
	
	/**
	 * To write the header of the log file.
	 * 
	 * @param log - data to be written
	 * @throws ServerArchipelException
	 */
	public void logHeader(ScheduledProcessLogFile log, String additionalMessage) throws ServerArchipelException
	{
		log.addMessageLinePlusNewLine(res.getString("msgProcess"));
		log.addMessageLinePlusNewLine(additionalMessage);
		log.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + COLON + TAB + DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm:ss").format(LocalDateTime.now()));
		log.addMessageLinePlusNewLine("");
		log.addMessageLinePlusNewLine(res.getString("lblCustomer") + TAB + res.getString("lblWearer") + TAB + TAB + res.getString("lblStatus"));
		log.addMessageLinePlusNewLine(SEPARATOR);
		// Resets the counts so each phase's trailer reports only its own lines.
		linesOk = 0;
		linesErr = 0;
	}

	
	/**
	 * To write the trailer of the log file.
	 * 
	 * @param log - data to be written
	 * @param okKey - informational key
	 * @throws ServerArchipelException
	 */
	public void logTrailer(ScheduledProcessLogFile log, String okKey) throws ServerArchipelException
	{
		log.addMessageLinePlusNewLine(SEPARATOR);
		log.addMessageLinePlusNewLine(res.getString(okKey) + TAB + linesOk + TAB + res.getString("msgErrLines") + TAB + linesErr);
		// Adds this phase's errors to the total that run checks.
		totalErr += linesErr;
		log.addMessageLinePlusNewLine(res.getString("msgEndDateTime") + COLON + TAB + DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm:ss").format(LocalDateTime.now()));
		log.addMessageLinePlusNewLine("");
	}

	
	/**
	 * Each setting is read in its own try, so the log names the exact setting that failed before
	 * the exception is rethrown. The delete setting is read first.
	 */
	public void readSystemSettings(ScheduledProcessLogFile log, Plant plant) throws ServerArchipelException{

	    try {
			settingWearerDeleteAfterDays = AppServer.getInstance().getIntSettingValue(plant, "WEARERDELETEWHENINACTIVE");
		}
	    catch (Exception ex) {
		    log.addMessageLinePlusNewLine(messExportStppedForSystemSetting("msgErrSetting", "WEARERDELETEWHENINACTIVE"));
		    throw ex;
		}
	    try {
			settingWearerInactiveAfterDays = AppServer.getInstance().getIntSettingValue(plant, "WEARERINACTIVEWITHNOCIRC");
		}
	    catch (Exception ex) {
		    log.addMessageLinePlusNewLine(messExportStppedForSystemSetting("msgErrSetting", "WEARERINACTIVEWITHNOCIRC"));
		    throw ex;
		}
	}
	
	/**
	 * Builds the message text, a space, the setting name and a dot; for example, the text for
	 * msgErrSetting followed by " WEARERINACTIVEWITHNOCIRC.".
	 */
	private String messExportStppedForSystemSetting(String resMsg, String sysSetting){
		return res.getString(resMsg) + SPACE + sysSetting + DOT;
	}

}
