package obvatia.dal.transactiondebug;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.PropertiesChecked;

import java.io.IOException;

/**
 * Watches the TRANSACTIONDEBUG setting of the absserver.properties and switches the transaction logging on or off. 
 */
public class TransactionDebugProperties
{
  private boolean transactionDebugEnabled = false;
  /**
   * Loaded again on every refresh, so edits to absserver.properties take effect without a restart.
   */
  private final PropertiesChecked prop = new PropertiesChecked(null);
  private String configFolder;

  /**
   * Constructor.
   */
  public TransactionDebugProperties()
  {
    configFolder = ABSFolders.getInstance().getConfigFolder();
    //load the properties into memory
    refresh();
  }
  
  /**
   * Start a thread that checks the properties every 30 seconds and applies any changes
   */
  public void startMonitoring()
  {
    MonitorPropertiesRefresh monitorPropertiesRefresh = new MonitorPropertiesRefresh();
    monitorPropertiesRefresh.start();
  }
  
  
  /**
   * Refresh the properties file from disk.
   */
  public void refresh()
  {
    String transactionDebug;
    try
    {
      // reload the details
      prop.load(configFolder + "absserver.properties");
      transactionDebug = prop.getProperty("TRANSACTIONDEBUG", "");
      if ("YES".equalsIgnoreCase(transactionDebug))
      {
        // The flag remembers the last applied state, so logging is enabled or disabled only when
        // TRANSACTIONDEBUG changes, not again on each refresh.
        if(!transactionDebugEnabled)
        {
          transactionDebugEnabled = true;
          try
          {
            TransactionDebugLogger.getInstance().enableLogging(true);
          }
          catch (ServerArchipelException e)
          {
        	ExceptionHandlerServer.addToLog(e.getMessage()); 
          }
        }
      }
      else
    	  //Turn off logging
        if(transactionDebugEnabled)
        {
          transactionDebugEnabled = false;
          try
          {
            TransactionDebugLogger.getInstance().enableLogging(false);
          }
          catch (ServerArchipelException e)
          {
        	ExceptionHandlerServer.addToLog(e.getMessage()); 
          }
        }
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Thread that refreshes the properties every 30 seconds until it is interrupted.
   */
  class MonitorPropertiesRefresh extends Thread
  {
    @Override
    public void run()
    {
      try
      {
        // Loops until interrupted; restoring the interrupt flag lets the caller see why the thread
        // ended.
        while (true)
        {
          /*
           * Sleep for 30 seconds.
           */
          Thread.sleep(30 * 1000);
          refresh();
        }
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
      }
    }
  }
}
