package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * A log file written by a background thread, so that the callers (e.g. label printing of a
 * session) never wait for the disk: {@code add} queues a line, the thread appends it to
 * {@code folder/name.log} with a time stamp.
 */
public class MessageQueueThread extends Thread {

    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final File file;
    private volatile boolean stopped;

    public MessageQueueThread(String folder, String name) {
        super("MessageQueueThread-" + name);
        // Daemon, so it does not keep the JVM alive; lines still queued at exit without a shutdown
        // are lost.
        setDaemon(true);
        this.file = new File(folder, ExceptionHandlerServer.getFileName("", name));
        // Started in the constructor, so the thread runs as soon as the object exists.
        start();
    }

    public File getFile() {
        return file;
    }

    /** Queues a line. */
    public void add(String message) {
        if (!stopped) {
            // The time stamp is taken when the line is queued, not when it is written.
            // SimpleDateFormat is not thread-safe, hence a new one per call. Lines added after
            // shutdown are dropped.
            queue.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
        }
    }

    /** Queues a line "source type: message" with the stack trace of the exception, if any. */
    public void add(String source, String type, String message, Throwable thr) {
        StringBuilder sb = new StringBuilder();
        sb.append(source == null ? "" : source).append(' ').append(type == null ? "" : type).append(": ")
                .append(message == null ? "" : message);
        if (thr != null) {
            sb.append(thr.getMessage() == null ? "" : " " + thr.getMessage()).append(System.lineSeparator())
                    .append(ABSStringUtils.formatStackTrace(thr));
        }
        add(sb.toString());
    }

    /** Writes what is queued and ends the thread. */
    public void shutdown() {
        stopped = true;
        // The interrupt wakes take(), and run then writes what is left and returns. An interrupt
        // that arrives during a write stays pending, and the next take() throws at once.
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            String first;
            try {
                first = queue.take();
            } catch (InterruptedException e) {
                if (stopped) {
                    flushQueue(null);
                    return;
                }
                // An interrupt without shutdown is ignored, and the thread goes on waiting.
                continue;
            }
            // The file is opened once per batch: the line just taken plus whatever was queued in
            // the meantime.
            flushQueue(first);
        }
    }

    private void flushQueue(String first) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer w = new FileEncodingWriter(file, true)) {
            String line = first;
            // The taken line is written first. Setting line to null makes the next pass poll the
            // queue, until the queue is empty.
            while (line != null || (line = queue.poll()) != null) {
                w.write(line);
                w.write(System.lineSeparator());
                line = null;
            }
        } catch (IOException e) {
            // A failed write loses the rest of that batch, and the thread carries on with the next
            // one.
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot write to " + file);
        }
    }
}
