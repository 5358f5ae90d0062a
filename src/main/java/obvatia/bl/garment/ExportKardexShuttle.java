/*
 * Appends the lines of a purchase order, as fixed-width records, to SHUTTLE_PO.EXP in the folder
 * named by the plant's EXPDIRSTOCKHANDLING setting, and writes a timestamped processing log
 * alongside. The constructor picks the output charset once from EXPORTCHARSET. exportPurchaseOrder
 * opens the log, resolves the folder and file, opens an appending writer in that charset and
 * passes it to exportToFile. exportToFile loads the supplier and the order lines and writes one
 * CRLF-terminated record per line. The finally block closes the writers and the log and deletes
 * the export file if it is still empty. showMessage skips a null log writer and only logs its own
 * write errors.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportKardexShuttle implements MethodObject{

	private Session				session		= AppServer.getCurrentSession();
	private ABSResourceBundle 	res			= ABSResourceBundle.getBundle("ExportKardexShuttle_Res");
	private Charset				asciiCharset;
	private static final String CRLF 		= "\r\n";
	
	private IPDSupplier				pdSupplier;
	private IPDPurchaseOrderLine	pdPurchaseOrderLine;
	
	/** Determines the export charset from the EXPORTCHARSET system setting.
	 * @throws ServerArchipelException
	 */
	public ExportKardexShuttle() throws ServerArchipelException{

		// If the setting cannot be read, the error is logged and 0 is used.
		// getCharsetForSystemSetting maps the value to the charset name given to Charset.forName.
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET" );
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
			chset = 0;
		}  
		String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);

	}

	/** 
	 * Appends the lines of the purchase order to the SHUTTLE export file,
	 * one fixed-width line per purchase order line.
	 */
	public void exportPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {	
		FileWriter logProcessing 	= null;
		FileOutputStream fos	 	= null;
		OutputStreamWriter osw		= null;

		String printFileName = "SHUTTLE_PO.EXP";
		File directory = null;
		File file = null;
		
		try {
			try {
				// The log file gets a per-minute timestamped name built by createLogFile. If it
				// cannot be opened, the FileNotFoundException goes to the server handler.
				logProcessing = new FileEncodingWriter(createLogFile("ExportKardexShuttlePurchaseOrder"));
			} catch (FileNotFoundException fe) {
				ExceptionHandlerServer.handle(fe);
			}
			String dirPath = "";
			try {
				dirPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),	"EXPDIRSTOCKHANDLING");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPDIRSTOCKHANDLING");
				dirPath = null;
			}
			// A blank setting only writes a log message; processing still goes on to the folder
			// check.
			if ( dirPath != null && "".equals(dirPath.trim()) ) {
				showMessage(logProcessing, res.getString("msgNoExpDirectory"));
			}
			try {
				ABSFileUtils.checkFolderExists(dirPath);
			} catch (FileNotFoundException e) {
				showMessage(logProcessing, res.getString("msgNoExpDirectory"));
				ExceptionHandlerServer.handle(e);
			}
			if ( dirPath != null ) {
				// A trailing separator is added when missing, so "/exp" becomes "/exp/" before the
				// file is resolved inside it.
				if (! dirPath.substring(dirPath.length() - 1, dirPath.length()).equals(File.separator))
					dirPath = dirPath + File.separator;
				directory = new File(dirPath);
				file = new File(directory, printFileName);
			}
			try {
				if ( !(file.exists()) ) file.createNewFile();
			} catch(Exception ex) {
				showMessage(logProcessing, res.getString("msgCannotCreate") + " " + printFileName + " " + ex.getMessage());
				ExceptionHandlerServer.handle(ex);
			} 
			// The stream opens in append mode, so each call adds records after whatever the file
			// already holds.
			fos = new FileOutputStream(file.getAbsolutePath(), true);
			osw = new OutputStreamWriter(fos, asciiCharset);
			exportToFile(osw, logProcessing, po, file.getAbsolutePath());
		} catch (RuntimeException e){
			throw e;
		} catch ( Exception ex ) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try { 
				if(osw != null)	osw.close();
				if(fos != null) fos.close();
				// Only a file of zero length is deleted, so a run that writes no records leaves no
				// empty file, but content from earlier runs is kept.
				if(file != null && file.length() < 1) file.delete();
				closeLog(logProcessing);
			}  catch ( Exception ex ) {
				ExceptionHandlerServer.handle(ex);
			} 
		}
	}

	/**
	 * The dirPath argument receives the export file's absolute path and is only written to the
	 * log. Read and write errors are logged and swallowed, so the caller carries on to its
	 * cleanup.
	 */
	private void exportToFile(OutputStreamWriter osw, FileWriter log, PurchaseOrderHeader po, String dirPath ) {
		String 			line 	="";
		PurchaseOrderLine 	pol		= null;
		ArrayList		lines	= null;
		int				counter = 0;
		
		showMessage(log, res.getString("logStartExport"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(ABSCalendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, res.getString("logdirPath") + dirPath);
		showMessage(log, res.getString("logExportPo") + " " + po.getPurchaseOrderNumber());
		try {
			pdSupplier.loadInfo(po.getSupplier());
			lines = pdPurchaseOrderLine.getPurchaseOrderLinesForExportKardexShuttle(po.getID());
			if ( lines != null) { 
				Iterator it2 = lines.iterator();
				while ( it2.hasNext() ) {
					line 	= "";
					pol	= (PurchaseOrderLine)it2.next(); 
					// Each record joins fields with requested widths of 6, 3, 6, 6, 1, 6, 30, 3,
					// 1, 6, 12, 12, 80 and 2, which total 174. Supplier number, PO number and
					// quantity go through rightPadAndTrim; the text fields go through
					// LeftPadAndTrim.
					line += ABSStringUtils.rightPadAndTrim(String.valueOf(po.getSupplier().getSupplierNumber()),6, ' ');
					line += ABSStringUtils.rightPadAndTrim(" ",3, ' ');
					line += ABSStringUtils.rightPadAndTrim(" ",6,' ');
					String poNumber = String.valueOf(po.getPurchaseOrderNumber());
					// Only the last six characters of the PO number are kept, so 1234567 becomes
					// "234567".
					poNumber = poNumber.length() > 6 ? poNumber.substring(poNumber.length()-6, poNumber.length()) : poNumber;
					line += ABSStringUtils.rightPadAndTrim(poNumber,6,' ');
					line += ABSStringUtils.LeftPadAndTrim("J",1,' ');
					line += ABSStringUtils.LeftPadAndTrim(pol.getProduct().getCode(),6,' ');
					line += ABSStringUtils.LeftPadAndTrim(pol.getProduct().getDescription(session.getCurrentLanguage()).getDescription(),30,' ');
					line += ABSStringUtils.LeftPadAndTrim(pol.getSizeDefinition().getCode(),3,' ');
					line += ABSStringUtils.LeftPadAndTrim("N",1,' ');
					line += ABSStringUtils.rightPadAndTrim(String.valueOf(pol.getQuantityOrdered()),6,' ');
					line += ABSStringUtils.rightPadAndTrim(" ",12,' ');
					line += ABSStringUtils.rightPadAndTrim(" ",12,' ');
					line += ABSStringUtils.LeftPadAndTrim(po.getRemark(),80,' ');
					line += ABSStringUtils.rightPadAndTrim(" 3",2,' ');

					// Flushing after each record means records written before a later write error
					// are already passed to the output stream.
					osw.write(line + CRLF);
					osw.flush();
					showMessage(log, res.getString("logExportPol") + " " + pol.getProduct().getCode() );
					counter ++;
				}
				// The counter logged here is the number of records written, one per purchase order
				// line.
				showMessage(log, res.getString("Exported") + " " +  String.valueOf(counter));
				showMessage(log, "");
			} else { 
				
				showMessage(log, res.getString("noPOL") + " " + po.getPurchaseOrderNumber() );
			}
		} catch(ServerArchipelException ser) {
			ExceptionHandlerServer.handleWithLogOnly(ser, "Error in reading purchase order lines");
		} catch (IOException ie) {
			ExceptionHandlerServer.handleWithLogOnly(ie, "Error in writing to  SHUTTLE file");
		}
	}


	//Logging procedures
	protected File createLogFile(String fileName) {
		// The name is fileName + "_" + a yyyyMMdd_HHhmm stamp + ".txt", placed in a "processes"
		// folder under the log folder. Two runs started in the same minute get the same name.
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String logMask = sdf.format(cal.getTime());
		fileName += ("_" + logMask + ".txt");
		String folder =  ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * A null writer, which happens when the log could not be opened, makes this a no-op. A write
	 * failure is logged rather than thrown.
	 */
	protected static void showMessage(FileWriter fw, String message) {
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Can not wirte");
			}
		}
	}

	protected static void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + CRLF);
	}

	/**
	 * Closing errors are only logged, so cleanup in the caller's finally block is not cut short
	 * here.
	 */
	private void closeLog(FileWriter fw) {
		try {
			if (fw!=null) {
				fw.close();
			}
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
		}
	}

}
