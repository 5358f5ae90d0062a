package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionEnum;
import obvatia.callback.ICallbackManager;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.ProxyServerUI;
import obvatia.proxy.RemoteBridgeProxy;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ServerPropertiesImpl;
import obvatia.util.StartScreen;

import java.awt.Cursor;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

/**
 * Starts the server GUI, connects to the server manager through a remote bridge, and executes
 * proxy invocations over that bridge.
 */
public class MainUI implements IRemoteBridgeClientInvoker {
	private ABSResourceBundle res;
	private static final String propertyFileName = "absserver.properties";
	private static final int secsToWait = 10;

	//Define working folders
	private ABSFolders folders = new ABSFolders();

	//Define Server Manager
	private static IServerMgr serverManager = null;
	private static IRemoteBridge remoteBridge;

	//Define Frame
	private ProxyServerUI serverUI;
	private static MainUI thisObj;

	//To determine of connect is cancelled
	private boolean cancelled = true;

	//seconds to wait before server connect times out
	private int delaySeconds;

	//Define FrameServer
	private static FrameServer frameServer = null;
	private static ABSProperties props = null;

	/*
	 * args may contain folder settings
	 * -I or -Install /k:/aps/abs/lib
	 */
	public MainUI(String[] args) {
		// The proxy factories pass thisObj as the invoker, so it must be set before any proxy is
		// created.
		thisObj = this;
		String installFolder = null;
		StartScreen splashScreen = null;

		try {

			// Must run first.
			ServerPropertiesImpl.getInstance(); //1st initializes ABSProperties
			//Read input argument
			//Display help message if the install folder is missing
			if ((args != null)) {
				// arg++ consumes the folder value so it is not scanned as an option. An install
				// option given last, with no value, shows help and exits.
				for (int arg = 0; arg < args.length; arg++) {
					if ("-Install".equalsIgnoreCase(args[arg]) || //$NON-NLS-1$
							"/Install".equalsIgnoreCase(args[arg]) || //$NON-NLS-1$
							"-I".equalsIgnoreCase(args[arg]) || //$NON-NLS-1$
							"/I".equalsIgnoreCase(args[arg])) { //$NON-NLS-1$
						if (args.length > arg + 1) {
							installFolder = args[arg + 1];
							arg++;

						} else {
							showHelpUsage();
						}
					}
				}
			}

			// Folders are set up before the log file name because the log folder comes from them.
			initWorkingFolders(installFolder);
			ExceptionHandlerServer.setLogFileName(folders.getLogFolder(), "ServerGUIErrorLog"); //$NON-NLS-1$
			ServerMgr.initUI(true); //Initialize as UI
			//create Splash Screen
			splashScreen = new StartScreen();
			splashScreen.setVisible(true);
			splashScreen.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ExceptionHandlerServer.setMainFrameServer(splashScreen);

			props = new ABSProperties();
			// These properties are used by FrameServer setup and by connect.
			props.load(getPropertyFileName());
		} catch (Exception ex) {
			// Any startup failure ends the process.
			ExceptionHandlerServer.handleWithDialog(ex, "Cannot start Server GUI");
			System.exit(0);
		}
		try {
			frameServer = new FrameServer(this, null);
			serverUI = new ProxyServerUI(frameServer);
			frameServer.setUserNamePassword(props.getProperty("DBUser"), props.getProperty("DBPassword"));
			frameServer.setVisible(true);
			ExceptionHandlerServer.setMainFrameServer(frameServer); //so dialogs show over main frame

			ExceptionHandlerBase.setWorkingMode(1);

			//close Splash screen
			splashScreen.setVisible(false);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithDialog(ex, "Cannot start Server GUI");
			System.exit(0);
		}

		try {
			// A connect failure is only logged; the GUI stays open.
			connect();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	/***
	 * Called by ThreadConnect on success or failure
	 * @param connected
	 */
	public void connectFinished(boolean connected) {
		if (connected) {
			serverUI.showState(6);
			//Display server name, port, DB on connect
			try {
				// The title is updated only when the server state is 2. An unparseable NSPort
				// falls back to 1099.
				if (serverManager != null && serverManager.getServerState() == ServerMgr.STATE_STOPPING) {
					int portNumber = 1099;
					try {
						portNumber = Integer.parseInt(props.getProperty("NSPort", "1099"));
					} catch (NumberFormatException ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
					serverUI.setTitle(props.getProperty("NSHost", "localhost"), portNumber, serverManager.getDBSid(),
							serverManager.getDBUser());
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		} else {
			serverUI.addMessage("Server does not respond. Check for errors.");
			serverUI.showState(5);
		}
	}

	/**
	 * Connect to server
	 */
	public void connect() {
		//Get the delay property
		try {
			// The file is reloaded on every connect so that a changed Delay takes effect. If
			// reading fails, state 5 is shown and no thread starts.
			props.clear();
			props.load(getPropertyFileName());
			delaySeconds = Integer.parseInt(props.getProperty("Delay", "0"));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			cancelled = true;
			serverUI.showState(5);
			return;
		}

		cancelled = false;
		serverUI.showState(4);

		//run the connecting in a thread to prevent button freezing
		ThreadConnect thread = new ThreadConnect();
		thread.start();
	}

	/**
	 * Cancel connect repeat attempt
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Handles Connect delay checking in a thread
	 */
	class ThreadConnect extends Thread {
		int maxAttempts = 1;
		boolean connected = false;

		public ThreadConnect() {
			if (delaySeconds == 0) {
				maxAttempts = 1;
			} else {
				// For example, Delay 25 gives 25/10+1 = 3 attempts, and Delay 0 gives 1 attempt.
				maxAttempts = (delaySeconds / secsToWait) + 1;
			}
		}

		/**
		 * Try to connect
		 */
		@Override
		public void run() {
			// Deadline is now plus the delay. After the first attempt, the loop stops once the
			// deadline has passed, even if attempts remain.
			Calendar cal = ABSCalendar.getInstance();
			cal.add(Calendar.SECOND, delaySeconds);
			Date timeEnd = cal.getTime();

			int attempt = 0;
			while (!connected && attempt < maxAttempts) {
				connected = false;

				Date timeNow = new Date();
				if (timeNow.after(timeEnd) && (attempt > 0)) {
					break;
				}

				attempt++;

				try {
					// Creates the proxy on first use and throws if the bridge lookup fails.
					getServerManager();
					frameServer.showServerState();
					connected = true;
				} catch (Exception ex) {
					//Failure may be normal when a delay is set
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}

				//If it didn't connect, sleep for [secsToWait] seconds
				if (!connected && (attempt < maxAttempts)) {
					try {
						serverUI.addMessage("Server does not(yet) respond, Automatic Retry");
						//sleep in 0.5 sec intervals so cancel doesn't take long
						int seconds = secsToWait;
						// 2*10 half-second sleeps make the 10 second wait. Cancel is checked
						// before and after each sleep.
						for (int s = 0; s < (2 * seconds); s++) {
							if (cancelled) {
								serverUI.addMessage("Retry cancelled");
								serverUI.showState(5);
								return;
							}
							sleep(500);
							if (cancelled) {
								serverUI.addMessage("Retry cancelled");
								serverUI.showState(5);
								return;
							}
						}
					} catch (Exception ex) {
						// An interrupted wait is logged and the next attempt proceeds.
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
				}
			}

			//Done
			connectFinished(connected);
		}

	}

	/**
	 * NOTE:
	 *
	 * Folders must be initialized before log manager is initialized or exception
	 * will occur
	 * @param installFolder
	 * @throws Exception
	 */
	private void initWorkingFolders(String installFolder) throws Exception {
		folders.initFolderSettings();

		//installFolder is used to set lib dir
		if (installFolder != null) {
			folders.initFolderSettings(installFolder);
		}
	}

	//returns the absServer property file name
	private String getPropertyFileName() {
		return folders.getConfigFolder() + propertyFileName;
	}

	/**
	 * Shows the command line usage and exits
	 */
	private void showHelpUsage() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("FrameServer_Res"); //$NON-NLS-1$
		}

		String usage = res.getString("msgHelp0") + ": java " + VersionEnum.SERVER_IMPL.getClassToInstantiate() + " <"
				+ res.getString("msgHelp1") + ">\n-i or -Install." //$NON-NLS-1$ //$NON-NLS-2$
				+ res.getString("msgHelp2") + " -I /k:/sever/lib" + " -install " + res.getString("msgHelp3") + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
				+ "-h or -Help -" + res.getString("msgHelp4"); //$NON-NLS-1$ //$NON-NLS-2$

		JOptionPane.showMessageDialog(null, usage);
		System.exit(0);
	}

	/**
	 * @return the serverManager
	 * @throws NamingException
	 */
	public synchronized static IServerMgr getServerManager() throws NamingException {
		// Synchronized lazy creation: concurrent callers share one manager once it has been built.
		if (serverManager == null) {
			initializeServerManager();
		}
		return serverManager;
	}

	/**
	 * @param aServerManager the serverManager to set
	 */
	public static void setServerManager(IServerMgr aServerManager) {
		// frameServer must already exist.
		serverManager = aServerManager;
		frameServer.setServerManager(serverManager);
	}

	/***
	 * Retrieves the remote bridge, creates the server manager proxy and starts the callback thread.
	 */
	private static void initializeServerManager() throws NamingException {
		// A non-numeric NSPort throws NumberFormatException here.
		remoteBridge = ProxyAppServerCommon.retreiveRemoteBridgeServerMgr(true, props.getProperty("NSHost"),
				Integer.parseInt(props.getProperty("NSPort", "1099")));
		serverManager = getServerMgrProxy();
		frameServer.setServerManager(serverManager);

		// The callback identifier is the current time in milliseconds.
		String callBackObjectServerIdentifier = "" + (System.currentTimeMillis());
		CallbackThreadFrameServer callbackThreadFrameServer = new CallbackThreadFrameServer(callBackObjectServerIdentifier,
				frameServer);
		callbackThreadFrameServer.start();
		frameServer.setCallbackThreadFrameServer(callbackThreadFrameServer);

	}

	/**
	 *
	 * @param props
	 * @return lookup string
	 */
	public String getLookupServer(Properties props) {
		//give default values if need be...
		String host = (props.getProperty("NSHost") == null) ? "localhost" : props.getProperty("NSHost");
		String strLookup = "rmi://" + host + ":" + props.getProperty("NSPort", "1099") + "/ServerManager";
		// Only clears the local parameter; the caller's object is unchanged.
		props = null;
		return strLookup;
	}

	/**
	 *
	 * @return the servername
	 * @throws Exception
	 */
	public String getServerName() throws Exception {
		// Returns null if the file cannot be loaded; otherwise a value such as "localhost:1099".
		ABSProperties properties = null;
		String host = null;
		try {
			properties = new ABSProperties();
			properties.load(getPropertyFileName());
			///give default values if need be...
			host = (properties.getProperty("NSHost") == null) ? "localhost" : properties.getProperty("NSHost");
			host = host + ":" + properties.getProperty("NSPort", "1099");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return host;
	}

	public static void main(String[] args) {
			// Makes Arrays.sort on objects use the legacy merge sort instead of TimSort.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			new MainUI(args);
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception {
		try {
			// Any Throwable is handled here and null is returned to the proxy.
			return remoteBridge.invoke(invocation);
		} catch (Throwable ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	/**
	 * Every IServerMgr call on the proxy goes through RemoteBridgeProxy with this MainUI as the
	 * invoker.
	 */
	public static IServerMgr getServerMgrProxy() {
		System.out.println("Creating proxy for : " + IServerMgr.class.getSimpleName());
		return (IServerMgr)Proxy.newProxyInstance(IServerMgr.class.getClassLoader(),
				new Class[]{IServerMgr.class}, new RemoteBridgeProxy(IServerMgr.class, thisObj));
	}

	public static ICallbackManager getCallbackManagerProxy() {
		System.out.println("Creating proxy for : " + ICallbackManager.class.getSimpleName());
		return (ICallbackManager)Proxy.newProxyInstance(ICallbackManager.class.getClassLoader(),
				new Class[]{ICallbackManager.class}, new RemoteBridgeProxy(ICallbackManager.class, thisObj));
	}
}
