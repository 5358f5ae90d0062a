/*
 * Builds an undecorated splash window with a bold title, a status line and an indeterminate
 * progress bar in a border layout, sized 380 by 140 pixels and centered on the screen. The
 * constructor only lays it out. Like any new window, it stays hidden until the caller makes it
 * visible.
 */
package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The splash window shown while the server GUI starts and connects. */
public class StartScreen extends JWindow {

    private static final long serialVersionUID = 1L;

    public StartScreen() {
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(16, 24, 16, 24)));
        JLabel title = new JLabel("Application Server", SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
        JLabel text = new JLabel("Starting server console...", SwingConstants.CENTER);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        content.add(title, BorderLayout.NORTH);
        content.add(text, BorderLayout.CENTER);
        content.add(bar, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(380, 140);
        // Null centers the window on the screen; this call comes after setSize so the centering
        // uses the final size.
        setLocationRelativeTo(null);
    }
}
