package obvatia.dal;

import obvatia.bl.Main;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SingletonException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements a pool of connections and provide a
 * mechanism for retrive them as a transaction
*/

/**
 * 
 * @stereotype singleton
 * <br><br><b>ABSTRACT</b>
 * 
 */
public abstract class TransactionManager {
    /**
     * Messages for the singleton guard and the missing-instance error come from this bundle, so it
     * must load before any constructor or getInstance call runs.
     */
    static ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");


    /**
     * Holds the one live subclass instance; set by the constructor and read by getInstance, so a
     * second construction fails while this is non-null.
     */
    protected static TransactionManager transactionManager = null;
    protected int maxConnectionDB; //The maximum connection to the database

    /**
     * Lets getInstance tell a stopped server apart from one that never started; the constructor
     * clears it so a new instance is usable after a shutdown.
     */
    protected static boolean serverShutDown=false;

    //Save the open transactions for diagnosing the problem of not releasing the connection to the pool
    private Hashtable< String, String > openTransactions = new Hashtable<>();


// Methods


    /**
	* 
	 * @throws obvatia.util.SingletonException 
    */
    protected TransactionManager() throws SingletonException {
        // A second subclass instance is rejected here, so the first one built stays the one every
        // static caller sees.
        if (transactionManager != null){
            throw new SingletonException(res.getString("msgTransaction_manager"));
        }
        transactionManager = this;
        // Clearing the flag after a shutdown means getInstance reports a plain missing instance
        // again, not a stopped server.
        serverShutDown=false;
    }

    /**
     * returns the single instance of this class
     * @return obvatia.dal.TransactionManager
     */
    static TransactionManager getInstance(){
        // With no instance, callers get AppServerStoppedException once shutdown was flagged,
        // otherwise a NullPointerException carrying a bundle message; neither case returns null.
        if (transactionManager==null) {
            if (serverShutDown)
                throw new AppServerStoppedException();
            else
                throw new NullPointerException(res.getString("msgTransaction_manager1"));
        }

        return transactionManager;
    }

    /**
     * Return a transaction that uses a connection from pool
     * Warning: Transaction not add here in transactionTable
     * @param sysUserID a <code>long</code> value
     * @param callerClassName a <code>String</code> value
     * @param callerMethodName a <code>String</code> value
     * @return obvatia.dal.Transaction
     * @throws obvatia.exceptions.ServerArchipelException
     */
    abstract Transaction getTransaction(long sysUserID,
                                        String callerClassName, 
                                        String callerMethodName) throws ServerArchipelException;

    /**
     * Return a transaction that uses a connection from pool
     *
     * @param callerClassName a <code>String</code> value
     * @param callerMethodName a <code>String</code> value
     * @return obvatia.dal.Transaction
     * @throws obvatia.exceptions.ServerArchipelException
     */
    Transaction getServerTransaction(String callerClassName,
                                     String callerMethodName) throws ServerArchipelException{

      // Server work runs as system user ID 0, and no package-state reset is done here, unlike the
      // session overload.
      Transaction t = getTransaction(0, callerClassName, callerMethodName);
      DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);

      // Connection info is tagged only when the logging settings ask for it; otherwise the pooled
      // connection keeps whatever tags it already had.
      if (databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer())
      {
        databaseLogging.updateConnectionInfoForServer(t.getInternalConnection(), callerClassName, callerMethodName);
      }
      return t;
    }


    /**
     * Return a transaction that uses a connection from pool
     * Warning: Transaction not add here in transactionTable
     * @param sysUserID a <code>long</code> value
     * @param callerClassName a <code>String</code> value
     * @param callerMethodName a <code>String</code> value
     * @return obvatia.dal.Transaction for DBLogging purpose
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public Transaction getTransactionForDBLogging(long sysUserID,
                                                  String callerClassName, 
                                                  String callerMethodName) throws ServerArchipelException{
  
      // Stays null only if creation throws, and in that case the exception leaves the method, so
      // the caller never receives null.
      Transaction t = null;
      try {
          // transaction for DBLogging
          java.util.Properties label = new java.util.Properties();
          // Read-committed isolation and the "dblogging" scope are passed as labels for the
          // subclass's createConnection to act on.
          label.setProperty("TRANSACTION_ISOLATION", Integer.toString(Connection.TRANSACTION_READ_COMMITTED)); //isolation level
          label.setProperty("scope", "dblogging"); //scope of transaction
          label.setProperty("caller", callerClassName + "." + callerMethodName);


          // The connection is made directly through createConnection instead of the pooled
          // getTransaction path; the meaning of the two true flags depends on Transaction.
          t = new Transaction(getInstance().createConnection(label),true, true);
          t.setSysUserID(sysUserID);
    
          DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);

          if (databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer())
          {
            databaseLogging.updateConnectionInfoForServer(t.getInternalConnection(), callerClassName, callerMethodName);
          }
          
      }catch(SQLException e) {
          // Only SQLException is wrapped; the driver message is kept as the detail text.
          throw new ServerArchipelException(res.getString("msgNo_database"),e.getMessage());
      }
      
      return t;
    }
    /**
     * check if connection is valid or not.
     * @param conn a <code>Connection</code> value
     * @return boolean
     * @throws SQLException 
	   * @pre conn != null 
	   * @pre getInstance() != null
     */
    public abstract boolean isValidConnection(java.sql.Connection conn) throws SQLException ;

     /**
     * close connection
     * @param conn a <code>Connection</code> value
     * @throws SQLException 
	   * @pre conn != null 
	   * @pre getInstance() != null
     */
    public abstract void invalidateConnection(java.sql.Connection conn
        )throws SQLException ;

    /**
     * Return a transaction that uses a connection from pool
     * Warning: Transaction not add here in transactionTable
     * @param session a <code>Session</code> value
     * @param callerClassName a <code>String</code> value
     * @param callerMethodName a <code>String</code> value
     * @return obvatia.dal.Transaction
     * @throws obvatia.exceptions.ServerArchipelException
     */
    Transaction getTransaction(Session session, 
        String callerClassName, 
        String callerMethodName) throws ServerArchipelException{

      // The session and its profile are dereferenced here, before the null checks below, so a null
      // session or profile throws a NullPointerException at this line.
      Transaction t = getTransaction(session.getSysUserProfile().getObjectID(), callerClassName, callerMethodName); 
      DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
      // The package state is reset on every session transaction, even with logging off, because
      // the pooled connection may carry state left by an earlier user.
      databaseLogging.resetPackageState(t.getInternalConnection());
      
      if (databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer())
      {
        // Profiles with ID 0 or below, or marked as server sessions, are tagged as server work;
        // all others get user, workstation and business-unit tags.
        if (session != null && session.getSysUserProfile() != null
        && (session.getSysUserProfile().getID() <= 0 || session.getSysUserProfile().isServerSession()) )
        {
          databaseLogging.updateConnectionInfoForServer(t.getInternalConnection(), callerClassName, callerMethodName);
        }
        else 
        {
          databaseLogging.updateConnectionInfoForSession(t.getInternalConnection(), session, callerClassName, callerMethodName);
        }
      }
      return t;
    }

    /**
     * return to the pool a transaction
     * @param trans a <code>Transaction</code> value
     * @pre isReleasable(trans)
     */
    public void releaseTransaction(Transaction trans) {
        //log all open DB operations.
        trans.checkMissingCommitOrRollback();

        //close transaction without releasing the connection.
        //rollback if last operation is not commit.
        getInstance().closeTransaction(trans,false);

        // Logged only after closeTransaction returns, so an exception thrown while closing skips
        // this log entry.
        trans.logCloseOperation();
    }

    /**
     * close transaction and connection due to a server error
     * @param trans a <code>Transaction</code> value
     */
    public void abortTransaction(Transaction trans) {
        //close and rollback if last operation is not commit.
        getInstance().closeTransaction(trans, true);
    }

    /**
     * close transaction and the connection. The connection will be released in
     * the implementation.
     * @param trans a <code>Transaction</code> value
     */
    public abstract void closeTransaction(Transaction trans, boolean abort);

    /**
     * abstract method that will be implemented depending on the database used.
     * [closes connection and all the transactions. Call when the server is
     * going to shutdown.]
     */
 public abstract void closeAllConnections() throws Exception;
        
        /**
	* create a connection
	* @return connection
	  * @param prop a <code>Properties</code> value whose properties have the 
      * following description:
	  * <code>
	  * 		prop = new java.util.Properties();<br>
	  * //the transaction isolation<br>
	  * prop.setProperty("TRANSACTION_ISOLATION",java.lang.Integer.toString(java.sql.Connection.TRANSACTION_READ_COMMITTED));<br>
	  * //the scope of transaction<br>
	  * prop.setProperty("scope","session"); //temporary<br>
	  * //the client code
	  * prop.setProperty("clientCode","DEMO");<br>
	  * //the client name - it's either client code or client name
	  * (client.code + client.name)<br>
	  * prop.setProperty("clientName","Demo Ltd");<br>
	  * //the caller - this comprise the class name and the method name<br>
	  * prop.setProperty("caller","obvatia.bl.login.Session_User.logout");<br>
	  * </code>
	* @pre prop != null 
	* @pre getInstance() != null
   * @exception java.sql.SQLException
   */
    public abstract java.sql.Connection createConnection(java.util.Properties prop)
                throws java.sql.SQLException;

    /**
     * get driver info
     * @return String
     * @throws SQLException 
     */
    public abstract String getDriverInfo() throws SQLException ;


  /**
   * Check if the transaction is releasable, i.e. not null.
   * @return a <code>boolean</code> value
   */
  public boolean isReleasable(Transaction trans){
    // Only a null check; a transaction that was already released still counts as releasable.
    return trans != null;
  }
  
    /**
     * 
     * Add Transaction caller in a table. If a Transaction is missed remove, then
     * show the open transactions
     * @param trans a <code>Transaction</code> value
     * @param op an <code>int</code> value needed for distinction between
     *                  operations performed before releaseTransaction and abortTransaction
     */
    protected void maintainOpenTransactions(Transaction trans, int op){

        // Op 0 records the stack of whoever opened the transaction under its unique ID; op 1
        // removes it. Any other value does nothing.
        if(op == 0/*prepare for release or abort*/){
            // A repeat put with the same ID replaces the earlier stack; Hashtable allows neither a
            // null ID nor a null stack string.
            openTransactions.put(trans.getUniqueID(),ABSStringUtils.getPrintStackTrace(3, 4));
        }

        if(op == 1/*close*/){
            openTransactions.remove(trans.getUniqueID());
        }
    }

    /**
     *  display the open transactions
     * @return a <code>String</code> value with all open transactions.
     */
    public String getOpenTransactions() {
        // The null check is defensive, since the field is initialised at construction; an empty
        // table returns null.
        if (openTransactions == null || openTransactions.size() < 1) {
            return null;
        }
        else {
            String text = null;
            // Outside debug mode the method returns null even when transactions are still open.
            if (ExceptionHandlerBase.isDebugWorkingMode()) {
                Enumeration<String> keys = openTransactions.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    // The banner is added before the first entry only; every following stack is
                    // appended under it.
                    text = (text != null ? text : "\n===================================\n" + " Transactions not removed from pool:") + "\n" + openTransactions.get(key)
                            + "\n";
                }
                // The else branch is dead here: the table is non-empty, so at least one entry was
                // written and text is not null.
                text = text != null ? text + "\n===================================\n" : "";

                return text;
            }
            return text;
        }
    }
    public abstract void setServerShutDown(boolean b);
    
}// TransactionManager
