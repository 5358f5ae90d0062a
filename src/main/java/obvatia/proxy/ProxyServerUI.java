/*
 * Forwards every IServerUI call to a wrapped UI and drops that UI for good on the first exception
 * any call throws, so that every later call does nothing. Each forwarding method has the same
 * shape: return at once when no UI is held, otherwise forward the arguments unchanged and clear
 * the field on any Exception. addMessage is the one exception to this pattern: it also records
 * each message in CallbackStorage, whether or not a UI is held. A null UI at construction gives a
 * proxy that only does that logging.
 */
package obvatia.proxy;

import obvatia.callback.server.CallbackStorage;

import java.sql.Timestamp;

public class ProxyServerUI implements IServerUI {
  /**
   * Null means disconnected; methods here only ever change it to null, never back to a UI.
   */
  private IServerUI serverUI;


  /**
   * Null is accepted and makes every forwarding method return immediately.
   */
  public ProxyServerUI(IServerUI serverUI) {
    this.serverUI = serverUI;
  }


  public void setConnectionsSingleOpened(long openedConnections) {
    // Only Exception is caught, so an Error from the wrapped UI still reaches the caller and
    // leaves the UI in place.
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setConnectionsSingleOpened(openedConnections);
    } catch (Exception ex) {
      // The exception is discarded without logging; a failure in this method also silences every
      // other method, not just this one.
      serverUI=null;
    }
  }

  public void setConnectionsFullOpened(long openedConnections) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setConnectionsFullOpened(openedConnections);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void setMaxConnectionsSingle(long maxConnections) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setMaxConnectionsSingle( maxConnections);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void setMaxConnectionsFull(long maxConnections) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setMaxConnectionsFull( maxConnections);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void setServerVersion(String serverVersion) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setServerVersion( serverVersion);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void showState(int state) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.showState( state);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void beginWaitCursor() {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.beginWaitCursor();
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void endWaitCursor() {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.endWaitCursor();
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void addMessage(String msg) {
    // Stored before the null check, so messages are kept in CallbackStorage even after the UI has
    // been dropped.
    CallbackStorage.getInstance().addLogEntry( msg);
    if (serverUI==null){
      return;
    }
    try {
      serverUI.addMessage( msg);
    } catch (Exception ex) {
      serverUI=null;
    }

  }

  public void addUser(String userName,
                      long sessionID,
                      boolean isSingleTask,
                      String stationName) {
    if (serverUI==null) {
      return;
    }
    try {
      // A failure while adding a user disconnects the UI, so later updateUser and removeUser calls
      // for that session are never forwarded.
      serverUI.addUser( userName,sessionID, isSingleTask, stationName);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void updateUser(long sessionID,String stationName) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.updateUser(sessionID,stationName);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void removeUser(long sessionID) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.removeUser( sessionID);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void addPlantProcess(long executionId, String plant,
                              String plantProcessDescription, Timestamp startTimestamp,
                              Timestamp endTimestamp, int status) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.addPlantProcess( executionId,plant,plantProcessDescription,startTimestamp,endTimestamp,status);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.updatePlantProcess( executionId,endTimestamp,status);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void removePlantProcess(long executionId) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.removePlantProcess( executionId);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  /**
   * The values are only forwarded; the proxy keeps no copy of them.
   */
  public void setUserNamePassword(String dbUser, String dbPassword) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setUserNamePassword( dbUser, dbPassword);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void updateUI() {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.updateUI();
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  /**
   * As everywhere here, a throwing setTitle leaves the UI with whatever title was last set
   * successfully, and later calls are dropped.
   */
  public void setTitle(String hostName, int portNumber, String dbSID, String dbUser) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.setTitle(hostName,portNumber,dbSID,dbUser);
    } catch (Exception ex) {
      serverUI=null;
    }
  }

  public void enableButtons(boolean enable) {
    if (serverUI==null) {
      return;
    }
    try {
      serverUI.enableButtons(enable);
    } catch (Exception ex) {
      serverUI=null;
    }
  }


}
