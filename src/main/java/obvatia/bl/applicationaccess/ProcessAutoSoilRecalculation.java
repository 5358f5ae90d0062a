/*
 * Recalculates automatic soil quantities for a plant process and writes a fixed-width report of
 * each change. doProcess opens a ScheduledProcessLogFile tied to the process's log job when there
 * is one and writes a header framed by dashed lines. It then asks pdAutoSoilQuantity for the rows
 * to recalculate and calls updateAutosoil for each entry, which updates the row and appends one
 * formatted record. The header and the records share one nine-column format string, so their
 * columns line up.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.product.DTOAutosoilPercentagePplc;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ProcessAutoSoilRecalculation implements MethodObject
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
	
	/**
	 * The first five columns are left-aligned at widths 15, 30, 12, 10 and 10. The last four are
	 * right-aligned at 12, 25, 22 and 22.
	 */
	private static final String AUTOSOILRECALCULATION_PROCESS_LOGGING_SPECIFIERS = "%-15s %-30s %-12s %-10s %-10s %12s %25s %22s %22s";
	private IPDAutoSoilQuantity pdAutoSoilQuantity;
	
	public void doProcess(PlantProcess plantProcess) throws ServerArchipelException
	{
		AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		// The destination stays 1 when there is no job. With a job it is 2 if the job also writes
		// to a file, and 0 otherwise.
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile logOk = null;
		try
		{
			if (absLogProcessJob != null)
			{
				absLogProcessJobID = absLogProcessJob.getID();
				systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
			}
			// A job id of -1 is passed when the process has no log job.
			logOk = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), null, 3, absLogProcessJobID, systemSettingLogDestination);
			logOk.addMessageLinePlusNewLine("");
			logOk.addMessageLinePlusNewLine(putLineLogProcessAutoSoilRecalculation());
			logOk.addMessageLinePlusNewLine(putHeaderLogProcessAutoSoilRecalculation(res));
			logOk.addMessageLinePlusNewLine(putLineLogProcessAutoSoilRecalculation());
			
			/*
			 * query the autosoil rows whose quantity has to be recalculated
			 */
			Map<Long, Date> processIterator = pdAutoSoilQuantity.getAutoSoilRecalculationProcessIterator(plantProcess);

			/*
			 * for each rows, calculate and then update and write to log file
			 */			
			for (Map.Entry<Long, Date> processEntry : processIterator.entrySet())
				updateAutosoil(logOk, processEntry);
			logOk.addMessageLinePlusNewLine(putLineLogProcessAutoSoilRecalculation());
		}catch (Exception ex)
		{
			// Any failure marks the process as failed and is rethrown. The finally block still
			// ends the log on both paths.
			plantProcess.setStatus(PlantProcess.STATUS_FAILED);
			throw ex;
		}finally
		{
			if (logOk != null)
				logOk.end();			
		}
	}

	
	/**
	 * Updates the AUTOSOIL table depending of processEntry that contains the autosoil id to update.
	 * If no data is found then no log is added.
	 * 
	 * @param logOk The log document where to write.
	 * @param processEntry Key is the autosoil id and value is the date passed to the update.
	 * @throws ServerArchipelException Thrown by highest level.
	 */
	private void updateAutosoil(ScheduledProcessLogFile logOk,
			Map.Entry<Long, Date> processEntry) throws ServerArchipelException
	{
		try
		{
			// A NoDataFoundException skips this entry with a log-only report, and the loop goes
			// on. Any other exception reaches doProcess and stops the run.
			DTOAutosoilPercentagePplc dtoAutosoilPercentagePplc = pdAutoSoilQuantity.updateAutosoil(processEntry.getKey(), processEntry.getValue(), true);
			logOk.addMessageLinePlusNewLine(putRecordLogProcessAutoSoilRecalculation(dtoAutosoilPercentagePplc));
		}catch (NoDataFoundException ndfe)
		{
			ExceptionHandlerServer.handleWithLogOnly(ndfe, "");
		}
	}

	private String putRecordLogProcessAutoSoilRecalculation(DTOAutosoilPercentagePplc dtoAutosoilPercentagePplc)
	{		
		// The customer name goes through substr with 30 to match its 30-wide column. Numbers are
		// turned into strings so every argument suits a %s specifier.
		return String.format(AUTOSOILRECALCULATION_PROCESS_LOGGING_SPECIFIERS, String.valueOf(dtoAutosoilPercentagePplc.getCustomerNumber()), ABSStringUtils.substr(dtoAutosoilPercentagePplc.getCustomerName(),30), dtoAutosoilPercentagePplc.getProductCode(),dtoAutosoilPercentagePplc.getSizeDefinition(), dtoAutosoilPercentagePplc.getFinishingMethod(), String.valueOf(dtoAutosoilPercentagePplc.getNewCircInvValue()), ABSStringUtils.getDouble(dtoAutosoilPercentagePplc.getAutoSoilPercentage(), '.', 2), String.valueOf(dtoAutosoilPercentagePplc.getOldDailyQuantity()), String.valueOf(dtoAutosoilPercentagePplc.getNewDailyQuantity()));
	}
	
	private String putHeaderLogProcessAutoSoilRecalculation(ABSResourceBundle res)
	{
		return String.format(AUTOSOILRECALCULATION_PROCESS_LOGGING_SPECIFIERS, res.getString("colCustNumber"), res.getString("colCustName"), res.getString("colProdCode"), res.getString("colSizeCode"), res.getString("colFinMethod"), res.getString("colNewCircInv"), res.getString("colCurrAutoSoilPerc"), res.getString("colOldDailyAutoSoilAmt"), res.getString("colNewDailyAutoSoilAmt"));
	}
	
	/**
	 * Builds the separator by right-padding "-" to 170 characters with '-'.
	 */
	private String putLineLogProcessAutoSoilRecalculation()
	{
		return ABSStringUtils.rightPad("-", 170, '-');
	}
}
