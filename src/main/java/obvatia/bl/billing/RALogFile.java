package obvatia.bl.billing;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Log file of a route-assistant (PDA) import: each message is appended as one line with the time
 * and its priority (1 info, 2 warning, 3 error). Messages below the minimum priority are skipped.
 */
public class RALogFile implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String fileName;
  private final int minimumPriority;

  public RALogFile(String fileName) {
    this(fileName, 1);
  }

  public RALogFile(String fileName, int minimumPriority) {
    this.fileName = fileName;
    this.minimumPriority = minimumPriority;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * Synchronized, so lines written through this instance by concurrent threads do not interleave.
   */
  public synchronized void write(String message, int priority) {
    // A null file name turns logging off entirely.
    if (priority < minimumPriority || fileName == null) {
      return;
    }
    // Priority 3 or above is ERROR and 2 is WARN. Anything else is INFO, including 0 or negative
    // values when the minimum lets them through. Labels are padded to five characters so the
    // columns line up.
    String level = priority >= 3 ? "ERROR" : priority == 2 ? "WARN " : "INFO ";
    // The file is opened in append mode and closed after each message, so earlier lines are kept.
    try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
      out.print(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " " + level + " "
          + (message == null ? "" : message) + ImportPDAGarmentOrdering.CRLF);
    } catch (IOException e) {
      // A log that cannot be written must not stop the import it documents.
    }
  }
}
