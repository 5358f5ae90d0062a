/*
 * Swing console that shows the server state, version and connection counts, a message log, and two
 * lists: one of sessions and one of plant processes. The server side calls the IServerUI methods,
 * and onEdt allows those calls from threads other than the event dispatch thread. Each method
 * updates plain fields or one of the two keyed maps, then hands the widget change to onEdt so
 * Swing is touched only on that thread. The constructor records itself as the static instance and
 * sets remote mode when a MainUI is given. serverManager may stay null until setServerManager is
 * called, and both the state display and the logging dialog check for that.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IServerUI;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The server console window: server state, connection counts, messages, connected users and
 * running plant processes. Built by MainUI for a remote server (isRemoteServer) or by the server
 * itself.
 */
public class FrameServer extends JFrame implements IServerUI {

	private static final long serialVersionUID = 1L;

	/** ServerMgr states 0-3, then the connection states of MainUI 4-6. */
	private static final String[] STATES = { "Running", "Starting", "Stopping", "Stopped", "Connecting...",
			"Not connected", "Connected" };

	/**
	 * Each constructor call overwrites this, so getInstance returns the last window built, or null
	 * before any is built.
	 */
	private static FrameServer instance;
	private static boolean remoteServer;

	private final transient MainUI mainUI;
	private transient IServerMgr serverManager;
	private transient CallbackThreadFrameServer callbackThreadFrameServer;

	private final JLabel lblState = new JLabel(" ");
	private final JLabel lblVersion = new JLabel(" ");
	private final JLabel lblConnections = new JLabel(" ");
	private final JTextArea txtMessages = new JTextArea(12, 60);
	private final DefaultListModel<String> usersModel = new DefaultListModel<>();
	private final DefaultListModel<String> processesModel = new DefaultListModel<>();
	private final Map<Long, String> users = new LinkedHashMap<>();
	private final Map<Long, String> processes = new LinkedHashMap<>();
	private final JButton btnConnect = new JButton("Connect");
	private final JButton btnLogging = new JButton("Logging...");

	/**
	 * These hold the last counts pushed by the server; each setter stores one value and then
	 * redraws the whole connection line from all four counts plus dbUser.
	 */
	private long singleOpened;
	private long fullOpened;
	private long maxSingle;
	private long maxFull;
	private String dbUser;

	/**
	 * Builds the layout but does not show the window. A null mainUI means the server owns the
	 * window itself: remote mode is off and the Connect button does nothing.
	 */
	public FrameServer(MainUI mainUI, IServerMgr serverManager) {
		super("Application server");
		this.mainUI = mainUI;
		this.serverManager = serverManager;
		remoteServer = mainUI != null;
		instance = this;
		buildWindow();
	}

	public static FrameServer getInstance() {
		return instance;
	}

	/** True when this window runs in MainUI and reaches the server over RemoteBridge. */
	public static boolean isRemoteServer() {
		return remoteServer;
	}

	private void buildWindow() {
		// Closing the console ends the whole JVM, not just this window.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		txtMessages.setEditable(false);

		JPanel top = new JPanel(new GridLayout(3, 1));
		top.add(lblState);
		top.add(lblVersion);
		top.add(lblConnections);

		JPanel lists = new JPanel(new GridLayout(1, 2, 4, 4));
		JPanel usersPanel = new JPanel(new BorderLayout());
		usersPanel.add(new JLabel("Connected users"), BorderLayout.NORTH);
		usersPanel.add(new JScrollPane(new JList<>(usersModel)), BorderLayout.CENTER);
		JPanel processesPanel = new JPanel(new BorderLayout());
		processesPanel.add(new JLabel("Running plant processes"), BorderLayout.NORTH);
		processesPanel.add(new JScrollPane(new JList<>(processesModel)), BorderLayout.CENTER);
		lists.add(usersPanel);
		lists.add(processesPanel);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lists, new JScrollPane(txtMessages));
		// The lists get 40 percent of any extra height and the message log gets the rest.
		split.setResizeWeight(0.4);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnLogging);
		buttons.add(btnConnect);
		// Without a MainUI there is no connection to open, so the click is ignored.
		btnConnect.addActionListener(e -> {
			if (mainUI != null) {
				mainUI.connect();
			}
		});
		btnLogging.addActionListener(e -> openLoggingTool());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(800, 600));
		pack();
		setLocationRelativeTo(null);
	}

	public void setServerManager(IServerMgr serverManager) {
		this.serverManager = serverManager;
	}

	public void setCallbackThreadFrameServer(CallbackThreadFrameServer callbackThreadFrameServer) {
		this.callbackThreadFrameServer = callbackThreadFrameServer;
	}

	public CallbackThreadFrameServer getCallbackThreadFrameServer() {
		return callbackThreadFrameServer;
	}

	/** Asks the server for its state and shows it. */
	public void showServerState() {
		if (serverManager == null) {
			// Index 5 shows "Not connected" while no server manager is set.
			showState(5);
			return;
		}
		showState(serverManager.getServerState());
	}

	private void openLoggingTool() {
		if (serverManager == null) {
			addMessage("Not connected.");
			return;
		}
		try {
			// The dialog opens with the server's current general flag and database settings. If it
			// returns null settings, nothing is sent back to the server.
			DlgDBLoggingTool dlg = new DlgDBLoggingTool((JDialog) null, serverManager.isGeneralLoggingEnabled(),
					serverManager.retrieveDatabaseLoggingSettings());
			DatabaseSettingsLoggingInfo dsli = dlg.getDatabaseSettingsLoggingInfo();
			if (dsli != null) {
				serverManager.updateLoggingSettings(dlg.isGeneralLogEnabled(), dsli);
			}
		} catch (Exception ex) {
			// Any failure, including one from a remote call, is only logged; the window stays open
			// and shows no error.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	/**
	 * Runs r at once on the event dispatch thread, otherwise queues it there. A queued change is
	 * not yet visible when the caller returns.
	 */
	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * The fields are read when the task runs, not when it is queued, so several quick setter calls
	 * may all draw the latest values. For example, 3 of 10 single and 1 of 5 full gives "Single
	 * task: 3 / 10    Full task: 1 / 5", plus the DB user once it is known.
	 */
	private void showConnections() {
		onEdt(() -> lblConnections.setText("Single task: " + singleOpened + " / " + maxSingle + "    Full task: "
				+ fullOpened + " / " + maxFull + (dbUser != null ? "    DB user: " + dbUser : "")));
	}

	@Override
	public void setConnectionsSingleOpened(long openedConnections) {
		singleOpened = openedConnections;
		showConnections();
	}

	@Override
	public void setConnectionsFullOpened(long openedConnections) {
		fullOpened = openedConnections;
		showConnections();
	}

	@Override
	public void setMaxConnectionsSingle(long maxConnections) {
		maxSingle = maxConnections;
		showConnections();
	}

	@Override
	public void setMaxConnectionsFull(long maxConnections) {
		maxFull = maxConnections;
		showConnections();
	}

	@Override
	public void setServerVersion(String serverVersion) {
		onEdt(() -> lblVersion.setText("Version: " + serverVersion));
	}

	@Override
	public void showState(int state) {
		// Codes outside 0 to 6 are shown by number rather than failing; for example, 9 gives
		// "Server: State 9".
		String text = state >= 0 && state < STATES.length ? STATES[state] : "State " + state;
		onEdt(() -> lblState.setText("Server: " + text));
	}

	@Override
	public void beginWaitCursor() {
		onEdt(() -> setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
	}

	@Override
	public void endWaitCursor() {
		onEdt(() -> setCursor(Cursor.getDefaultCursor()));
	}

	@Override
	public void addMessage(String msg) {
		onEdt(() -> txtMessages.append(msg + "\n"));
	}

	@Override
	public synchronized void addUser(String userName, long sessionID, boolean isSingleTask, String stationName) {
		// Entries are keyed by session id. A repeated id replaces the text but keeps the row's
		// first position, because LinkedHashMap keeps insertion order on re-put. Example: u1,
		// single task, WS01 gives "u1 (single task) @ WS01".
		users.put(sessionID, userName + (isSingleTask ? " (single task)" : "") + " @ " + stationName);
		refreshList(usersModel, users);
	}

	@Override
	public synchronized void updateUser(long sessionID, String stationName) {
		String entry = users.get(sessionID);
		if (entry != null) {
			// Cutting at the last " @ " keeps a user name that contains that text intact; "u1 @
			// WS01" moved to WS02 becomes "u1 @ WS02". Unknown session ids are ignored.
			users.put(sessionID, entry.substring(0, entry.lastIndexOf(" @ ")) + " @ " + stationName);
			refreshList(usersModel, users);
		}
	}

	@Override
	public synchronized void removeUser(long sessionID) {
		users.remove(sessionID);
		refreshList(usersModel, users);
	}

	@Override
	public synchronized void addPlantProcess(long executionId, String plant, String plantProcessDescription,
			Timestamp startTimestamp, Timestamp endTimestamp, int status) {
		processes.put(executionId, plant + " - " + plantProcessDescription + " (" + startTimestamp + ", status " + status + ")");
		refreshList(processesModel, processes);
	}

	@Override
	public synchronized void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
		String entry = processes.get(executionId);
		if (entry != null) {
			// Only the trailing "status N)" is rewritten, for example "..., status 1)" becomes
			// "..., status 2)"; the start time stays as first shown.
			processes.put(executionId, entry.replaceAll("status \\d+\\)$", "status " + status + ")"));
			refreshList(processesModel, processes);
		}
	}

	@Override
	public synchronized void removePlantProcess(long executionId) {
		processes.remove(executionId);
		refreshList(processesModel, processes);
	}

	/**
	 * The values are copied while the caller still holds this object's lock, so the queued task
	 * never walks a map that another call is changing. The model is then rebuilt in full, in map
	 * order.
	 */
	private static void refreshList(DefaultListModel<String> model, Map<Long, String> entries) {
		String[] values = entries.values().toArray(new String[0]);
		onEdt(() -> {
			model.clear();
			for (String v : values) {
				model.addElement(v);
			}
		});
	}

	@Override
	public void setUserNamePassword(String dbUser, String dbPassword) {
		// Only the user name is kept, for the connection line; the password is not stored.
		this.dbUser = dbUser;
		showConnections();
	}

	@Override
	public void updateUI() {
		onEdt(this::repaint);
	}

	@Override
	public void setTitle(String hostName, int portNumber, String dbSID, String dbUser) {
		String title = "Application server " + hostName + ":" + portNumber + " - " + dbSID + " (" + dbUser + ")";
		onEdt(() -> setTitle(title));
	}

	@Override
	public void enableButtons(boolean enable) {
		// Both buttons are always switched together.
		onEdt(() -> {
			btnConnect.setEnabled(enable);
			btnLogging.setEnabled(enable);
		});
	}
}
