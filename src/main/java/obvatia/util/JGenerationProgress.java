/*
 * A non-modal Swing frame that implements IProgressListener by handing each listener call to one
 * ProgressPanel, which holds the job's state. The frame itself adds only the button and window
 * handling. The single button cancels while the job runs and disposes the frame once the panel
 * reports the end. endProcess also relabels that button to "Close".
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A window of the server GUI that shows the progress of a server job (started through a callback thread).
 * Cancel asks the job to stop (the callback thread passes it on); the window closes itself when
 * the job has ended.
 */
public class JGenerationProgress extends JFrame implements IProgressListener {

    private static final long serialVersionUID = 1L;

    private final ProgressPanel panel = new ProgressPanel();
    private final JButton cancelButton = new JButton("Cancel");

    public JGenerationProgress(String title) {
        super(title);
        // Clicking the title-bar close does nothing, so the button is the way the user disposes
        // this frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel buttons = new JPanel();
        buttons.add(cancelButton);
        cancelButton.addActionListener(e -> {
            // The panel is checked on each click, so the same button asks for cancellation before
            // the end and disposes the frame after it.
            if (panel.isProcessEnded()) {
                dispose();
            } else {
                panel.cancel();
            }
        });
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(560, 380);
        // A JFrame built without an owner has a null owner, so this centres the frame on the
        // screen.
        setLocationRelativeTo(getOwner());
    }

    @Override
    public void startProcess() {
        panel.startProcess();
    }

    @Override
    public void endProcess() {
        panel.endProcess();
        // Callers such as the callback thread are not on the event dispatch thread, so the label
        // change is queued there with invokeLater. The panel call above still runs on the caller's
        // thread.
        javax.swing.SwingUtilities.invokeLater(() -> cancelButton.setText("Close"));
    }

    @Override
    public void setNoOfUnitsBar(int value) {
        panel.setNoOfUnitsBar(value);
    }

    @Override
    public void setNoOfSubunitsBar(int value) {
        panel.setNoOfSubunitsBar(value);
    }

    @Override
    public void setCurrentNoOfUnitsBar(int value) {
        panel.setCurrentNoOfUnitsBar(value);
    }

    @Override
    public void setCurrentNoOfSubunitsBar(int value) {
        panel.setCurrentNoOfSubunitsBar(value);
    }

    @Override
    public boolean isProcessCancelled() {
        return panel.isProcessCancelled();
    }

    @Override
    public boolean isProcessStarted() {
        return panel.isProcessStarted();
    }

    @Override
    public boolean isProcessEnded() {
        return panel.isProcessEnded();
    }

    @Override
    public void appendMessagesToWindow(ArrayList messages) {
        panel.appendMessages(messages);
    }

    @Override
    public void setProcessedObjects(ArrayList objects) {
        panel.setProcessedObjects(objects);
    }

    /** What the job produced, once it has ended. */
    public ArrayList getProcessedObjects() {
        return panel.getProcessedObjects();
    }
}
