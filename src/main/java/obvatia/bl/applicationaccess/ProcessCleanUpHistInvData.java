/*
 * Clears historical cost-center invoice data for a plant process and writes a summary to a
 * scheduled process log. run first empties a temporary invoice-header table, then loads the
 * invoices picked for clean-up. For each invoice it removes the data and updates the invoice's
 * status in its own committed transaction. A failure on one invoice is logged and skipped. Other
 * failures after the first step are passed to the server exception handler instead of being
 * thrown, and the temporary table is emptied again at the end. initialize must run before run,
 * since it sets the plant process and the shared resource bundle.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCleanUpHistInvData implements MethodObject {
	
	protected static ABSResourceBundle res;	
	
	private PlantProcess plantProcess;
	
	private IPDInvoiceHeader pdInvoiceHeader;
	
	private ScheduledProcessLogFile log = null;
	
	protected IPDCostCenterHistInvData pdCostCenterHistInvData;
	
	@Override
	public void initialize(PlantProcess plantProcess) {
		
		this.plantProcess = plantProcess;
		
		res = ABSResourceBundle.getBundle("ProcessCleanUpHistInvData_Res");
		
	}
	
	@Override
	public void run() throws Exception {
		
		long absLogProcessJobID = -1;
		
		try {
			// Emptying the table before loading means no rows are left from an earlier run. Errors
			// that mention the database, or that are SQLExceptions, are ignored here; any other
			// error is rethrown before a log exists.
			pdInvoiceHeader.deleteTempTableInvoiceHeadersForCleanUpHistInvData();
		} catch (Exception e) {
			// $JL-EXC$
			if (!(e.getMessage().contains("Database") || e instanceof SQLException)) {
				throw e;
			}
		}
		
		try {
			
			// ============= 1. Instantiate log file =============
			
			AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
			
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			
			log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), "",
					0, absLogProcessJobID, ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);
			
			// ============= 2. Load invoices for deletion =============
			
			log.addMessageLinePlusNewLine(res.getString("msgCleanUpHistInvDataStarted"));			
			
			ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoiceHeadersForCleanUpHistInvData(log);
			
			// ============= 3. Clean-up invoices in separate transactions =============
			
			int noOfCleanedUpInvoices = 0;
			
			if (invoices != null && !invoices.isEmpty()) {
				
				Iterator<InvoiceHeader> it = invoices.iterator();
				
				while (it.hasNext()) {
					
					InvoiceHeader ih = it.next();
					
					try {
						// removeAndUpdate runs in a new transaction that commits, so a failure on
						// one invoice undoes only that invoice and the loop goes on. The count
						// includes only invoices that finished without error.
						self(this).removeAndUpdate(ih.getID());
						noOfCleanedUpInvoices++;
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(res.getString("msgDeleteError1") + " " + ih.getInvoiceNumber() + " " + res.getString("msgDeleteError2"),
								3);
					}
				}
				
			}
			
			// ============== 4. Save result summary ==============
			
			log.addMessageLinePlusNewLine(res.getString("msgInitially1") + " " + ( (invoices != null) ? invoices.size() : 0 ) + " " + res.getString("msgInitially2"));
			log.addMessageLinePlusNewLine(res.getString("msgCleanedUp1") + " " + noOfCleanedUpInvoices + " " + res.getString("msgCleanedUp2"));
			log.addMessageLinePlusNewLine(res.getString("msgEnded"));
			
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");			
		} finally {
			try {
				pdInvoiceHeader.deleteTempTableInvoiceHeadersForCleanUpHistInvData();
				if (log != null) {
					log.end();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	
		log = null;		
		
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void removeAndUpdate(long ihID) throws ServerArchipelException {
		
		pdCostCenterHistInvData.remove(ihID);
		
		// Status 2 is set only after the cost-center data is removed, within the same call.
		pdInvoiceHeader.updateCostCenterHistInvDataStatus(ihID, 2L);
		
	}

}
