/*
 * Labels pooled Oracle JDBC connections with who is using them, by running anonymous PL/SQL blocks
 * that call DBMS_SESSION and DBMS_APPLICATION_INFO, and resets package state between users. The
 * server and session entry points gather a user ID, name, workstation and business unit codes, an
 * optional caller class.method string and the application server host and port. They funnel into
 * the long updateConnectionInfo overload, which turns these into identifier, module and action
 * strings and passes them on to the overload that truncates and executes. Each SQL call catches
 * any exception and only logs it, so tagging does not fail the caller's work.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ExceptionHandler;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; TransactionManager fetches it through Main.getBean right after taking a
 * connection from the pool.
 */
@Repository
public class DatabaseLogging {
    
    /**
     * Starts as a default instance and is swapped whole by the setter; its
     * isLogStackTraceAppServer flag decides whether the caller class and method reach the client
     * info.
     */
    private DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo = new DatabaseSettingsLoggingInfo();
    /**
     * False by default, so the server path drops failures to reach AppServer silently, while the
     * session path logs them regardless of this flag.
     */
    private boolean logAppServerNotCreated;
    
    /**
     * @return the databaseSettingsLoggingInfo
     */
    public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
        return databaseSettingsLoggingInfo;
    }

    /**
     * @param databaseSettingsLoggingInfo the databaseSettingsLoggingInfo to set
     */
    public void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
        this.databaseSettingsLoggingInfo = databaseSettingsLoggingInfo;
    }        
    
    /**
     * Joins class and method with a dot, e.g. "Order" and "save" give "Order.save"; the result
     * becomes the client info and is cut at 64 characters later.
     */
    private String getFormattedStackTracePart(String callerClass, String callerMethodName) {
        return callerClass + "." + callerMethodName;
    }    

    /**
     * Tags a connection used by server work: the user fields go out as -1 and nulls, so both the
     * identifier and the action come out as SERVER.
     */
    public void updateConnectionInfoForServer(java.sql.Connection conn, String callerClass, String callerMethodName){
        //for server session - there is not workstation code and BU code
  
        String partOfStackTrace = null;
        if (databaseSettingsLoggingInfo.isLogStackTraceAppServer())
        {            
          partOfStackTrace = getFormattedStackTracePart(callerClass, callerMethodName);                 
        }

        String appServerHostName = null;
        String appServerPortNumber = null;
        // Host and port are fetched one after the other; if the port call throws after the host
        // call succeeded, the host is kept and the port stays null.
        try
        {
          appServerHostName = AppServer.getInstance().getHostName();
          appServerPortNumber = "" + AppServer.getInstance().getPortNumber();          
        }
        catch(Exception ex)
        {
          if (logAppServerNotCreated)
          {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");                 
          }
        }


        //-1 for sysUserID means it is a Background operation
        updateConnectionInfo(conn, -1, null, null, null, partOfStackTrace, appServerHostName, appServerPortNumber);        
    }

    /**
     * Tags a connection with the session's user; any null part of the session leaves the matching
     * value at -1 or null instead of failing.
     */
    public void updateConnectionInfoForSession(java.sql.Connection conn, Session session,  String callerClass, String callerMethodName){
        // Stays -1 when the session has no profile, which updateConnectionInfo then treats like a
        // server connection.
        long systemUserID = -1;
        String systemUserName = null;
        String workstationCode = null;
        String businessUnitCode = null;
        
        if (session != null)
        {
          if (session.getSysUserProfile() != null)
          {
            systemUserID = session.getSysUserProfile().getID();
            systemUserName = session.getSysUserProfile().getName();
          }
          
          workstationCode = session.getWorkstationCode();
          if (session.getCurrentBusinessUnit() != null)
          {
            businessUnitCode = session.getCurrentBusinessUnit().getCode();
          }          
        }
        
        String partOfStackTrace = null;
        if (databaseSettingsLoggingInfo.isLogStackTraceAppServer())
        {              
          partOfStackTrace = getFormattedStackTracePart(callerClass, callerMethodName);                                             
        }
        
        String appServerHostName = null;
        String appServerPortNumber = null;
        try
        {
          appServerHostName = AppServer.getInstance().getHostName();
          appServerPortNumber = "" + AppServer.getInstance().getPortNumber();          
        }
        catch(Exception ex)
        {
          // Unlike the server path, a failure to reach AppServer is always logged here; tagging
          // still goes ahead with a null host and port.
          ExceptionHandlerServer.handleWithLogOnly(ex, "");                          
        }
        
        updateConnectionInfo(conn, systemUserID, systemUserName, workstationCode, businessUnitCode, partOfStackTrace, appServerHostName, appServerPortNumber);
    }

    /**
     * Any systemUserID of zero or less yields SERVER for both the client identifier and the
     * action; otherwise the identifier lists user, station and BU and the action is the user name.
     */
    public void updateConnectionInfo(java.sql.Connection conn, 
                                           long systemUserID, 
                                           String systemUserName, 
                                           String workstationCode, 
                                           String businessUnitCode, 
                                           String clientInfo, 
                                           String appServerHostName, 
                                           String appServerPortNumber){
     String clientIdentifier = "SERVER"; //SERVER, or user name, workstation code and BU code
     if (systemUserID > 0)
     {
        // Null parts print as the text null; e.g. user ADMIN, station WS1, BU B1 give "USER: ADMIN
        // STATION: WS1 BU: B1", 31 characters, under the 64 limit.
        clientIdentifier = "USER: " + systemUserName + " STATION: " + workstationCode + " BU: " + businessUnitCode;
     }
     

     String actionName = "SERVER"; //SystemUserName
     if (systemUserID > 0)
     {
        actionName = systemUserName;
     }
     // With a null host and port this becomes "ABSSoluteApp@null:null"; the 13-character prefix
     // plus a colon and a 4-digit port leave 30 characters for the host before the 48-character
     // module cut.
     String moduleName = "ABSSoluteApp@" + appServerHostName + ":" + appServerPortNumber;

     updateConnectionInfo(conn, clientIdentifier, moduleName, actionName, clientInfo);
    }
    
    /**
     * Clears the identifier, action and client info set by updateConnectionInfo; the module name
     * is left as it was.
     */
    public void cleanConnectionInfo(java.sql.Connection conn) {
    String sql =
           " BEGIN " +
           "      DBMS_SESSION.SET_IDENTIFIER(null); " +
           "      DBMS_APPLICATION_INFO.SET_ACTION(null); " +
           "      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(null); " +
           " END; ";
        // try-with-resources closes the callable statement even when execute throws; the error is
        // then only logged.
        try (PreparedStatement ps = conn.prepareCall(sql)) {
            ps.execute();
        }
        catch(Exception ex){
          ExceptionHandlerServer.handleWithLogOnly(ex, "Error Cleanning DB Connection Info!");
        }
    }

    /**
     * Always passes isReportServer as false, so failures go to the server exception handler.
     */
    public void updateConnectionInfo(java.sql.Connection conn, 
                                           String clientIdentifier, 
                                           String moduleName, 
                                           String actionName, 
                                           String clientInfo){
      updateConnectionInfo(conn, false, clientIdentifier, moduleName, actionName, clientInfo);
    }

    /**
     * SET_MODULE takes the module and the action together, so the action fills the second and
     * third placeholder pair with the module rather than a call of its own.
     */
    public void updateConnectionInfo(java.sql.Connection conn, 
                                           boolean isReportServer,
                                           String clientIdentifier, 
                                           String moduleName, 
                                           String actionName, 
                                           String clientInfo){
    // values are truncated to these maximum lengths before being set

    final int MAX_LEN_CLIENT_IDENTIFIER = 64;
    final int MAX_LEN_MODULE = 48;
    final int MAX_LEN_ACTION = 32;
    final int MAX_LEN_CLIENT_INFO = 64;

        // Placeholders are bound strictly in order, so the bind calls below must keep the
        // identifier, module, action, client info sequence of the SQL text.
        int idx = 1;
        String sql =
                    " BEGIN " +
                    "      DBMS_SESSION.SET_IDENTIFIER(?); " +
                    "      DBMS_APPLICATION_INFO.SET_MODULE(?, ?); " +
                    "      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?); " +
                    " END; ";
               
        try (PreparedStatement ps = conn.prepareCall(sql)) {
            // Each value is cut to its limit with substring; a null value is bound as is.
            ps.setString(idx++, (clientIdentifier != null && clientIdentifier.length() > MAX_LEN_CLIENT_IDENTIFIER) ? clientIdentifier.substring(0, MAX_LEN_CLIENT_IDENTIFIER) : clientIdentifier);

            ps.setString(idx++, (moduleName != null && moduleName.length() > MAX_LEN_MODULE) ? moduleName.substring(0, MAX_LEN_MODULE) : moduleName);
            ps.setString(idx++, (actionName != null && actionName.length() > MAX_LEN_ACTION) ? actionName.substring(0, MAX_LEN_ACTION) : actionName);

            ps.setString(idx++, (clientInfo != null && clientInfo.length() > MAX_LEN_CLIENT_INFO) ? clientInfo.substring(0, MAX_LEN_CLIENT_INFO) : clientInfo);
            ps.execute();   
        } catch(Exception ex){
          // The flag only picks which handler logs the failure; in both cases nothing is thrown to
          // the caller.
          if (isReportServer)
          {
            ExceptionHandler.handleWithLogOnly(ex, "Error Updating DB Connection Info!"); //use for ReportServer 
          }
          else
          {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
          }
        }

    }

    /**
     * Sets only the client info and passes the value without the 64-character cut applied in
     * updateConnectionInfo.
     */
    public void updateClientInfo(java.sql.Connection conn, String clientInfo){

        int idx = 1;
        String sql =
                    " BEGIN " +
                    "      DBMS_APPLICATION_INFO.SET_CLIENT_INFO(?); " +
                    " END; ";
               
        try (PreparedStatement ps = conn.prepareCall(sql)) {
            ps.setString(idx++, clientInfo);
            ps.execute();
        } catch(Exception ex){
          ExceptionHandlerServer.handleWithLogOnly(ex, "Error Updating DB Connection Info!");
        }

    }

    public boolean isLogAppServerNotCreated() {
        return logAppServerNotCreated;
    }

    public void setLogAppServerNotCreated(boolean logAppServerNotCreated) {
        this.logAppServerNotCreated = logAppServerNotCreated;
    }

    /**
     * TransactionManager calls this for every session transaction before the connection is tagged,
     * so the reset runs ahead of the user's own statements.
     */
    public void resetPackageState(java.sql.Connection conn){
     // since connection is reused by the connection pool
     // changes in Package state can affect work of other user
     // which reuses same connection, so the package state is reset.

     String sql = " BEGIN \t\t\t DBMS_SESSION.RESET_PACKAGE; END; " ;

     try (PreparedStatement ps = conn.prepareCall(sql)) {
        ps.execute();
     }
     catch(Exception ex){
       ExceptionHandlerServer.handleWithLogOnly(ex, "Error Reseting Packages!");
     }
   }
    
}
