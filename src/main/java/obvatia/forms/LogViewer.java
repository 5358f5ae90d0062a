/*
 * Opens a modal, read-only, monospaced view of a log given either as a file name loaded by URL or
 * as plain text. The two constructors differ only in the owner's type. If both are given, the text
 * is applied after the page request.
 */
package obvatia.forms;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Class to view displayed log
 */
public class LogViewer extends JDialog {
	//Resource Bundles
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res"); //$NON-NLS-1$

	//Define Stuff for storing log
	String fileName;
	String plainText;
	private Container contentPane;
	private JScrollPane scrollPane;
	private JEditorPane editorPane;

	public LogViewer(JDialog parentDlg, String fileName, String text) {
		super(parentDlg, true);
		this.fileName = fileName;
		this.plainText = text;
		try {
			jbInit();
		} catch (Exception ex) {
			// A build failure shows a message naming the file, and the dialog still opens.
			ExceptionHandlerServer.handleWithDialog(ex, res.getString("msgFailDisplay") + " " + fileName); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Show window
		setLocationRelativeTo(parentDlg);
		// Because the dialog is modal, this blocks until it closes. It therefore appears at the
		// 800x600 set in jbInit, and the pack below runs only afterwards.
		setVisible(true);
		pack();
	}

	public LogViewer(JFrame parentFrame, String fileName, String text) {
		super(parentFrame, true);
		this.fileName = fileName;
		this.plainText = text;
		try {
			jbInit();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithDialog(ex, res.getString("msgFailDisplay") + " " + fileName); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Show window
		setLocationRelativeTo(parentFrame);
		setVisible(true);
		pack();
	}

	private void jbInit() throws Exception {
		this.setTitle(res.getString("titleView") + " " + fileName); //$NON-NLS-1$ //$NON-NLS-2$
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		this.setSize(new Dimension(800, 600));

		//Create view area for the log
		editorPane = new JEditorPane();
		String url = "file:" + File.separatorChar + File.separatorChar + File.separatorChar + fileName; //$NON-NLS-1$

		//Display from a file
		if (fileName != null) {
			// An IOException from loading propagates out of jbInit to the constructor's handler.
			editorPane.setPage(new URL(url));
		}

		//or just display plain text
		if (plainText != null) {
			// Replaces any content loaded from the file.
			editorPane.setText(plainText);
		}

		editorPane.setEditable(false);
		editorPane.setFont(new Font("Monospaced", Font.PLAIN, 12)); //$NON-NLS-1$

		scrollPane = new JScrollPane(editorPane);
		contentPane.add(scrollPane);
	}

}
