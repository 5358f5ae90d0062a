/*
 * Deletes old scans of one plant, one transaction-type configuration at a time, and writes the
 * progress to a ScheduledProcessLogFile. cleanUpScans loads the configurations for either the
 * garment or the non-garment type range. For each configuration it computes a cutoff date and
 * calls callCleanUpProcedure again and again while a batch deletes at least 5000 scans.
 * callCleanUpProcedure is annotated to run in its own new, committing transaction. At the end the
 * method logs the total deleted and the number of scans still on the plant, and the finally block
 * ends the log.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Cleaning up of scans for a given plant
 */
@Service
@Scope("prototype")
public class ScansCleaning implements MethodObject{

	private IPDScan pdScan;
	

	public void cleanUpScans(PlantProcess plantProcess, boolean garmentScan) throws ServerArchipelException {

		long plantID = plantProcess.getPlant().getID();
		AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
		// Without a log job the log gets job ID -1 and destination 1. With a log job, the
		// destination is 2 when the job also writes to a file and 0 otherwise.
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile logOk = null;
		if(absLogProcessJob!=null){
			absLogProcessJobID = absLogProcessJob.getID();
			systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
		}
		try {
			
			logOk = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), 
					ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), null, 
					3, absLogProcessJobID, systemSettingLogDestination);
			
			logOk.addMessageLine("");
			
			// Garment scans ask for type range 0 to 510 and other scans for 510 to 600, so 510 is
			// a bound of both ranges. getCleanUpScanConfigurations decides whether the bounds are
			// inclusive.
			int minTransctionTypeID = garmentScan ? 0 : 510;
			int maxTransctionTypeID = garmentScan ? 510 : 600;
				
			logOk.addMessageLine(ABSStringUtils.rightPad(

					getResourceBundle().getString("msgCleanUpScans_1"), 
					40, ' ')
					+ ": " + plantProcess.getPlant().getCode());
			
			logOk.addMessageLine("");

			ArrayList<CleanUpScanConfiguration> configs = pdScan.getCleanUpScanConfigurations(
					minTransctionTypeID, maxTransctionTypeID, plantID);
			
			
			int totalDeletedScans = 0;
			
			// The cutoff is computed once per configuration, and every batch of that configuration
			// reuses it. For example, cleanScansUpToWeek 4 gives -28 days, so the cutoff is today
			// minus 28 days.
			for (CleanUpScanConfiguration scanConfig : configs) {
				//calculate max date
				Date upToDate = ABSDateUtils.getDatePlusDays(
						new Date(System.currentTimeMillis()), 
						(-1) * scanConfig.getCleanScansUpToWeek() * 7);
				
				logOk.addMessageLine(ABSStringUtils.rightPad(

						getResourceBundle().getString("msgCleanUpScans_2"), 
						40, ' ')
						+ ": " + scanConfig.getTransactionType().getID() + " " + scanConfig.getTransactionType().getDescription());
				
				logOk.addMessageLine(ABSStringUtils.rightPad(

						getResourceBundle().getString("msgCleanUpScans_3"), 
						40, ' ')
						+ ": " + scanConfig.getCleanScansUpToWeek());
				
				logOk.addMessageLine(ABSStringUtils.rightPad(

						getResourceBundle().getString("msgCleanUpScans_4"), 
						40, ' ')
						+ ": " + scanConfig.getMinNoScansRemaining());
				//delete in batches, each one in its own transaction
				int countDeletedScans = self(this).callCleanUpProcedure(
						garmentScan, plantID, scanConfig, upToDate);
				
				
				totalDeletedScans = totalDeletedScans + countDeletedScans;
				
				// Example: batches of 5000, 5000 and 1200 log the two 5000 lines inside the loop
				// and the 1200 line after it, and add 11200 to the total. The loop stops at the
				// first batch below 5000.
				final int CLEANUP_COMMIT_TRESHOLD = 5000; 
				//if the deleted scans reach the batch limit then repeat the procedure
				while (countDeletedScans >= CLEANUP_COMMIT_TRESHOLD) {
					//write message and do the loop
					logOk.addMessageLine(ABSStringUtils.rightPad(" ", 80, ' ') + countDeletedScans + " "
							+ getResourceBundle().getString("msgCleanUpScans_5") + ".");
					logOk.addMessageLine("");
					countDeletedScans = self(this).callCleanUpProcedure(
								garmentScan, plantID, scanConfig, upToDate);
					totalDeletedScans = totalDeletedScans + countDeletedScans;
				}
				
				//write the deleted scans count
				if(countDeletedScans > 0){
					// The loop only logs batches of 5000 or more, so this logs the last, smaller
					// batch. A final batch of zero writes no line.
					logOk.addMessageLine(ABSStringUtils.rightPad(" ", 80, ' ') + countDeletedScans + " "
								+ getResourceBundle().getString("msgCleanUpScans_5") + ".");
					logOk.addMessageLine("");
				}
				
			}
			
			//write total deleted
			logOk.addMessageLine(ABSStringUtils.rightPad(" ", 80, ' ') 
					+ ABSStringUtils.rightPad("-", 30 , '-'));
			logOk.addMessageLine(ABSStringUtils.rightPad(" ", 80, ' ') + totalDeletedScans + " "
					+ getResourceBundle().getString("msgCleanUpScans_5") + " "
					+ getResourceBundle().getString("msgCleanUpScans_6") + ".");
			logOk.addMessageLine("");
			
			//Anzahl Scans auf dem Plant zaehlen und wieder schreiben
			long totalRemainingScans = pdScan.getNrOfScansPerPlant(plantID);
			
			logOk.addMessageLine(getResourceBundle().getString("msgCleanUpScans_7") + ": " + totalRemainingScans);
			
		} catch (Exception e) {
			// Any exception from the block, including one from the log constructor, goes to
			// ExceptionHandlerServer.handle. The finally block still runs after it.
			ExceptionHandlerServer.handle(e);	
		} finally{
			try {
				// logOk is still null only if the constructor failed, so end is skipped then. A
				// failure while ending the log is handled on its own, so it does not replace an
				// earlier exception.
				if (logOk != null)
					logOk.end();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}
	
	/**
	 * Runs one delete batch for one configuration and returns how many scans it removed.
	 * cleanUpScans reads a return of 5000 or more as a sign that another batch is needed.
	 */
	@AbsTransactional(doCommit = true, propagation=AbsPropagation.REQUIRES_NEW)
	public int callCleanUpProcedure(boolean garmentScan, long plantID, 
			CleanUpScanConfiguration scanConfig, Date upToDate) throws ServerArchipelException{
		
		return pdScan.callCleanUpProcedure(garmentScan, plantID, upToDate, 
				scanConfig.getTransactionType().getID(), scanConfig.getMinNoScansRemaining());
		
	}
	

	private ABSResourceBundle getResourceBundle() {
		// Messages use the JVM default locale, unlike the scheduled-process classes, which use the
		// current session's language.
		return ABSResourceBundle.getBundle("PersistenceDelegateMessages_Res",
		Locale.getDefault());
	}


}
