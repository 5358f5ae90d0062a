/*
 * Shows a job's progress in a Swing panel: two bars stacked above a scrolling, read-only message
 * pane. Bar and message updates pass through onEdt, which runs them at once on the event thread or
 * queues them there from any other thread. The started, ended and cancelled flags and the
 * processed objects are volatile fields, read and written directly from any thread without
 * touching Swing.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The content of the progress windows of the server GUI: a units bar, a sub-units bar and the
 * messages of the job (a leading '~' shows an error in red, '^' a warning in orange). All
 * changes are made on the event thread.
 */
class ProgressPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Message marks, as ProxyCallbackProgressListener writes them. */
    private static final char ERROR_MARK = '~';
    private static final char WARNING_MARK = '^';

    private final JProgressBar unitsBar = new JProgressBar();
    private final JProgressBar subunitsBar = new JProgressBar();
    private final JTextPane messages = new JTextPane();

    /**
     * Each flag is only ever set to true by its method; nothing here clears it, so a panel serves
     * one run of a job.
     */
    private volatile boolean started;
    private volatile boolean ended;
    private volatile boolean cancelled;
    /**
     * Stored and returned as the same list object, not a copy.
     */
    private volatile ArrayList processedObjects;

    ProgressPanel() {
        super(new BorderLayout(4, 4));
        JPanel bars = new JPanel(new GridLayout(2, 1, 2, 2));
        unitsBar.setStringPainted(true);
        subunitsBar.setStringPainted(true);
        bars.add(unitsBar);
        bars.add(subunitsBar);
        messages.setEditable(false);
        add(bars, BorderLayout.NORTH);
        add(new JScrollPane(messages), BorderLayout.CENTER);
    }

    /**
     * On the event thread the change takes effect before the call returns; from any other thread
     * it is queued and runs later, in the order of the calls.
     */
    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    void startProcess() {
        started = true;
    }

    void endProcess() {
        ended = true;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isProcessStarted() {
        return started;
    }

    boolean isProcessEnded() {
        return ended;
    }

    boolean isProcessCancelled() {
        return cancelled;
    }

    void setNoOfUnitsBar(int value) {
        // A negative count becomes 0; for example, -5 gives the bar a maximum of 0.
        onEdt(() -> unitsBar.setMaximum(Math.max(value, 0)));
    }

    void setNoOfSubunitsBar(int value) {
        onEdt(() -> subunitsBar.setMaximum(Math.max(value, 0)));
    }

    void setCurrentNoOfUnitsBar(int value) {
        onEdt(() -> unitsBar.setValue(value));
    }

    void setCurrentNoOfSubunitsBar(int value) {
        onEdt(() -> subunitsBar.setValue(value));
    }

    void setProcessedObjects(ArrayList objects) {
        processedObjects = objects;
    }

    ArrayList getProcessedObjects() {
        return processedObjects;
    }

    void appendMessages(ArrayList list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Copied on the caller's thread, so the later event-thread run sees the list as it was
        // passed, even if the caller clears or reuses it.
        final ArrayList copy = new ArrayList(list);
        onEdt(() -> {
            StyledDocument doc = messages.getStyledDocument();
            for (Object o : copy) {
                String msg = o == null ? "" : o.toString();
                SimpleAttributeSet attr = new SimpleAttributeSet();
                // Only the first character counts as a mark, and it is dropped: "~Disk full" shows
                // in red as "Disk full", "^Late" in darker orange as "Late", and a lone "~" gives
                // an empty red line.
                if (!msg.isEmpty() && msg.charAt(0) == ERROR_MARK) {
                    StyleConstants.setForeground(attr, Color.RED);
                    msg = msg.substring(1);
                } else if (!msg.isEmpty() && msg.charAt(0) == WARNING_MARK) {
                    StyleConstants.setForeground(attr, Color.ORANGE.darker());
                    msg = msg.substring(1);
                }
                try {
                    doc.insertString(doc.getLength(), msg + "\n", attr);
                } catch (BadLocationException e) {
                    // cannot happen: inserting at the end
                }
            }
            // Putting the caret at the end scrolls the pane to the newest message after each
            // batch.
            messages.setCaretPosition(doc.getLength());
        });
    }
}
