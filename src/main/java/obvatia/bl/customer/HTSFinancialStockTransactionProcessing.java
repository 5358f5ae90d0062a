/*
 * Runs the scheduled HTS financial export for one plant process. readSystemSettings fills the
 * shared fields for the directory, file name, charset and file operation mode, so it must run
 * before checkExportDirectory, prepareExportFile, prepareTempFile and moveFromTempToExport, which
 * all read those fields. runExportProcess calls them in that order, then has pdPlantProcess write
 * the lines into the temporary file and timestamp the exported IDs. Finally it appends the
 * temporary file to the export file. runCollectProcess is separate and only hands the plant
 * process to pdPlantProcess.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 * Exports the HTS financial stock transactions into the file given in the system settings.
 * The lines are written to a temporary file first, which is then appended to the export file.
 */
@Service
@Scope(value="prototype")
public class HTSFinancialStockTransactionProcessing implements MethodObject{

	/**
	 * Loaded once for the class with no locale argument, so every instance shares the same bundle.
	 */
	protected static final ABSResourceBundle res = ABSResourceBundle.getBundle("HTSFinancialStockTransactionProcessing_Res"); //$NON-NLS-1$
	
	/**
	 * Captured when the instance is created; it can be null, which logHeader checks before
	 * printing the user.
	 */
	private Session session = AppServer.getCurrentSession();	
	
	private Charset asciiCharset;
	private String charsetName;
	
	private String expFileName;
	private String expDir;
	
	/**
	 * Only CREATE_ONLY is tested in prepareExportFile, so any other value lets new lines be
	 * appended to an existing export file.
	 */
	private int settingFileOperationAllowed;
	
	
	public static final int APPEND = 0;
	public static final int CREATE_ONLY = 1;
	
	public static final String CRLF = "\r\n"; //$NON-NLS-1$
	public static final String SPACE = " ";   //$NON-NLS-1$
	public static final String DOT = ".";   //$NON-NLS-1$
	public static final String TAB = "\t";    //$NON-NLS-1$
	public static final String COLON = ":";   //$NON-NLS-1$
	public static final String SEPARATOR = "-------------------------------------------------------------------------------------------------------------------"; //$NON-NLS-1$
	
	private IPDPlantProcess pdPlantProcess;
		
	/**
	 * Copies the temporary file into the export file in 4096-byte chunks, opening the target in
	 * append mode so its existing content is kept. The temporary file is deleted in the finally
	 * block whether or not the copy succeeds.
	 */
	private void moveFromTempToExport() throws IOException {
		
        File srcFile = new File(expDir, "temp_" + expFileName); //$NON-NLS-1$
        File dstFile = new File(expDir, expFileName);
        
	    InputStream source = null;
	    OutputStream dest = null;   
	    try {
	        source = new FileInputStream(srcFile);
	        dest = new FileOutputStream(dstFile, true);
	        byte[] buf = new byte[4096];
	        int len;
	        // read returns -1 at the end of the stream, which ends the loop.
	        while ((len = source.read(buf)) > 0) {
	        	dest.write(buf, 0, len);
	        }   
	    } finally {
	    	source.close();
	    	dest.close();
	    	Files.delete(srcFile.toPath());
	    }	    
	}//moveFromTempToExport
    
	/**
	 * Any exception in these steps is logged as a stopped export and rethrown as a
	 * ServerArchipelException that carries only the original message.
	 */
	public void runExportProcess(PlantProcess plantProcess) throws Exception {
		FileOutputStream fos = null;
		BufferedWriter tempFile = null;
		File tempFileObj = null;
		ScheduledProcessLogFile log = null;
		ArrayList<Long> lineIDs = new ArrayList<Long>();
		
		long okCount = 0;
		long errorCount = 0;
		
		try {			
			//creating a log-file
			log = new ScheduledProcessLogFile(plantProcess, ""); //$NON-NLS-1$
			logHeader(log);	
				
			// Must come first because it sets expDir, expFileName, asciiCharset and the file
			// operation mode, which all the later steps use.
			readSystemSettings(log, plantProcess.getPlant());	
			//check export directory
			checkExportDirectory(log);
			//prepare export file
			prepareExportFile(log);
			
			tempFileObj = prepareTempFile();
			//open FileOutputStream
			fos = new FileOutputStream(tempFileObj.getAbsolutePath(), true);
			tempFile = new BufferedWriter(new OutputStreamWriter(fos, asciiCharset));
		    
			// The returned list holds the exported line IDs followed by one extra element, the
			// count of error lines.
			lineIDs = pdPlantProcess.exportHTSFinancial(log, tempFile, plantProcess.getPlant().getID());
			// Example: for [11, 12, 13, 2] okCount is 3 and getNoOfErrLines then returns 2,
			// leaving [11, 12, 13].
			okCount = lineIDs.isEmpty() ? 0 : lineIDs.size()-1;
			//the last element of the list is not an id but the number of error lines; it is removed
		    errorCount = getNoOfErrLines(lineIDs);
		    
		    // Runs after getNoOfErrLines has removed the error count, so only line IDs are passed.
		    pdPlantProcess.updateTimestampForHTSFinancial(lineIDs);
		    
		    if (tempFile != null) {
		    	// Closing flushes the BufferedWriter; without it, lines still in the buffer would
		    	// be missing from the copy made next.
		    	tempFile.close();
		    }
		    this.moveFromTempToExport();
		    
			logNoOfLines(log, okCount, errorCount);							
		} catch (Exception ex) {
			log.addMessageLine(res.getString("msgError1") + ' ' + res.getString("msgExportStopped")); //$NON-NLS-1$ //$NON-NLS-2$
			throw new ServerArchipelException(ex.getMessage());
		} finally {
			// All cleanup steps share one try, so an exception in one skips the rest and is only
			// logged.
			try {
				if (log != null) {
					log.end();
				}
				if (tempFile != null) {
					tempFile.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (tempFileObj != null) {
					Files.delete(tempFileObj.toPath());
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ""); //$NON-NLS-1$
			}
		}
	}//runExportProcess
	
	/**
	 * Any response other than 0 is treated as a failure and raised with the msgError text.
	 */
	public void runCollectProcess(PlantProcess plantProcess) throws Exception{
		int response;
		
		response = pdPlantProcess.runCollectProcess(plantProcess);
		if (response != 0){
			throw new Exception(res.getString("msgError")); //$NON-NLS-1$
		}
	}//runCollectProcess
	
	/**
	 * Reuses an existing temporary file rather than replacing it.
	 */
	public File prepareTempFile() throws Exception {
		//System settings must be loaded!
		File file = new File(expDir, "temp_" + expFileName); //$NON-NLS-1$
		if (!file.exists()){
			file.createNewFile();						
		}
		return file;
	}//prepareTempFile
	
	public void prepareExportFile(ScheduledProcessLogFile log) throws Exception {
		//System settings must be loaded!
		File file = new File(expDir, expFileName);
		
		// An existing file under CREATE_ONLY stops the export before anything is written. Under
		// any other mode the file is left as it is.
		if (file.exists()){
			if (this.settingFileOperationAllowed == CREATE_ONLY){		
				log.addMessageLine(messExportStppedForSystemSetting("msgCreateOnly", "EXPFILEOPERATIONFIBUHTS"));	 //$NON-NLS-1$ //$NON-NLS-2$
				throw new Exception(res.getString("msgCreateOnly"));	 //$NON-NLS-1$
			}	
		}
		else {
			file.createNewFile();			
		}				
	}//prepareExportFile
	
	/**
	 * Reads the last element as a Long and removes it from the caller's list, so it must be called
	 * once and only after the export has filled the list.
	 */
	public long getNoOfErrLines(ArrayList lineIDs){
		long count;
		
		count = (Long)lineIDs.get(lineIDs.size()-1);
		lineIDs.remove(lineIDs.size()-1);
		
		return count;
	}//getNoOfErrLines
	
	public void logHeader(ScheduledProcessLogFile log) throws Exception {		
		Date currentDate = new Date(ABSCalendar.getInstance().getTime().getTime());
		// hh gives the hour on a 12-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss"); //$NON-NLS-1$
		log.addMessageLine(res.getString("msgExport")); //$NON-NLS-1$
		log.addMessageLine(""); //$NON-NLS-1$
		log.addMessageLine(res.getString("msgDateTime")+':'+'\t'+sdf.format(currentDate)); //$NON-NLS-1$	
		if (session != null && session.getSysUserProfile() != null) {
		    log.addMessageLine(res.getString("msgUser")+":"+'\t'+'\t'+session.getSysUserProfile().getName()); //$NON-NLS-1$ //$NON-NLS-2$		    
		}
		log.addMessageLine(""); //$NON-NLS-1$	
		
    }//logHeader
	
	public void logNoOfLines(ScheduledProcessLogFile log, long linesOk, long linesErr) throws Exception {    		    	
		// A run with no ok and no error lines logs only the no-transactions message.
		if ((linesOk+linesErr) == 0){
			log.addMessageLine(res.getString("msgNoTrans") + ' ' + res.getString("msgExportStopped"));			 //$NON-NLS-1$ //$NON-NLS-2$
		} 
		else {	    
	    	log.addMessageLine(res.getString("msgTotalLines")+'\t'+'\t'+'\t'+(linesOk+linesErr)); //$NON-NLS-1$
	    	log.addMessageLine(res.getString("msgOkLines")+'\t'+linesOk); //$NON-NLS-1$
	    	log.addMessageLine(res.getString("msgErrLines")+'\t'+'\t'+linesErr); //$NON-NLS-1$
		}
    }//logNoOfLines
	
	public void checkExportDirectory(ScheduledProcessLogFile log) throws Exception {
		try {
			// The FileNotFoundException is rethrown after logging, so runExportProcess stops the
			// export.
			ABSFileUtils.checkFolderExists(expDir);
		} catch (FileNotFoundException fnfe) {
			log.addMessageLine(res.getString("msgNoExpDir"));			 //$NON-NLS-1$
			throw fnfe;
		}
	}//checkExportDirectory
	
	/**
	 * Reading and checking the system settings
	 */
	public void readSystemSettings(ScheduledProcessLogFile log, Plant plant) throws Exception{
		
		int chset=0;
		
		try {
			// A null file name is turned into an exception so that it goes through the same
			// logging and rethrow path as a failed lookup.
			expFileName = AppServer.getInstance().getStringSettingValue(plant, "EXPFILENAMEFIBUHTS");	 //$NON-NLS-1$
			if (expFileName == null) {
				throw new ServerArchipelException("");			 //$NON-NLS-1$
			}
		} catch (Exception ex) {	
			log.addMessageLine(messExportStppedForSystemSetting("msgSettingFileName", "EXPFILENAMEFIBUHTS"));		 //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
		
		try {
			expDir = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRFIBUHTS");
			if (expDir == null) {
				throw new ServerArchipelException("");				 //$NON-NLS-1$
			}
		} catch (Exception ex) {
			log.addMessageLine(messExportStppedForSystemSetting("msgSettingDirectory", "EXPDIRFIBUHTS"));		 //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
		
		try {			
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
			// 32 counts as an invalid setting value
			if (chset == 32) {
				throw new ServerArchipelException("");					 //$NON-NLS-1$
			}
		} catch (Exception ex) {	
			log.addMessageLine(messExportStppedForSystemSetting("msgSettingCharset", "EXPORTCHARSET"));    //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
		// Charset.forName throws if the mapped name is unknown or unsupported; that exception is
		// not logged here and propagates to the caller.
		this.charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		this.asciiCharset = Charset.forName(this.charsetName);
		
		try {
			settingFileOperationAllowed = AppServer.getInstance().getIntSettingValue(plant, "EXPFILEOPERATIONFIBUHTS");
			// As with the charset setting, the value 32 is rejected.
			if (settingFileOperationAllowed == 32) {
				throw new ServerArchipelException("");					 //$NON-NLS-1$
			}
		} catch (Exception ex) {
			log.addMessageLine(messExportStppedForSystemSetting("msgSettingCharset", "EXPFILEOPERATIONFIBUHTS"));		 //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
	
	}//readSystemSettings
	
	/**
	 * Example: resource text "Missing setting " with "EXPDIRFIBUHTS" gives "Missing setting
	 * EXPDIRFIBUHTS."; no space is added between the two parts.
	 */
	private String messExportStppedForSystemSetting(String resMsg, String sysSetting){
    	return res.getString(resMsg) + sysSetting + '.';
    }//messExportStppedForSystemSetting	
}
