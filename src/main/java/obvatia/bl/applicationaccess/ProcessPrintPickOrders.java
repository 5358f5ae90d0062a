/*
 * Runs one scheduled pick-order print job for a plant. It selects the plant's work orders created
 * up to five minutes before now, and stores one report parameter row per work order, each with the
 * same print date and time. It then prints the pick-order report for that report run and writes
 * the print timestamp onto each work order. Finally it deletes the stored parameters. A log file
 * is opened at the start of run and ended in its outer finally block. initialize must be called
 * before run, because run takes the plant, the process and the job from plantProcess.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessPrintPickOrders implements MethodObject {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private PlantProcess plantProcess;
	private IPDWorkOrder pdWorkOrder;
	private IPDReportParam pdReportParam;
	private IPDLanguage pdLanguage;

	private IPDPlant pdPlant;
	/**
	 * Cut-off for work-order creation, set in run before logHeader is called; logHeader prints
	 * this value as the process start time.
	 */
	private Timestamp maxCreationTimestamp;

	/**
	 * Must be called before run; plantProcess supplies the plant, the process log file name, the
	 * last run time and the optional log job.
	 */
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = null;
		try {
			// Stays -1 when the plant process has no log job.
			long absLogProcessJobID = -1;
			AbsLogProcessJob absLogProcessJob = plantProcess
					.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			log = new ScheduledProcessLogFile(plantProcess.getProcess()
					.getLogFileName(), ABSStringUtils
							.getTimestampToString(plantProcess.getLastRun()),
					"", 0, absLogProcessJobID,
					ScheduledProcessLogFile
							.getSettingLogDestination(
									plantProcess.getPlant()),
					null);
			log.addMessageLinePlusNewLine("");
			//buffer of 5 minutes on max creation timestamp
			Calendar cal = ABSCalendar.getInstance();
			// Worked example: started at 10:32:17.450, the cut-off becomes 10:32:17.450 minus five
			// minutes, which is 10:27:17.450.
			cal.add(Calendar.MINUTE, -5); // Subtract five minutes
			// Milliseconds are then cleared, so the cut-off becomes 10:27:17.000.
			cal.set(Calendar.MILLISECOND, 0);
			maxCreationTimestamp = new Timestamp(cal.getTimeInMillis());
			//print log' header
			logHeader(log);
			
			ArrayList<DTONumber> data = pdWorkOrder.getWorkOrdersForPrintPickOrdersProcess(plantProcess.getPlant().getID(), maxCreationTimestamp);
			// A null or empty result only logs "nothing found" and returns; the outer finally
			// block still ends the log.
			if (data == null || data.isEmpty()) {
				log.addMessageLinePlusNewLine(
								res.getString("msgProcessPrintPickOrders_NothingFound"));
				return;
			}
			//setup report engine: RMI server and port; HTTP port
			String reportServerHost = ServerMgr.getInstance().getReportServerHost();
			int reportServerRMIPort = ServerMgr.getInstance().getReportServerRMIPort();
			int reportServerHttpPort = ServerMgr.getInstance().getReportServerHttpPort();
			
			// The shared printing engine is reconfigured from the server settings on every run
			// that has work to print.
			PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
			PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
			PrintingEngineManager.getInstance().setReportServerPort(reportServerHttpPort);
			
			pdPlant.loadInfo(plantProcess.getPlant());
			pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());
			
			ReportParam rp = null;
			ArrayList<ReportParam> rpList = new ArrayList<ReportParam>(data.size());
			
			// One instant is used for the whole run: its date goes into DateValue1, its time of
			// day as a long goes into Number2Value, and the same Timestamp is later written onto
			// every work order.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			Date date = new Date(timestamp.getTime());
			long time = ABSDateUtils.fromTimeToLong(new Time(timestamp.getTime()));

			List<Long> workOrderIds = new ArrayList<Long>();
			
			for (DTONumber dto:data) {
				// Each parameter is built from the work order ID; updateWorkOrder later passes
				// each parameter's getNumberValue() as the row to stamp.
				rp = new ReportParam(dto.getID());
				rp.setDateValue1(date);
				rp.setNumber2Value(time);
				rpList.add(rp);
				workOrderIds.add(dto.getID());
				log.addMessageLinePlusNewLine(res.getString("msgProcessPrintPickOrders_printingOk")+" "+dto.getNumber());
			}
			
			// Stays -1 if storing the parameters throws, and clearReportParamData skips ids that
			// are zero or below.
			long reportRunId = -1;
			//store the report params, print and mark the work orders; the params are always cleaned up
			try {
				// The order matters: the parameters must exist and have a run id before printing,
				// and work orders are stamped only if printReport returns without an exception.
				reportRunId = self(this).createUniqueReportParam(rpList);
					printReport(plantProcess.getPlant(), reportRunId, workOrderIds);
					self(this).updateWorkOrder(rpList, timestamp);
			}
			catch (Exception ex) {
				// Errors from storing, printing or stamping are handled here, so they never reach
				// the outer catch and add no error line to the log file.
				ExceptionHandlerServer.handle(ex);
			}
			finally {
				// Runs on success and on failure alike, so stored parameters are removed either
				// way.
				self(this).clearReportParamData(reportRunId);
			}

		} catch (Exception ex) {
			// log is still null if building the log file failed.
			if (log != null) {
					log.addMessageLinePlusNewLine(res.getString("msgProcessPrintPickOrders_ErrorPrinting") + ": "+ex.getMessage(), 3);
			}
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				// Failures while ending the log are only logged, so they cannot replace an
				// exception that is already being handled.
				if (log != null) log.end();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}			
		}
	}
	
	/**
	 * Runs in its own committed transaction and returns the report run id under which the
	 * parameters were stored.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public long createUniqueReportParam(ArrayList<ReportParam> rpList) throws ServerArchipelException {
		return pdReportParam.createReportParams(rpList);
	}
	
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void updateWorkOrder(ArrayList<ReportParam> rpList, Timestamp timestamp) throws ServerArchipelException {
		for (ReportParam reportParam : rpList) {
			pdWorkOrder.updateColumn("WORKORDER", "EXTERNALPRINTTIMESTAMP", reportParam.getNumberValue(), timestamp);
		}
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void clearReportParamData(long reportRunId) throws ServerArchipelException {
		// An id of zero or below means nothing was stored, so no clean-up is needed.
		if (reportRunId>0)
			pdReportParam.cleanUpReportParam(reportRunId);
	}
	
	private void logHeader(ScheduledProcessLogFile log) throws ServerArchipelException {
		log.addMessageLinePlusNewLine(res.getString("msgProcessPrintPickOrders"));
		// The pattern uses hh, a 12-hour clock, so 14:05:09 prints as 02:05:09; the value shown is
		// the cut-off, five minutes before the actual start.
		log.addMessageLinePlusNewLine(res.getString("msgProcess_started_on") + ": "
				+ DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm:ss").format(maxCreationTimestamp.toInstant().atZone(ZoneId.systemDefault())));
		log.addMessageLinePlusNewLine("");
	}
	
	private void printReport(Plant plant, long reportParamId, List<Long> workOrderIds) throws Exception {
		String languageCode = plant.getLanguage().getCode();
		// The report gets the plant's language code and the report run id, from which its stored
		// parameter rows can be found.
		ReportEngineNew ren = new ReportEngineNew("PickOrder.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportParamId));
		for (int i = 0; i < workOrderIds.size(); i++) {
			ren.setParameter("{?PARAM_WO_ID}", String.valueOf(workOrderIds.get(i)));
		}
		// Sent to the engine whose host and ports were set in run.
		PrintingEngineManager.getInstance().print(ren);
	}
}
