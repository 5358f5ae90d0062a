/*
 * Runs one time-limited diagnostic session on the application server. start copies the capture
 * flags from a configuration, takes "begin" thread and heap dumps, enables aspect, scan and
 * transaction debug logging, optionally exports system settings, and starts a Timer that receives
 * this object as its Stoppable. stop reverses that logging, takes "end" dumps and calls
 * zipDiagnosticFiles, which bundles the session files and open log files into one archive named
 * from the session ID, then deletes the session-only files. The started flag, the ID, the flags
 * and the file names are set by start and read by stop, so stop only acts after a start.
 */
package obvatia.diagnostics;

import obvatia.bl.session.AppServer;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.diagnostics.aspectj.AspectUtils;
import obvatia.diagnostics.aspectj.OurLogger;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class ServerDiagnostics implements Stoppable{

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static ServerDiagnostics instance = null;
	
	/**
	 * started makes a second start or a second stop return without effect; id is the session ID
	 * used in every file name.
	 */
	private boolean started;	private String id;
	private Timer timer;
	
	private String fileNameThreadDumpBegin;
	private String fileNameThreadDumpEnd;
	private String fileNameHeapDumpBegin;
	private String fileNameHeapDumpEnd;
	private String fileNameExportSystemSettings;
	/**
	 * Holds the paths returned by the settings export; it is not assigned when the export is off
	 * or throws.
	 */
	private List<String> filesPlantsSystemSettings;
	
	/**
	 * Copied from the configuration at start, so stop disables exactly the features that start
	 * enabled.
	 */
	private boolean serverHeapStart;
	private boolean serverThreadStart;
	private boolean transactionLogStart;
	private boolean scansLoggingStart;
			
	private ServerDiagnostics()
	{
		started = false;
		id = "";
		timer = null;
	}
	
	
	public static ServerDiagnostics getInstance()
	{
		if(instance == null)
		{
			instance = new ServerDiagnostics();
		}
		
		return instance;
	}
	
	public void start(String id, String user, long maximumDuration, ApplicationServerDiagnosticsConfiguration applicationServerDiagnosticsConfiguration)
	{
		if(started == true)
			return;
		
		this.serverHeapStart = applicationServerDiagnosticsConfiguration.isServerHeapStart();
		this.serverThreadStart = applicationServerDiagnosticsConfiguration.isServerThreadStart();
		this.transactionLogStart = applicationServerDiagnosticsConfiguration.isTransactionLogStart();
		this.scansLoggingStart = applicationServerDiagnosticsConfiguration.isScansLogStart();
		
		this.id = id;
		
		started = true;	
		
		// File names are built by plain concatenation. For example, ID "42" gives logFolder +
		// "threaddump-42-begin.tdump".
		final String logFolder = ABSFolders.getInstance().getLogFolder(); 
		
		AspectUtils.setLogFolder(logFolder);
		AspectUtils.setEnabled(true);
		
		fileNameThreadDumpBegin = logFolder + "threaddump-" + id + "-begin.tdump";
		fileNameThreadDumpEnd = logFolder + "threaddump-" + id + "-end.tdump";
		fileNameHeapDumpBegin = logFolder + "heapdump-" + id + "-begin.hprof";
		fileNameHeapDumpEnd = logFolder + "heapdump-" + id + "-end.hprof";
		fileNameExportSystemSettings = logFolder + File.separatorChar;
		
				
		if(serverThreadStart)
			Diagnostics.createThreadDump(fileNameThreadDumpBegin);
		if(serverHeapStart)
			Diagnostics.createHeapDump(fileNameHeapDumpBegin, false);
		if(scansLoggingStart)
			AppServer.getInstance().enableScansExtralogging(true);
		if(applicationServerDiagnosticsConfiguration.isExportSystemSettings())
		{
			try 
			{
				filesPlantsSystemSettings = AppServer.getInstance().exportSystemSettings(fileNameExportSystemSettings);
			} 
			catch (Exception e) 
			{
				// handle may itself throw; that is swallowed too, so start carries on after a
				// failed export.
				try {
					ExceptionHandlerServer.handle(e);
				} catch (ServerArchipelException e1) {
					;
				}
			}
		}
				
		try
		{
			// Failures enabling transaction logging are ignored, and the session still starts.
			if(transactionLogStart)
				TransactionDebugLogger.getInstance().enableLogging(true, user, id, true, applicationServerDiagnosticsConfiguration.getTransactionDebugParameters());
		}
		catch(IOException e)
		{
			;//ignore
		}
		catch(ServerArchipelException e){
			;// ignore
		}
		
		// The timer is given the maximum duration and this object, through which it can end the
		// session.
		this.timer  = new Timer(maximumDuration, this);
		this.timer.start();		
	}
	
	
	public synchronized void stop()
	{
		if(started == false)
			return;
		
		// Cleared first, so a concurrent or repeated stop returns at the guard above.
		started = false;
		
		this.timer.requestStop();
		
		AspectUtils.setEnabled(false);
		
		if(scansLoggingStart)
			AppServer.getInstance().enableScansExtralogging(false); 
		
		try{
			if(transactionLogStart)
				TransactionDebugLogger.getInstance().enableLogging(false);
		}
		catch(IOException e){
			;// ignore
		}
		catch(ServerArchipelException e){
			;// ignore
		}
		
		
		OurLogger.reset();
		
		
		if(serverThreadStart)
			Diagnostics.createThreadDump(fileNameThreadDumpEnd);
		if(serverHeapStart)
			Diagnostics.createHeapDump(fileNameHeapDumpEnd, false);
		
		// Runs after the end dumps, so they are included in the archive.
		zipDiagnosticFiles();
	}

	/**
	 * Lists every candidate file, including dumps that were never taken, and zips them. It then
	 * deletes only the session files, leaving the server error log and the appender logs in place.
	 */
	protected void zipDiagnosticFiles()
	{
        final String logFolder = ABSFolders.getInstance().getLogFolder();

        List<String> files = new ArrayList<String>();

        final String aspectjLog = logFolder + "aspectj.log";
        files.add(aspectjLog);

        final String serverErrorLog = logFolder + ExceptionHandler.getFileName("", "ServerErrorLog");
        files.add(serverErrorLog);

	  
        // The transaction log is named from the session ID; for example, ID "42" gives
        // "ExecutedTransactionsLog_42.log".
        final String transactionDebugLog = logFolder + "ExecutedTransactionsLog_" + id + ".log";
        files.add(transactionDebugLog);

        files.add(fileNameThreadDumpBegin);
        files.add(fileNameThreadDumpEnd);
        files.add(fileNameHeapDumpBegin);
        files.add(fileNameHeapDumpEnd);
        if(!ABSSystemUtils.isEmpty(filesPlantsSystemSettings))
        	files.addAll(filesPlantsSystemSettings);
        
        // Other logs
        @SuppressWarnings("unchecked")  // log4j returns a raw Enumeration
		Enumeration<Appender> logAppenders = Logger.getRootLogger().getAllAppenders();
        // Adds the file of each FileAppender on the root logger, so every active file log goes
        // into the archive.
        while (logAppenders.hasMoreElements())
        {
            final Appender appender = logAppenders.nextElement();
            if (appender instanceof FileAppender)
            {
                files.add(((FileAppender)appender).getFile());
            }
        }
          
        try
        {
        	ABSFileUtils.zipFiles(files, logFolder + Diagnostics.getApplicationServerDiagnosticsFileZipName(this.id));
      
        	// Each file is checked for existence before it is deleted, because dumps or logs may
        	// not have been produced.
        	if(new File(aspectjLog).exists())
        		new File(aspectjLog).delete();
        	if(new File(transactionDebugLog).exists())
        		new File(transactionDebugLog).delete();
        	if(new File(fileNameThreadDumpBegin).exists())
        		new File(fileNameThreadDumpBegin).delete();
        	if(new File(fileNameThreadDumpEnd).exists())
        		new File(fileNameThreadDumpEnd).delete();
        	if(new File(fileNameHeapDumpBegin).exists())
        		new File(fileNameHeapDumpBegin).delete();
        	if(new File(fileNameHeapDumpEnd).exists())
        		new File(fileNameHeapDumpEnd).delete();
        
        	if(!ABSSystemUtils.isEmpty(filesPlantsSystemSettings))
        	{
	        	for(String s : filesPlantsSystemSettings)
	        	{
	        		if(new File(s).exists())
	            		new File(s).delete();
	        	}
        	}
        }
        catch (FileNotFoundException e) 
        {
        	;// these are our files, they shall exist, ignore here 
        } 
        catch (IOException e) 
        {
        	;// these are just diagnostic files, ignore here 
        }
	}
	
	
}
