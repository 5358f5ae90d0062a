/*
 * Recalculates the end date of full rent for unique items chosen by customer, product, size and
 * last-issue-date ranges, and writes a line per item to a timestamped log file. doRecalculate
 * opens the log, writes the selection criteria and then calls
 * pdUniqueItem.recalculateEndDateForRent, passing this instance. The public methods
 * writeHeaderInformationoLogFile and processOneUniqueItem rely on state set by doRecalculate (the
 * open log, proxyPL, isTestRun and the item counter), so they can only work while that call is
 * running. Outside a test run each processed item's new end date is stored.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class recalculates the end date for rent and writes each processed item
 * into a log file.
 */
@Service
@Scope(value = "prototype")
public class RecalculateEndDateForRentProcedures implements MethodObject{


	
/**
 * Session taken once at construction; used for the locale, the user name and ending the progress
 * process.
 */
private Session session = AppServer.getCurrentSession();
	
	private ABSResourceBundle res;
	
	/**
	 * Writer whose write(String) also ends the line, forwards it as a progress message and
	 * flushes.
	 */
	private OutputStreamWriter log;
	
	private ProxyCallbackProgressListener proxyPL;
	
	/**
	 * Reset to 0 at the start of each doRecalculate and reported as the total at the end.
	 */
	private int noOfProcessedItems;
	
	/**
	 * Copied from the doRecalculate argument so processOneUniqueItem can skip the database update.
	 */
	private boolean isTestRun;
	
	private IPDUniqueItem pdUniqueItem;
	
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	

	/**
	 * Recalculates the end date for rent of the unique items within the given ranges.
	 * 
	 * @param pl
	 * @param minCustomer
	 * @param maxCustomer
	 * @param minProduct
	 * @param maxProduct
	 * @param minSize
	 * @param maxSize
	 * @param minDate
	 * @param maxDate
	 * @param isTestRun
	 * @param residualvalueschemeID
	 * @throws ServerArchipelException
	 */
	public void  doRecalculate(CallbackObject pl, long minCustomer, long maxCustomer,
			String minProduct, String maxProduct, String minSize, String maxSize, 
			Date minDate, Date maxDate, boolean isTestRun, long residualvalueschemeID)
		throws ServerArchipelException {
		
	// The process is started before the try block, so an error here is not handled below.
	if (pl != null) {
		proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
	} else {
		proxyPL = null;
	}		

		try {
			   res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
		
			   // The log goes to the processes subfolder of the log folder, named with the current
			   // timestamp so each run gets its own file.
			   String path2 = ABSFolders.getInstance().getLogFolder()
				+ File.separatorChar + "processes" + File.separatorChar
				+ "RecalculateEndDateForRent_" + ABSStringUtils.getTimestampToString(new java.sql.Timestamp(System.currentTimeMillis()))
				+ ".txt";

			   // every write is one line, also shown as progress message
			   log = new OutputStreamWriter(
				new FileOutputStream(path2), StandardCharsets.UTF_8) {

				// Appending CRLF and flushing per call makes each write one complete line on disk;
				// writing "\r\n" yields an empty line.
				@Override
				public void write(String str) throws IOException {
					super.write(str);
					super.write("\r\n");
					if (proxyPL != null) {
						proxyPL.setMessage(str);
						}
					flush();
				}
			};
		
			log.write(res.getString("msgRecalculationOfEndRentDate"));
			// Labels are padded to 22 characters so the values line up.
			log.write(ABSStringUtils.rightPad(res.getString("msgDateTime")+":", 22, ' ') + new java.sql.Timestamp(System.currentTimeMillis()));
			log.write(ABSStringUtils.rightPad(res.getString("msgSystemuser")+":", 22, ' ') + session.getSysUserProfile().getName());
			// Only the minimum of each range is checked; a null maximum is printed as "null".
			if (minDate != null) {
				log.write(ABSStringUtils.rightPad(res.getString("msgFromLastIssueDate")+":", 22, ' ')
					+  ABSStringUtils.rightPad(minDate.toString(), 16, ' ') + " to " + maxDate);
			}
			// -1 means no customer range was given.
			if (minCustomer != -1) {
				log.write(ABSStringUtils.rightPad(res.getString("msgFromCustomer")+":", 22, ' ')
					+  ABSStringUtils.rightPad(String.valueOf(minCustomer), 16, ' ') + " to " + maxCustomer);
			}
			if (minProduct != null) {
				log.write(ABSStringUtils.rightPad(res.getString("msgFromProduct")+":", 22, ' ')
					+  ABSStringUtils.rightPad(minProduct, 16, ' ') + " to " + maxProduct);
			}
			if (minSize != null) {
				log.write(ABSStringUtils.rightPad(res.getString("msgFromSize")+":", 22, ' ')
					+  ABSStringUtils.rightPad(minSize, 16, ' ') + " to " + maxSize);
			}
			
			log.write("\r\n");
			if (isTestRun) {
				// The extra CRLF plus the appended one leaves a blank line after the test-run
				// notice.
				log.write(res.getString("msgTestRun")+ "\r\n");
				}
			
			noOfProcessedItems = 0;
			this.isTestRun = isTestRun;
			// this is handed to the data access together with all range arguments and the residual
			// value scheme ID.
			pdUniqueItem.recalculateEndDateForRent(minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize, minDate, maxDate, residualvalueschemeID, this);
			
			log.write(ABSStringUtils.rightPad("", 128, '-'));
			log.write(res.getString("msgTotalNumberItems") + ": " + noOfProcessedItems);
			
		} catch (ProcessCancelledException pce) {
			// Cancellation reaches the caller, while other exceptions are reported and not
			// rethrown.
			throw pce;
		} catch (Exception ex) {
			if(proxyPL != null) {
				proxyPL.setErrorMessage("Error " + ex.getMessage());
				}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The log is closed and the process ended on every path.
			try {
				if (log != null) {
					log.close();
				}
			} catch (Exception logex) {
				ExceptionHandlerServer.handle(logex);
			}
			if(proxyPL != null) {
				proxyPL.endProcess(session);
				}		
			}
		}									 
	
	
	/**
	 * Writes the column headers of the log file.
	 * 
	 * @throws IOException
	 */
	public void writeHeaderInformationoLogFile(int numberOfItemsToProcess) throws IOException {
		if (proxyPL != null) {
			proxyPL.setNoOfUnitsBar(numberOfItemsToProcess);
		}
		
		// Loads messages if they have not been loaded yet; the log must still be open.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
			}
		
		// Eight columns of 16 characters make 128, matching the dash rule below.
		log.write(
		ABSStringUtils.rightPad(res.getString("msgSPCustomer"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("msgSPWearer"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("msgSPProduct"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("Size1"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("msg_repl_Fin_Meth_"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("ID_Code"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("msgOldDate"), 16, ' ')
		+ ABSStringUtils.rightPad(res.getString("msgNewDate"), 16, ' ')
		);
		
		log.write(ABSStringUtils.rightPad("", 128, '-'));
		}
		
	/**
	 * Logs one unique item and, unless the run is a test run, stores its new end date for rent.
	 * 
	 * @throws IOException
	 */
	public void processOneUniqueItem(UniqueItemNonPool ui) throws IOException, ServerArchipelException{
		if (proxyPL != null) {
			proxyPL.incrementBar();
			}
		noOfProcessedItems++;
		
		// Any null customer, wearer, size, finishing method or date in this chain throws before
		// the item is stored; the counter and bar have already advanced.
		log.write(ABSStringUtils.rightPad(String.valueOf(ui.getCustomer().getNumber()), 16, ' ')
			+ ABSStringUtils.rightPad(String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()), 16, ' ')
			+ ABSStringUtils.rightPad(ui.getProduct().getCode(), 16, ' ')
			+ ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 16, ' ')
			+ ABSStringUtils.rightPad(ui.getFinishingMethod().getCode(), 16, ' ')
			+ ABSStringUtils.rightPad(String.valueOf(ui.getPrimaryID()), 16, ' ')
			+ ABSStringUtils.rightPad(ui.getUniqueItemFixedInfo().getLastIssueDate().toString(), 16, ' ')
			+ ABSStringUtils.rightPad(ui.getUniqueItemFixedInfo().getEndDateFullRent().toString(), 16, ' ')
			);
		
		
		// The new end date is written to the UniqueItemFixedInfo row with this item's
		// UniqueItem_ID, unless the run is a test run.
		if (!isTestRun) {
			// The value logged as the new date is the same one written here.
			pdUniqueItemFixedInfo.updateColumn("UniqueItemFixedInfo",
				"UniqueItem_ID", Long.valueOf(ui.getID()),
				"endDateFullRent", ui.getUniqueItemFixedInfo().getEndDateFullRent(), 1);
		}
		}
	}
