package obvatia.dal.transactiondebug;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.TransactionDebugParameters;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * This is a singleton class used to decide whether a SQL should be logged in the ExecutedTransactionsLog file or not.
 */
public class TransactionDebugLogger
{
  public static final String FILENAMEPREFIX = "ExecutedTransactionsLog_";


  private static TransactionDebugLogger logger = null;

  private boolean enabledLogging = false;
  private String systemUserName;
  private String[] exclude; // table or view or procedure or function name
  private String excludeStringRepresentation;
  private long executionTimeMin; //Minimum (milliseconds=short transaction)
  private boolean showRowCount; // Yes or No
  private boolean showResultSet; // Yes or No
  private long showResultSetMaxLimit; // number of rows to be displayed
  private long showGroupedExecutionTimeMin; //Minimum (milliseconds=short transaction)
  private long showGroupedCountMin; //Minimum
  private long showGroupedMaxEntries; //Maximum
  private boolean showDetails; // Yes or No
  private boolean showDetailsAsRow;
  private boolean showDetailsBeforeExecution;

  
  // when set, only statements containing one of these values are logged
  private String[] include;
  private String includeStringRepresentation;

  /**
   * Initializes private variables
   */
  private void initialize()
  {
	// set default (also avoids NPE when the settings are not in the absserver.properties).
    setDefaultValues();
    
	// start monitoring of the absserver.properties: transactionDebug can be switched on/off without restart
    TransactionDebugProperties transactionDebugProperties = new TransactionDebugProperties();
    // The monitor starts only after the defaults are set, so a refresh that enables logging finds
    // every field already filled.
    transactionDebugProperties.startMonitoring(); 
  }
 
  /**
   * Returns the single instance of this static class.
   */
  public static TransactionDebugLogger getInstance()
  {
    // Lazy creation is not synchronized, so concurrent first calls can build and initialize two
    // instances, each starting its own monitor thread.
    if (logger == null)
    {
      logger = new TransactionDebugLogger();
      logger.initialize();
    }
    return logger;
  }
  
  /**
   * Enables or disables logging using the settings of the absserver.properties.
   * 
   * @param enableLogging set true for enabling logging, and false for disabling logging
   */
  public void enableLogging(boolean enableLogging) throws ServerArchipelException, IOException
  {
	  enableLogging(enableLogging, null, null, false, null);
  }
  
  /**
   * Enables logging (reading the settings and writing them into a new log file) or disables logging
   * (writing the tracked statements if needed and closing the log file).
   * @param enableLogging
   * @param aSystemUserName system user to log, used when no TransactionDebugParameters overrule the settings
   * @param aFileName name of the log file
   * @param overrule - indicates if the absserver.properties settings should be replaced by the given TransactionDebugParameters
   * @param tdp
   * @throws ServerArchipelException
   * @throws IOException
   */
  public void enableLogging(boolean enableLogging, String aSystemUserName, String aFileName, boolean overrule, TransactionDebugParameters tdp) throws ServerArchipelException, IOException
  {
    // Overruling while logging is already on first closes the current log and flushes tracked
    // statements before the new settings open a fresh log.
    if (overrule && enabledLogging)
    {
      // first disable logging
      enableLogging(false);
    }
    enabledLogging = enableLogging;
    if (enabledLogging)
    {
      try
      {
        setSystemUserName(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSYSTEMUSER", ""));
        //if normal execution explicitly exclude DBMS_SESSION and DUAL
	    if(tdp!=null)
	    {
        	setExclude(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGEXCLUDE",""));
	    }
	    else
	    {
        	setExclude(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGEXCLUDE", "DBMS_SESSION; DUAL "));
	    }
        setInclude(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGINCLUDE",""));
        setExecutionTimeMin(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGEXECUTIONTIMEMIN", ""));
        setShowRowCount(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWROWCOUNT", "NO"));
        setShowDetails(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWDETAILS", "NO"));
        setShowDetailsAsRow(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWDETAILSASROW", "NO"));
        setShowDetailsBeforeExecution(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWDETAILSBEFOREEXECUTION", "NO"));
        setShowResultSet(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWRESULTSET", "NO"));
        setShowResultSetMaxLimit(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWRESULTSETMAXLIMIT", "10"));
        setShowGroupedExecutionTimeMin(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWGROUPEDEXECUTIONTIMEMIN", "0"));
        setShowGroupedCountMin(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWGROUPEDCOUNTMIN", "0"));
        setShowGroupedMaxEntries(ServerMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGSHOWGROUPEDMAXENTRIES", "500"));
      }
      catch (Exception exc)
      {//dont care
      }
      // The given parameters replace every property just read; without them, a non-null user name
      // replaces only the system user.
      if (overrule && tdp!=null)
      {
        setValuesFromTDP(tdp);
      }
      else
        if (aSystemUserName != null)
          systemUserName = aSystemUserName;

      ExceptionHandlerServer.createExecutedTransactionsLog(ABSFolders.getInstance().getLogFolder(), aFileName);
      ExceptionHandlerServer.writeInExecutedTransactionsLog("absserver.properties settings:");

    	// Row display and before-execution display cannot both be on, so row display is forced off
    	// before the settings are written to the log.
    	if(showDetails&&showDetailsAsRow&&showDetailsBeforeExecution)
    	{
    	     ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
             String message = "Note - TRANSACTIONDEBUGSHOWDETAILSASROW and TRANSACTIONDEBUGSHOWDETAILSBEFOREEXECUTION are both set. This is not allowed. TRANSACTIONDEBUGSHOWDETAILSASROW will be forced to NO";
             ExceptionHandlerServer.writeInExecutedTransactionsLog(message);
             ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
             setShowDetailsAsRow("NO");
    	}
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSYSTEMUSER=" + systemUserName);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGEXCLUDE=" + excludeStringRepresentation);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGINCLUDE=" + includeStringRepresentation);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGEXECUTIONTIMEMIN=" + executionTimeMin);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWDETAILS=" + (showDetails ? "YES" : "NO"));
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWDETAILSASROW=" + (showDetailsAsRow ? "YES" : "NO"));
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWDETAILSBEFOREEXECUTION=" + (showDetailsBeforeExecution ? "YES" : "NO"));
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWROWCOUNT=" + (showRowCount ? "YES" : "NO"));
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWRESULTSET=" + (showResultSet ? "YES" : "NO"));
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWRESULTSETMAXLIMIT=" + showResultSetMaxLimit);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWGROUPEDEXECUTIONTIMEMIN=" + showGroupedExecutionTimeMin);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWGROUPEDCOUNTMIN=" + showGroupedCountMin);
        ExceptionHandlerServer.writeInExecutedTransactionsLog("TRANSACTIONDEBUGSHOWGROUPEDMAXENTRIES=" + showGroupedMaxEntries);
        ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
        if (!getShowDetails())
        {
        	ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
            String message = "Note - TRANSACTIONDEBUGSHOWDETAILS is set to NO, details are not logged. Only the grouped statements will be displayed, when the logging is terminated.";
        	ExceptionHandlerServer.writeInExecutedTransactionsLog(message);
            ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
        }
        //Print header for table display
        if (getShowDetails()&&getShowDetailsAsRow())
        {
        	ExceptionHandlerServer.writeInExecutedTransactionsLog(" ");
            String message = DebuggableStatement.getHeader();
        	ExceptionHandlerServer.writeInExecutedTransactionsLog(message);
        }

     }
     else
     {
    	 // The grouped summary is written only while the log is open, so this must run before
    	 // the log is closed; the tracker is then reset so the next session starts empty.
    	 if (!getShowDetails() || getShowDetailsAsRow())
    	 {
    		 ExceptionHandlerServer.writeInExecutedTransactionsLog(SQLTracker.getInstance().display());
    	 }
         SQLTracker.getInstance().reset();
         ExceptionHandlerServer.closeExecutedTransactionsLog();
     }
  }

  /**
   * showDetailsBeforeExecution is not set here, so it keeps the value read from the properties.
   */
  private void setValuesFromTDP(TransactionDebugParameters tdp)
  {
    systemUserName = tdp.getSysUser();
    setExclude(tdp.getExcludedTables());
    setInclude(tdp.getIncludedTables());
    executionTimeMin = tdp.getExecTimeMin();
    showRowCount = tdp.isShowRowCount();
    showResultSet = tdp.isShowResultSet();
    showResultSetMaxLimit = tdp.getShowResultSetMaxLimit();
    showGroupedExecutionTimeMin = tdp.getShowGroupedExecTimeMin();
    showGroupedCountMin = tdp.getShowGroupedCountMin();
    showGroupedMaxEntries = tdp.getShowGroupedMaxEntries();
    showDetails = tdp.isShowDetails();
    showDetailsAsRow = tdp.isShowDetailsRow();
  }

  /**
   * Returns if logging is enabled
   */
  public boolean isEnabled()
  {
    return enabledLogging;
  }


  /**
   * Returns a String representing the system user
   */
  public String getSystemUserName()
  {
    return systemUserName;
  }

  /**
   * Sets system user so that the log will contain only transactions that contain this user
   */
  public void setSystemUserName(String systemUserName)
  {
    this.systemUserName = systemUserName;
  }

  /**
   * Null or empty gives no exclude list; the original text is kept for the log header, with null
   * stored as "".
   */
  public void setExclude(String filter)
  {
	excludeStringRepresentation = filter;
	if(excludeStringRepresentation == null) excludeStringRepresentation = "";
	
    if (filter == null || filter.length() == 0)
    {
      exclude = null;
    }
    else
    {
      Pattern p = Pattern.compile(";");
      exclude = p.split(filter);
    }
  }

  public void setInclude(String filter)
  {
	includeStringRepresentation = filter;
	if(includeStringRepresentation == null) includeStringRepresentation = "";
    if (filter == null || filter.length() == 0)
    {
      include = null;
    }
    else
    {
      Pattern p = Pattern.compile(";");
      include = p.split(filter);
    }
  }
  
  /**
   * Determines whether a statement should be excluded from logging.
   * @param stmt the SQL statement
   * @param systemUserId id of the system user executing the statement
   * @param duration execution time, -1 if not known
   * @return true if the statement should not be logged
   */
  public boolean shouldBeExcluded(String stmt, long systemUserId, long duration)
  {
	// An empty system user name turns the user filter off; any other value logs only statements
	// whose executing user resolves to exactly that name, and a failed or null lookup excludes the
	// statement.
	if(!"".equals(getSystemUserName()))
	{
	  String originator = null;
	  try
	  {
	    originator = AppServer.getInstance().getSysUserName(systemUserId);
	  }
	  catch(Exception e)
	  {
	    //dont care
	  }
	  if(originator == null) return true; //unknown system use means not in the logs!
      if (!originator.equals(getSystemUserName())) return true;
	}
	
    // A minimum of 0 or less disables the time filter, and an unknown duration (-1) is never
    // filtered by time.
    if (executionTimeMin > 0)
    {
      if (duration != -1L)
      {
        if (duration < executionTimeMin) return true;
      }
    }
    String excludeValue = null;
    if (exclude != null)
      for (int i = 0; i < exclude.length; i++)
      {
        excludeValue = exclude[i];
        // An exclude entry matches only as a whole word: the characters on both sides of the first
        // occurrence must not be letters or digits. For example "DUAL" excludes "SELECT 1 FROM
        // DUAL" but not "SELECT * FROM DUAL_X", and only the first occurrence is checked, so a
        // later standalone occurrence is missed.
        int pos = stmt.toUpperCase().indexOf(excludeValue.toUpperCase());
        char before = pos > 0?stmt.toUpperCase().charAt(pos-1):' ';
        // When the match ends at the end of the statement, a space stands in for the following
        // character, so a trailing match still counts as a whole word.
        char after = pos+excludeValue.length( )< stmt.length()?stmt.toUpperCase().charAt(pos+excludeValue.length()):' ';
        if (pos != -1 && (!Character.isLetterOrDigit(before)) && (!Character.isLetterOrDigit(after))) return true; 
      }
      // Include entries match as plain substrings, so "ORDER" also matches "ORDERLINE"; the user,
      // time and exclude rules run first and override any include match.
      String includeValue =null;
      if(include!=null && include.length>0)
      {
        for (int i = 0; i < include.length; i++)
          {
          includeValue = include[i];
          if (stmt.toUpperCase().indexOf(includeValue.toUpperCase()) != -1) return false; //if one was found then allow this transation to pass
          }
        // With a non-empty include list, a statement that matches none of its entries is excluded.
        return(true);//no include was found
      }
    return false;
  }

  public long getExecutionTimeMin()
  {
    return executionTimeMin;
  }

  /**
   * Empty or null means no minimum; a non-numeric value throws NumberFormatException to the
   * caller.
   */
  public void setExecutionTimeMin(String value)
  {
    if (value == null || value.length() == 0)
      executionTimeMin = 0;
    else
      executionTimeMin = Long.parseLong(value);
  }

  /**
   * A null value leaves the current setting unchanged; any value other than YES, in any case,
   * turns it off.
   */
  public void setShowResultSet(String value)
  {
    if (value != null)
      if ("YES".equalsIgnoreCase(value))
        showResultSet = true;
      else
        showResultSet = false;
  }
  
  public void setShowRowCount(String value)
  {
    if (value != null)
      if ("YES".equalsIgnoreCase(value))
        showRowCount = true;
      else
        showRowCount = false;
  }

  public void setShowDetails(String value)
  {
    if (value != null)
      if ("YES".equalsIgnoreCase(value))
        showDetails = true;
      else
        showDetails = false;
  }
  
  /**
   * The empty-value default here (100) differs from the properties default of 10 used in
   * enableLogging.
   */
  public void setShowResultSetMaxLimit(String value)
  {
    if (value == null || value.length() == 0)
      showResultSetMaxLimit = 100;
    else
      showResultSetMaxLimit = Long.parseLong(value);
  }

  public boolean getShowResultSet()
  {
    return showResultSet;
  }

  public long getShowResultSetMaxLimit()
  {
    return showResultSetMaxLimit;
  }

  public boolean getShowRowCount()
  {
    return showRowCount;
  }

  public boolean getShowDetails()
  {
    return showDetails;
  }
  
  public long getShowGroupedExecutionTimeMin()
  {
	    return showGroupedExecutionTimeMin;
  }

  public void setShowGroupedExecutionTimeMin(String value)
  {
	    if (value == null || value.length() == 0)
		  showGroupedExecutionTimeMin = 500;
	    else
	      showGroupedExecutionTimeMin = Long.parseLong(value);
  }
  
  public long getShowGroupedCountMin()
  {
	    return showGroupedCountMin;
  }

  public void setShowGroupedCountMin(String value)
  {
	    if (value == null || value.length() == 0)
		  showGroupedCountMin = 25;
	    else
	      showGroupedCountMin = Long.parseLong(value);
  }

  public long getShowGroupedMaxEntries()
  {
	    return showGroupedMaxEntries;
  }

  public void setShowGroupedMaxEntries(String value)
  {
	    if (value == null || value.length() == 0)
	      showGroupedMaxEntries = 200;
	    else
	      showGroupedMaxEntries = Long.parseLong(value);
  }
  
  
  public boolean getShowDetailsAsRow(){return showDetailsAsRow;}
  public void setShowDetailsAsRow(String value)
  {
    if (value != null)
      if ("YES".equalsIgnoreCase(value))
        showDetailsAsRow = true;
      else
    	  showDetailsAsRow = false;
  }

  /*
   * sets the default values of the properties
   */
  private void setDefaultValues()
  {
    systemUserName = "";
    setExclude(null);
    executionTimeMin = 0;
    showRowCount = false;
    showResultSet = false;
    showResultSetMaxLimit = 10;
    showGroupedExecutionTimeMin = 0;
    showGroupedCountMin = 0;
    showGroupedMaxEntries = 500;
    showDetails = false;
    showDetailsAsRow = false;
    setInclude(null);
  }
  
  public boolean getShowDetailsBeforeExecution(){return showDetailsBeforeExecution;}
  
  public void setShowDetailsBeforeExecution(String value)
  {
    if (value != null)
      if ("YES".equalsIgnoreCase(value))
        showDetailsBeforeExecution = true;
      else
    	  showDetailsBeforeExecution = false;
  }
}
