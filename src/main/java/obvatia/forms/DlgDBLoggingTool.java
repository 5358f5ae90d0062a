/*
 * Shows five logging check boxes preset from the caller's values and keeps the constructor running
 * until Ok or Cancel disposes the window. The constructor picks a server manager, builds the
 * layout in jbInit, applies the initial values, then packs, centers and shows the dialog. Only the
 * cancelled flag tells Ok from Cancel. Closing from the title bar leaves it false, so the getters
 * then answer as they do after Ok.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSIconProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog for the general logging flag and the four DB session logging flags. The caller
 * reads the choices back through the getters once the constructor returns; after Cancel
 * getDatabaseSettingsLoggingInfo returns null.
 */
public class DlgDBLoggingTool extends JDialog {
	private IServerMgr serverManager;

	private Container contentPane;
	private JPanel panel;
	private JPanel panelButtons;

	private JCheckBox cbGeneralLogging;

	private JLabel lblDbSessionInfo;
	private JCheckBox cbLogDBSessionAppServer;
	private JCheckBox cbLogDBSessionRepServer;

	private JLabel lblDbSessionStackTraceInfo;
	private JCheckBox cbLogStackTraceAppServer;
	private JCheckBox cbLogStackTraceRepServer;

	private JButton btnOk;
	private JButton btnCancel;

	/**
	 * Set only by actionCancel and false by default, so any close other than Cancel leaves
	 * getDatabaseSettingsLoggingInfo returning an object.
	 */
	private boolean cancelled;

	public DlgDBLoggingTool(JDialog parent, boolean generalLogEnabled, DatabaseSettingsLoggingInfo dsli)
			throws RemoteException, NamingException {
		// Modal owner, so setVisible(true) at the end of the constructor blocks until dispose is
		// called.
		super(parent, true);

		// A remote server is reached through MainUI's shared manager, which is created on first
		// use; otherwise the in-process ServerMgr singleton is used.
		if (FrameServer.isRemoteServer()) {
			serverManager = MainUI.getServerManager();
		} else {
			serverManager = ServerMgr.getInstance();
		}

		// A layout failure is only logged, and construction carries on to set values and show the
		// dialog.
		try {
			jbInit();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		//Request and set values
		cbGeneralLogging.setSelected(generalLogEnabled);
		// With a null dsli the four DB boxes keep their default unchecked state.
		if (dsli != null) {
			cbLogDBSessionAppServer.setSelected(dsli.isLogDBSessionAppServer());
			cbLogDBSessionRepServer.setSelected(dsli.isLogDBSessionRepServer());
			cbLogStackTraceAppServer.setSelected(dsli.isLogStackTraceAppServer());
			cbLogStackTraceRepServer.setSelected(dsli.isLogStackTraceRepServer());
		}

		// The size must be packed before centerDialog, because centering reads the current size.
		pack();
		centerDialog();

		// Replaces the "DBA tool" title set in jbInit.
		setTitle("Enable Logging");
		setVisible(true);
	}

	private void jbInit() {
		setTitle("DBA tool");
		contentPane = this.getContentPane();
		setSize(new Dimension(300, 400));

		panel = new JPanel(new BorderLayout());
		// Glue at both ends plus the two buttons fill the four cells, placing Ok and Cancel in the
		// middle two.
		panelButtons = new JPanel(new GridLayout(1, 4, 3, 3));

		//add panels
		contentPane.add(panel);

		//create cbGeneralLogging
		cbGeneralLogging = new JCheckBox();
		cbGeneralLogging.setText("General Logging");

		//create DB session logging options
		lblDbSessionInfo = new JLabel();
		lblDbSessionInfo.setText("DBsession info");

		cbLogDBSessionAppServer = new JCheckBox();
		cbLogDBSessionAppServer.setText("Application Servers");

		cbLogDBSessionRepServer = new JCheckBox();
		cbLogDBSessionRepServer.setText("Report Servers");

		//create stack trace logging options
		lblDbSessionStackTraceInfo = new JLabel();
		lblDbSessionStackTraceInfo.setText("DBsession Stack Trace info");

		cbLogStackTraceAppServer = new JCheckBox();
		cbLogStackTraceAppServer.setText("Application Servers");

		cbLogStackTraceRepServer = new JCheckBox();
		cbLogStackTraceRepServer.setText("Report Servers");

		//create btnOk
		btnOk = new JButton();
		btnOk.setText("Ok");
		btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnOk.setToolTipText("Ok");
		btnOk.addActionListener(e -> actionOkPressed());

		//create btnCancel
		btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		btnCancel.setToolTipText("Cancel");
		btnCancel.addActionListener(e -> actionCancel());

		// Filled row by row: row one holds General Logging between two blank labels, row two the
		// session label with its app and report boxes, and row three the stack trace label with
		// its two boxes.
		JPanel jpanel = new JPanel(new GridLayout(3, 3, 3, 3));
		jpanel.add(new JLabel(""));
		jpanel.add(cbGeneralLogging);
		jpanel.add(new JLabel(""));

		jpanel.add(lblDbSessionInfo);
		jpanel.add(cbLogDBSessionAppServer);
		jpanel.add(cbLogDBSessionRepServer);

		jpanel.add(lblDbSessionStackTraceInfo);
		jpanel.add(cbLogStackTraceAppServer);
		jpanel.add(cbLogStackTraceRepServer);

		panelButtons.add(Box.createHorizontalGlue());
		panelButtons.add(btnOk);
		panelButtons.add(btnCancel);
		panelButtons.add(Box.createHorizontalGlue());

		//add padding to right and left
		contentPane.add(new JLabel(" "), BorderLayout.WEST);
		// The content pane's BorderLayout gives CENTER to the component added last, so jpanel
		// takes the slot the empty panel was given.
		contentPane.add(jpanel, BorderLayout.CENTER);
		contentPane.add(new JLabel(" "), BorderLayout.EAST);

		//buttons
		contentPane.add(panelButtons, BorderLayout.SOUTH);

		// The packed size overrides the 300x400 set above.
		pack();
		setResizable(false);
		toFront();

	}

	/**
	 * Each dimension is clamped to the screen first, so an oversized dialog lands at 0. Example: a
	 * 1920x1080 screen with a 400x300 dialog gives location (760, 390).
	 */
	protected void centerDialog() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

	}

	public void actionCancel() {
		cancelled = true;
		dispose();
	}

	/**
	 * Ok only disposes and leaves cancelled false, so the getters then report the boxes' states.
	 */
	public void actionOkPressed() {
		dispose();
	}

	public boolean isGeneralLogEnabled() {
		// Returns false if jbInit failed before the box was created.
		if (cbGeneralLogging == null) {
			return false;
		}
		return cbGeneralLogging.isSelected();
	}

	/**
	 * Builds a new object from the current box states, or returns null after Cancel. Argument
	 * order is app session, report session, app stack trace, report stack trace.
	 */
	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
		if (cancelled) {
			return null;
		}
		DatabaseSettingsLoggingInfo dsli = new DatabaseSettingsLoggingInfo(cbLogDBSessionAppServer.isSelected(),
				cbLogDBSessionRepServer.isSelected(), cbLogStackTraceAppServer.isSelected(),
				cbLogStackTraceRepServer.isSelected());
		return dsli;
	}

}
