/*
 * Computes a chipping rate, which is scanned as a percentage of delivered, for each row collected
 * for a plant. Each row is stored with the current year and week, and a summary per business unit
 * is written to a scheduled process log. calculateChippingPercentage drives the run: it opens the
 * log, has insertChippingRateInDB compute and persist every row, then prints a header and one
 * summed line per business unit. The resource bundle field is loaded at the start of each run and
 * read by the log helpers, so those helpers must run after it. Cancellation is rethrown, and other
 * failures go to the server exception handler.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.delivery.IPDChippingRate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessChippingRate implements MethodObject{
	private ABSResourceBundle res;
	private IPDChippingRate pdChippingRate;

	public void calculateChippingPercentage(final PlantProcess plantprocess, final int formulaType) throws ServerArchipelException {

		try {
		    res = ABSResourceBundle.getBundle("ServerMessages_Res", AppServer.getCurrentSession().getLocale());

			/*
			 *  Get Scheduler Parameters
			 */

			ScheduledProcessLogFile logOk = null; // log for the successful logging
			long absLogProcessJobID = -1;

			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

			// The process job ID is passed to the log only for settings above -1 other than 1;
			// otherwise it stays -1.
			if (settingLogDestination > -1 && settingLogDestination != 1) {
				AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}

			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 0,
					absLogProcessJobID, settingLogDestination); // initiate log file

			logOk.addMessageLinePlusNewLine("");	// add empty line

			List<ChippingRate> list = pdChippingRate.collectDataForChippingPercentageFormula(plantprocess.getPlant().getID()
					, formulaType);
			
			try {
			// Rows are persisted before anything is logged, so the summary appears only when every
			// insert succeeded.
			insertChippingRateInDB(list);
			
				createLogHeader(logOk);
				groupingChippingRateByBUForLogging(logOk, list);
			} catch (UniqueConstrainedException uce) {
				logOk.addMessageLinePlusNewLine(res.getString("msgProcessChippingRates_was_run"));
			}
			logOk.addMessageLinePlusNewLine("");

			logOk.end();

		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}

	}

	private void createLogHeader(ScheduledProcessLogFile logOk) throws ServerArchipelException{
		logOk.addMessageLinePlusNewLine(
				ABSStringUtils.rightPad(res.getString("msgBusinessUnit"), 32,  ' ') + 
				ABSStringUtils.rightPad(res.getString("msgDelivered"), 16,  ' ') + 
				ABSStringUtils.rightPad(res.getString("msgScanned"), 16,  ' ') + 
				ABSStringUtils.rightPad(res.getString("msgAvg"), 16,  ' ')
				);
		logOk.addMessageLinePlusNewLine(ABSStringUtils.rightPad("", 80, '-'));
	}
	
	/**
	 * Fills in rate, year and week on each row in place before creating it, so the caller's list
	 * carries the computed values afterwards. An empty list creates nothing.
	 */
	public void insertChippingRateInDB(List<ChippingRate> list) throws ServerArchipelException {
			
		for (ChippingRate chippingRate : list) {
			double chippingRateDouble = calculateChippingRate(
					chippingRate.getTotalDelivered(), chippingRate.getTotalScanned());
			chippingRate.setChippingRate(chippingRateDouble);
			// Year and week are read from the clock for each row, not from the plant's last run
			// time.
			chippingRate.setYear(ABSDateUtils.getYearNumber(new Date(System.currentTimeMillis())));
			chippingRate.setWeek(ABSDateUtils.getWeekNumber(new Date(System.currentTimeMillis())));
			pdChippingRate.create(chippingRate);
		}
	}

	private void groupingChippingRateByBUForLogging(ScheduledProcessLogFile log, List<ChippingRate> list){
		
		// Grouping relies on BusinessUnit equality, and groupingBy collects into a HashMap, so
		// business units are logged in no sorted order.
		Map<BusinessUnit, List<ChippingRate>> mapGroupByBU = list.stream().collect(
				Collectors.groupingBy(ChippingRate::getBusinessUnit) );
		
		mapGroupByBU.forEach((buinessUnit, chippingRatesPerBU) -> doForEachBusinessUnit(log, buinessUnit, chippingRatesPerBU));
	}
	
	private void doForEachBusinessUnit(ScheduledProcessLogFile log, 
			BusinessUnit businessUnit, List<ChippingRate> chippingRates){
		
		int totalDeliveredPerBU = chippingRates.stream()
				.mapToInt(ChippingRate::getTotalDelivered)
				.sum();
		int totalScannedPerBU = chippingRates.stream()
				.mapToInt(ChippingRate::getTotalScanned)
				.sum();
		
		// The average is computed from the summed totals, not by averaging the row rates, and is
		// not capped at 100: delivered 200 and scanned 150 give 75.0.
		double avg= ABSNumberUtils.round(((double)totalScannedPerBU / totalDeliveredPerBU) * 100, 2);
		
		writeToLog(log, businessUnit, totalDeliveredPerBU, totalScannedPerBU, avg);
	}
	
	private void writeToLog(ScheduledProcessLogFile log
			, BusinessUnit bu, int delivered, int scanned, double average) {

		try {
			// Columns are padded to 32, 16, 16 and 16 characters so they line up with
			// createLogHeader.
			log.addMessageLinePlusNewLine(
					ABSStringUtils.rightPad(String.valueOf(bu.getCode()) + " " + bu.getDescription() 
							, 32,  ' ') + 
					ABSStringUtils.rightPad(String.valueOf(delivered), 16,  ' ') + 
					ABSStringUtils.rightPad(String.valueOf(scanned), 16,  ' ') + 
					ABSStringUtils.rightPad(String.valueOf(average), 16,  ' ')
					);
		} catch (ServerArchipelException e) {
			// A write failure for one business unit is only logged, so the remaining units are
			// still written.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}

	/**
	 * Calculates the percentage of scanning, rounded to two decimal places and capped at 100
	 */
	private double calculateChippingRate(int totalDelivered, int totalScanned) {
		// Either total being zero yields 0 instead of dividing.
		if (totalScanned == 0 || totalDelivered == 0) {
			return 0;
		} else {
			double chipRate = ((double)totalScanned / totalDelivered) * 100;
			// Scanned 150 of 200 delivered gives 75.0, while scanned 250 of 200 gives 125 and is
			// returned as 100.
			return chipRate >= 100 ? 100 : ABSNumberUtils.round(chipRate, 2);
		}
	}
}
